/*
 * Changes passwords three ways: through the ordinary change form reached from the My tab, through
 * the same form reached from the Message tab's binding reminder, and through the strong-password
 * screen. Each test then checks the on-screen notice and the password StandIn holds for the user.
 * change() and strongChange() fill the fields, press the button and return the notice text as a
 * bracketed list, so one call covers each rule. A refused attempt leaves the screen open, so
 * several rules are tried in a row on the same screen.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.wangkai.activity.StrongPasswordActivity;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types old, new and confirmation, presses 确定, and returns what the notice line says (after the stand-in answered). */
    private static String change(View root, String old, String fresh, String again) {
        type(root, R.id.oldpsw, old);
        type(root, R.id.new_pwd1_tv, fresh);
        type(root, R.id.new_pwd2_tv, again);
        AppRun.click(root, R.id.forget_change_sure_btn);
        AppRun.settle();
        // The notice comes back as a list's toString, hence the square brackets in the expected
        // strings.
        return AppRun.texts(root.findViewById(R.id.forget_change_notify_tv)).toString();
    }

    @Test
    public void changePasswordFromMyAccountSecurity() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        View root = home.getWindow().getDecorView();
        // All three clicks use home's window: the My tab, its security layout and the change
        // layout bring up the change form that change() then fills in the same root.
        AppRun.click(root, R.id.activity_main_my);
        AppRun.click(root, R.id.my_safe_layout);
        AppRun.click(root, R.id.change_psw_layout);
        change(root, "abc123", "abc456", "abc456");
        ForgetPwdChangeOkActivity ok = AppRun.follow(home, ForgetPwdChangeOkActivity.class);
        assertEquals("abc456", StandIn.user("zhangsan").get("password"));
        // A successful change clears the saved user id, and the OK screen leads back to the login
        // page.
        assertEquals("", MyApplication.getUserInfo().userid);
        AppRun.click(ok.getWindow().getDecorView(), R.id.change_ok_login_btn);
        AppRun.follow(ok, LoginActivity.class);
    }

    @Test
    public void passwordRulesFromTheBindingReminder() {
        BaseActivity home = AppRun.home("lisi", "abc123");
        // lisi reaches the form through the binding reminder, which opens the account security
        // screen as its own activity.
        AppRun.click(home.getWindow().getDecorView(), R.id.message_tixing_layout);
        Activity security = AppRun.follow(home, AccountSecurityActivity.class);
        // The change layout of the security screen is polled for before it is clicked.
        assertTrue(AppRun.waitFor(() -> security.findViewById(R.id.change_psw_layout) != null, 5000));
        AppRun.click(security.getWindow().getDecorView(), R.id.change_psw_layout);
        ChangePwdActivity screen = AppRun.follow(security, ChangePwdActivity.class);
        View root = screen.getWindow().getDecorView();
        // The first checks, in order: a new password equal to the old one, letters only and digits
        // only against the 6-12 letter-and-digit rule, then a confirmation mismatch.
        assertEquals("[新密码和旧密码不能一致！]", change(root, "abc123", "abc123", "abc123"));
        assertEquals("[请输入6-12位字母加数字的组合作为您的新密码]", change(root, "abc123", "abcdefg", "abcdefg"));
        assertEquals("[请输入6-12位字母加数字的组合作为您的新密码]", change(root, "abc123", "1234567", "1234567"));
        assertEquals("[两次输入的密码不一致，请重新输入！]", change(root, "abc123", "abc456", "abc457"));
        // With the format rules met, a wrong old password gives 原密码错误; the call after it then
        // succeeds.
        assertEquals("[原密码错误]", change(root, "abc124", "abc456", "abc456"));
        change(root, "abc123", "abc456", "abc456");
        AppRun.follow(screen, ForgetPwdChangeOkActivity.class);
        assertEquals("abc456", StandIn.user("lisi").get("password"));
    }

    @Test
    public void passwordWithAPlusSignIsChangedOnBothScreens() {
        // Every user row gets the password ab+c123, so both zhangsan and lisi can log in with it.
        StandIn.edit("users", rows -> rows.forEach(u -> u.put("password", "ab+c123")));
        // The login passes the plus sign URL-encoded as %2B, while the old-password field is typed
        // with a plain +; both screens must accept that pair.
        BaseActivity home = AppRun.home("zhangsan", "ab%2Bc123");
        View root = home.getWindow().getDecorView();
        AppRun.click(root, R.id.activity_main_my);
        AppRun.click(root, R.id.my_safe_layout);
        AppRun.click(root, R.id.change_psw_layout);
        change(root, "ab+c123", "abc456", "abc456");
        AppRun.follow(home, ForgetPwdChangeOkActivity.class);
        assertEquals("abc456", StandIn.user("zhangsan").get("password"));
        home = AppRun.home("lisi", "ab%2Bc123");
        AppRun.click(home.getWindow().getDecorView(), R.id.message_tixing_layout);
        Activity security = AppRun.follow(home, AccountSecurityActivity.class);
        assertTrue(AppRun.waitFor(() -> security.findViewById(R.id.change_psw_layout) != null, 5000));
        AppRun.click(security.getWindow().getDecorView(), R.id.change_psw_layout);
        ChangePwdActivity screen = AppRun.follow(security, ChangePwdActivity.class);
        change(screen.getWindow().getDecorView(), "ab+c123", "abc456", "abc456");
        AppRun.follow(screen, ForgetPwdChangeOkActivity.class);
        assertEquals("abc456", StandIn.user("lisi").get("password"));
    }

    private static StrongPasswordActivity strong(Activity from) {
        // passwordLength 16 sets the upper bound that the 8-16 rule message reports.
        return AppRun.open(StrongPasswordActivity.class,
                new Intent(from, StrongPasswordActivity.class).putExtra("passwordLength", 16));
    }

    /** Types the new password twice, presses 确认修改 and returns the prompt. */
    private static String strongChange(Activity screen, String fresh, String again) {
        View root = screen.getWindow().getDecorView();
        type(root, R.id.password1, fresh);
        type(root, R.id.password2, again);
        AppRun.click(root, R.id.update_passwd);
        return AppRun.texts(root.findViewById(R.id.prompt)).toString();
    }

    @Test
    public void strongPasswordThroughRetrofit() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        StrongPasswordActivity screen = strong(home);
        strongChange(screen, "Abc123!@x", "Abc123!@x");
        // There is no settle here; the screen is polled until the change finishes it.
        assertTrue(AppRun.waitFor(screen::isFinishing, 5000));
        assertEquals("Abc123!@x", StandIn.user("zhangsan").get("password"));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET https://mobile.app-service.example/bss/service/userService!doUpdatePasswd.do")));
        // The user info keeps the URL-encoded form: ! becomes %21 and @ becomes %40.
        assertEquals("Abc123%21%40x", MyApplication.getUserInfo().password);
        // the saved password is kept URL-encoded: the same one again is refused
        assertEquals("[新密码和旧密码不能一致！]", strongChange(strong(home), "Abc123!@x", "Abc123!@x"));
    }

    @Test
    public void strongPasswordRules() {
        StrongPasswordActivity screen = strong(AppRun.home("zhangsan", "abc123"));
        // Each weak password breaks one rule, in order: no capital, no lower case, no digit, no
        // symbol, too short at 4 characters, and too long at 17.
        for (String weak : new String[]{"abc123!@x", "ABC123!@X", "Abcdef!@x", "Abc12345x", "Ab1!", "Abc123!@x01234567"}) {
            assertEquals(weak, "[密码为8-16位，需同时包含大小写字母、数字和英文符号]", strongChange(screen, weak, weak));
        }
        assertEquals("[两次输入的密码不一致，请重新输入！]", strongChange(screen, "Abc123!@x", "Abc123!@y"));
        // abc123 also fails the strength rule but gets the same-as-old message, so that check is
        // made first.
        assertEquals("[新密码和旧密码不能一致！]", strongChange(screen, "abc123", "abc123"));
    }
}
