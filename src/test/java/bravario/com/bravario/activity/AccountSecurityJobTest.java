/*
 * Drives the account-security screen from login: open the My tab's security entry, then bind or
 * unbind a phone or QQ number with verification codes. The helpers share the root field, so
 * security() or the test itself must set it before type, code or answer run. Results are checked
 * both on screen and in StandIn's user records. Each test starts with AppRun.server() and ends
 * with AppRun.destroyAll().
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobTest {

    /**
     * Decor view of the screen being driven. It is reassigned by security() or by the test, and
     * read by every other helper.
     */
    private View root;

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    /** My → 账号安全, once the binding state is shown. */
    private void security(String account, String... shown) {
        root = AppRun.home(account, "abc123").getWindow().getDecorView();
        AppRun.click(root, R.id.activity_main_my);
        AppRun.click(root, R.id.my_safe_layout);
        // With no values passed, List.of() is empty and containsAll is true, so the check passes
        // at once.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).containsAll(List.of(shown)), 5000));
    }

    private void type(int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** 获取验证码, then types the code the stand-in sent to that number, as its owner reads it. */
    private void code(String number, String sent) {
        AppRun.click(root, R.id.forgetpwd_code_btn);
        // The code is read only after the masked notice is on screen, that is, once the send
        // request has been answered.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains(sent), 5000));
        type(R.id.forgetpwd_code_et, StandIn.codeFor(number));
    }

    /** Waits for the dialog saying this, and presses one of its buttons. */
    private void answer(String says, int button) {
        // The null and isShowing checks come first, so the short-circuit && never reads the window
        // of a missing dialog while polling.
        assertTrue(AppRun.waitFor(() -> AppRun.dialog() != null && AppRun.dialog().isShowing()
                && AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains(says), 5000));
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), button);
    }

    @Test
    public void bindQqThenUnbindPhone() {
        // zhangsan starts with phone 13800000001 bound, offered 解绑, and with QQ shown as 未绑定.
        security("zhangsan", "13800000001", "解绑", "未绑定");
        AppRun.click(root, R.id.qq_layout);
        type(R.id.forgetpwd_num_et, "87654321");
        // The QQ notice keeps only the first five digits: 87654321 shows as 87654***@qq.com.
        code("87654321", "已发送验证码到您的QQ邮箱87654***@qq.com");
        AppRun.click(root, R.id.forgetpwd_next_btn);
        answer("绑定成功！", R.id.button_rl);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).containsAll(List.of("13800000001", "87654321")), 5000));
        assertEquals("87654321", StandIn.user("zhangsan").get("userQQ"));

        AppRun.click(root, R.id.phone_layout);
        answer("解除绑定会影响您的账户安全，请谨慎操作", R.id.positiveButton);
        // Unbinding sends the code to the bound phone, shown as 138****0001, with the first three
        // and last four digits kept.
        code("13800000001", "已发送短信验证码到您的手机138****0001");
        AppRun.click(root, R.id.forgetpwd_next_btn);
        answer("解绑成功！", R.id.button_rl);
        // With the phone unbound and QQ bound, StandIn records userBindingType "2". Compare "1"
        // after lisi binds a phone below.
        assertEquals("2", StandIn.user("zhangsan").get("userBindingType"));
    }

    /** The reminder banner's copy (AccountSecurityActivity, BindActivity): the code's checks, then a phone bound with its code. */
    @Test
    public void bindingChecksFromTheReminder() {
        BaseActivity home = AppRun.home("lisi", "abc123");
        AppRun.click(home.getWindow().getDecorView(), R.id.message_tixing_layout);
        Activity security = AppRun.follow(home, AccountSecurityActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(security.getWindow().getDecorView()).contains("未绑定"), 5000));
        AppRun.click(security.getWindow().getDecorView(), R.id.phone_layout);
        BindActivity bind = AppRun.follow(security, BindActivity.class);
        root = bind.getWindow().getDecorView();
        // Each pair is a number and the refusal it must produce: a ten-digit number, then
        // zhangsan's phone, which is already bound.
        String[][] refused = {{"1380000000", "您输入的是一个无效的手机号码，请重新填写"}, {"13800000001", "该手机号码已经被绑定！"}};
        for (String[] r : refused) {
            type(R.id.forgetpwd_num_et, r[0]);
            AppRun.click(root, R.id.forgetpwd_code_btn);
            // Passing r[0] as the assertion message names the number that failed.
            assertTrue(r[0], AppRun.waitFor(() -> AppRun.texts(root).contains(r[1]), 5000));
        }
        type(R.id.forgetpwd_num_et, "13900000002");
        code("13900000002", "已发送短信验证码到您的手机139****0002");
        String right = StandIn.codeFor("13900000002");
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(R.id.forgetpwd_code_et, right.equals("000000") ? "111111" : "000000");
        AppRun.click(root, R.id.forgetpwd_next_btn);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("验证码错误，请重新输入！"), 5000));
        // The right code is retyped without asking for another, so one wrong entry must not void
        // the code already sent.
        type(R.id.forgetpwd_code_et, right);
        AppRun.click(root, R.id.forgetpwd_next_btn);
        answer("绑定成功！", R.id.button_rl);
        assertEquals("1", StandIn.user("lisi").get("userBindingType"));
    }

    @Test
    public void staleSessionGoesBackToLogin() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        StandIn.expireSession("zhangsan"); // logged in on another device
        AppRun.click(home.getWindow().getDecorView(), R.id.activity_main_my);
        AppRun.click(home.getWindow().getDecorView(), R.id.my_safe_layout);
        // With the session expired, opening the security page must end on LoginActivity.
        AppRun.follow(home, LoginActivity.class);
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
