/*
 * Robolectric tests of the launch path: the splash screen with a saved login, declining the
 * privacy terms, a saved login that no longer works, and the update prompt shown after login when
 * StandIn offers a higher maxVersion. setUp calls AppRun.server, marks the terms agreed and calls
 * MyApplication.shouldOpenHome. Each test then adjusts the saved login or StandIn settings before
 * opening an activity, and tearDown destroys all activities.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import app.state.AppState;
import app.util.PrefUtil2;
import bravario.com.bravario.common.MyApplication;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        AppRun.server();
        MyApplication.setPrivacyAgreed(true);
        MyApplication.shouldOpenHome();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    @Test
    public void savedLoginOpensHomeAfterSplash() {
        // With a matching saved password, the splash leads to BaseActivity, sid holds StandIn's
        // session for zhangsan and AppState.params holds the display name 张三.
        MyApplication.saveLogin("zhangsan", "abc123");
        WelcomeActivity welcome = AppRun.open(WelcomeActivity.class, null);
        AppRun.follow(welcome, BaseActivity.class);
        assertNotNull(((ImageView) welcome.findViewById(R.id.welcome_imageview)).getDrawable());
        assertEquals(StandIn.session("zhangsan"), PrefUtil2.getString("sid"));
        assertEquals("张三", AppState.params.get("userName"));
    }

    @Test
    public void declinedTermsCloseTheApp() {
        MyApplication.setPrivacyAgreed(false);
        WelcomeActivity welcome = AppRun.open(WelcomeActivity.class, null);
        // Cancelling the privacy dialog finishes the welcome screen and leaves the agreement
        // false.
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.tv_cancel);
        assertTrue(welcome.isFinishing());
        assertFalse(MyApplication.isPrivacyAgreed());
    }

    @Test
    public void savedLoginThatNoLongerWorksOpensLogin() {
        // old123 differs from the abc123 the other tests log in with, so this saved login fails
        // and LoginActivity must follow.
        MyApplication.saveLogin("zhangsan", "old123");
        AppRun.follow(AppRun.open(WelcomeActivity.class, null), LoginActivity.class);
    }

    @Test
    public void newVersionIsOfferedAndDownloaded() {
        StandIn.set("maxVersion", "9.9.9");
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        View prompt = AppRun.dialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(prompt).contains("稍后更新"));
        AppRun.click(prompt, R.id.positiveButton);
        // The APK is expected in the app's external files root, with a name ending in the offered
        // version 9.9.9. The install intent must carry the package-archive MIME type.
        File apk = new File(home.getExternalFilesDir(""), "示例应用9.9.9.apk");
        assertTrue(AppRun.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null, 1000));
        Intent install = Shadows.shadowOf(home).getNextStartedActivity();
        assertTrue(apk.exists());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateOnlyOffersUpdateOrExit() {
        StandIn.set("maxVersion", "9.9.9");
        // With updateMethod "1" the prompt cannot be cancelled and offers only update or exit,
        // never 稍后更新.
        StandIn.set("updateMethod", "1");
        AppRun.home("zhangsan", "abc123");
        Dialog prompt = AppRun.dialog();
        assertFalse(Shadows.shadowOf(prompt).isCancelable());
        List<String> texts = AppRun.texts(prompt.getWindow().getDecorView());
        assertTrue(texts.contains("立即更新") && texts.contains("退出应用") && !texts.contains("稍后更新"));
    }
}
