/*
 * Exercises LoginActivity and the screens around it: login by account and by phone, refusals, a
 * password with a plus sign, guest mode from the guide, password reset by code, and the contact
 * page. setUp marks the privacy terms as agreed before opening the login screen. logIn() fills
 * both fields, ticks the agreement box and presses login. Successes are confirmed by following
 * BaseActivity and reading MyApplication or AppState.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.state.AppState;
import app.util.PrefUtil2;
import bravario.com.bravario.common.MyApplication;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The current login screen, reassigned whenever a flow comes back to login.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        AppRun.server();
        MyApplication.setPrivacyAgreed(true);
        login = AppRun.open(LoginActivity.class, null);
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    /**
     * Static and package-private, so any class in this package can reuse it.
     */
    static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        // Focus is both requested and set on the shadow, so the activity reports this field as
        // focused before its text changes.
        field.requestFocus();
        Shadows.shadowOf(a).setCurrentFocus(field);
        field.setText(text);
    }

    private void logIn(String account, String password) {
        type(login, R.id.login_username_et, account);
        type(login, R.id.login_password_et, password);
        ((CheckBox) login.findViewById(R.id.cb_aggrement)).setChecked(true);
        AppRun.click(login.getWindow().getDecorView(), R.id.login_button);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginWithAccountOpensHome() {
        assertEquals(null, login.findViewById(R.id.login_userid_et)); // the phone's form alone, one user-name field
        logIn("zhangsan", "abc123");
        AppRun.follow(login, BaseActivity.class);
        assertEquals("zhangsan", MyApplication.getUserInfo().userid);
        // The display name is available in AppState.params after login.
        assertEquals("张三", AppState.params.get("userName"));
    }

    @Test
    public void loginChecks() {
        type(login, R.id.login_username_et, "lisi");
        type(login, R.id.login_password_et, "abc123");
        AppRun.click(login.getWindow().getDecorView(), R.id.login_button);
        // The agreement refusal is a custom toast view, so its text is read from tv_message rather
        // than from ShadowToast's text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(login.getString(R.string.please_read_and_agreement_toast), toast.getText().toString());
        logIn("admin", "admin123");
        assertTrue(AppRun.waitFor(() -> "管理员帐号不可登录移动端".equals(ShadowToast.getTextOfLatestToast()), 1000));
        logIn("lisi", "wrong1");
        assertTrue(AppRun.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 1000));
        // A bound phone number logs in as the account that owns it, zhangsan.
        logIn("13800000001", "abc123");
        AppRun.follow(login, BaseActivity.class);
        assertEquals("zhangsan", MyApplication.getUserInfo().userid);
    }

    @Test
    public void passwordWithAPlusSignGetsAValidSession() {
        // Sets lisi's password to one that contains a +.
        StandIn.edit("users", rows -> rows.stream().filter(u -> u.get("userAccount").equals("lisi")).forEach(u -> u.put("password", "ab+c123")));
        logIn("lisi", "ab+c123");
        AppRun.follow(login, BaseActivity.class);
        // In form encoding an unescaped + reads as a space. A session equal to StandIn's for lisi
        // shows the password arrived intact.
        assertEquals(StandIn.session("lisi"), PrefUtil2.getString("sid"));
    }

    @Test
    public void guestFromTheGuideIsRestrictedUntilLogin() {
        HomePageActivity guide = AppRun.open(HomePageActivity.class, null);
        ((ViewPager) guide.findViewById(R.id.homepage_viewpager)).setCurrentItem(2);
        AppRun.clickText(guide.getWindow().getDecorView(), "试用");
        BaseActivity home = AppRun.follow(guide, BaseActivity.class);
        // Choosing 试用 finishes the guide and opens BaseActivity as a guest.
        assertTrue(guide.isFinishing());
        View root = home.getWindow().getDecorView();
        AppRun.click(root, R.id.activity_main_my);
        // As a guest, the My tab shows 未登录 and hides the security entry. After the return button,
        // the logout button is invisible.
        assertEquals("未登录", text(home, R.id.my_name_tv));
        assertEquals(View.GONE, root.findViewById(R.id.my_safe_layout).getVisibility());
        AppRun.click(root, R.id.titlebar_return_img);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.loginout_btn).getVisibility());
        AppRun.click(root, R.id.activity_main_exam);
        // The Exam tab is closed to guests. Its dialog offers login, after which guestMode must be
        // false.
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.dialog_shiyong_login);
        login = AppRun.follow(home, LoginActivity.class);
        logIn("lisi", "abc123");
        home = AppRun.follow(login, BaseActivity.class);
        assertFalse(AppState.guestMode);
        AppRun.click(home.getWindow().getDecorView(), R.id.activity_main_my);
        assertEquals("李四", text(home, R.id.my_name_tv));
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCode() {
        AppRun.click(login.getWindow().getDecorView(), R.id.login_forgetpwd_tv);
        ForgetPwdActivity forget = AppRun.follow(login, ForgetPwdActivity.class);
        type(forget, R.id.forgetpwd_num_et, "13800000001");
        AppRun.click(forget.getWindow().getDecorView(), R.id.forgetpwd_code_btn);
        assertTrue(AppRun.waitFor(() -> text(forget, R.id.forgetpwd_notify_tv).startsWith("已发送短信验证码到您的手机"), 1000));
        type(forget, R.id.forgetpwd_code_et, StandIn.codeFor("13800000001"));
        AppRun.click(forget.getWindow().getDecorView(), R.id.forgetpwd_next_btn);
        ForgetPwdChangePwdActivity change = AppRun.follow(forget, ForgetPwdChangePwdActivity.class);
        // The reset screen names the account bound to 13800000001.
        assertEquals("zhangsan", text(change, R.id.forget_change_userid_tv));
        type(change, R.id.forget_change_pwd1_tv, "123456");
        type(change, R.id.forget_change_pwd2_tv, "123456");
        AppRun.click(change.getWindow().getDecorView(), R.id.forget_change_sure_btn);
        // 123456 is refused for lacking letters, as the message asks for 6 to 12 letters plus
        // digits. new456 then passes.
        assertEquals("请输入6-12位字母加数字的组合作为您的新密码", text(change, R.id.forget_change_notify_tv));
        type(change, R.id.forget_change_pwd1_tv, "new456");
        type(change, R.id.forget_change_pwd2_tv, "new456");
        AppRun.click(change.getWindow().getDecorView(), R.id.forget_change_sure_btn);
        ForgetPwdChangeOkActivity ok = AppRun.follow(change, ForgetPwdChangeOkActivity.class);
        AppRun.click(ok.getWindow().getDecorView(), R.id.change_ok_login_btn);
        login = AppRun.follow(ok, LoginActivity.class);
        logIn("zhangsan", "new456");
        // Logging in with the new password must succeed.
        AppRun.follow(login, BaseActivity.class);
    }

    @Test
    public void forgottenPasswordChecks() {
        AppRun.click(login.getWindow().getDecorView(), R.id.login_forgetpwd_tv);
        ForgetPwdActivity forget = AppRun.follow(login, ForgetPwdActivity.class);
        View root = forget.getWindow().getDecorView();
        type(forget, R.id.forgetpwd_num_et, "13900000009");
        AppRun.click(root, R.id.forgetpwd_code_btn);
        // An unbound phone number gets the not-found notice.
        assertTrue(AppRun.waitFor(() -> text(forget, R.id.forgetpwd_notify_tv).equals("未找到信息，请确认您已经绑定手机号"), 1000));
        // Switching to QQ reuses the same number field, and the code goes to a masked QQ mailbox.
        AppRun.click(root, R.id.forgetpwd_qq);
        type(forget, R.id.forgetpwd_num_et, "12345678");
        AppRun.click(root, R.id.forgetpwd_code_btn);
        assertTrue(AppRun.waitFor(() -> text(forget, R.id.forgetpwd_notify_tv).endsWith("***@qq.com"), 1000));
        type(forget, R.id.forgetpwd_code_et, "000000");
        AppRun.click(root, R.id.forgetpwd_next_btn);
        assertTrue(AppRun.waitFor(() -> text(forget, R.id.forgetpwd_notify_tv).equals("验证码输入错误，请重新输入"), 1000));
    }

    @Test
    public void contactUsShowsTheServersPage() {
        AppRun.click(login.getWindow().getDecorView(), R.id.login_lianxi_tv);
        ContactUsActivity contact = AppRun.follow(login, ContactUsActivity.class);
        assertTrue(AppRun.waitFor(() -> contact.findViewById(R.id.contactus_webview) != null, 1000));
        WebView web = contact.findViewById(R.id.contactus_webview);
        // The contact page's WebView loads contact/day.html from the web host.
        assertEquals("http://web.lawedu.example/contact/day.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
