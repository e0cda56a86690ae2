/*
 * Robolectric tests that drive the signed-in home screen's My tab through night mode, cache
 * clearing, logout, the update check, feedback, the about-us pages and the ad banner. They then
 * check views, toasts and what StandIn recorded. setUp calls AppRun.server, logs zhangsan in and
 * opens the My tab, so every test starts on that tab. tearDown destroys all activities so none
 * carries over into the next test. The home and root fields are shared by the helpers and must be
 * swapped together whenever the home activity is recreated.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefUtil2;
import app.util.ThemeUtil;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.wangkai.activity.WebActivity;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The home activity under test; nightModeClearCacheAndLogout replaces it after the theme
     * change produces a new instance.
     */
    private BaseActivity home;
    /**
     * Decor view of home, searched by every click and by text(); it must be refreshed with home,
     * or lookups keep hitting the old window.
     */
    private View root;

    /** Starts with a saved login, lands on the home screen and opens the My tab. */
    @Before
    public void setUp() {
        AppRun.server();
        home = AppRun.home("zhangsan", "abc123");
        root = home.getWindow().getDecorView();
        AppRun.click(root, R.id.activity_main_my);
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    /**
     * Reads a TextView's text by id under root; an id naming another view type gives
     * ClassCastException, and a missing id gives NullPointerException.
     */
    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nightModeClearCacheAndLogout() {
        // The settings tests click titlebar_return_img first and reach their items from there.
        AppRun.click(root, R.id.titlebar_return_img);
        AppRun.click(root, R.id.switch_btn);
        // The dark theme is checked through ThemeUtil, which reads what was stored, not the view.
        assertEquals(R.style.AppTheme_Dark, ThemeUtil.getTheme(home));
        // Changing theme recreates the home screen, so home and root are both moved to the new
        // instance before the switch's checked state is read.
        home = AppRun.follow(home, BaseActivity.class);
        root = home.getWindow().getDecorView();
        assertTrue(((Switch) root.findViewById(R.id.switch_btn)).isChecked());

        AppRun.click(root, R.id.clear_cache);
        // The confirmation is a dialog with its own window, so its positiveButton is looked up in
        // the dialog's decor view, not in root.
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.positiveButton);
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", text(R.id.cachesize));

        // Logout also needs a confirmation; afterwards LoginActivity follows, home finishes, no
        // saved user remains and sid reads as an empty string.
        AppRun.click(root, R.id.loginout_btn);
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.positiveButton);
        AppRun.follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(MyApplication.hasSavedUser());
        assertEquals("", PrefUtil2.getString("sid"));
    }

    @Test
    public void checkUpdateDownloadsButInstallsOnlyThisAppsSignedApk() {
        // A maxVersion above the installed version makes an update available, which first shows up
        // as the red dot.
        StandIn.set("maxVersion", "9.9.9");
        AppRun.click(root, R.id.titlebar_return_img);
        assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.version_redview).isShown(), 1000));
        AppRun.click(root, R.id.update_version);
        assertTrue(AppRun.waitFor(() -> text(R.id.textview).startsWith("发现新版本"), 1000));
        AppRun.click(root, R.id.update_btn);
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.positiveButton);
        // A first dialog text starting with 正在 shows the download has begun.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(AppRun.dialog().getWindow().getDecorView()).get(0).startsWith("正在"), 0));
        // the stand-in's APK is not signed as this app: the page refuses to install it
        assertTrue(AppRun.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 1000));
        // Peeking finds no started activity, so no install intent was sent.
        assertEquals(null, Shadows.shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void feedbackIsStored() {
        AppRun.click(root, R.id.titlebar_return_img);
        AppRun.click(root, R.id.my_yijian_layout);
        ((TextView) root.findViewById(R.id.feedback_content)).setText("视频加载慢");
        ((TextView) root.findViewById(R.id.feedback_lianxifangshi)).setText("13800000001");
        AppRun.click(root, R.id.feedback_commit);
        assertTrue(AppRun.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 1000));
        // StandIn.feedback() keeps submissions in order; index 0 is this test's only submission,
        // checked for its content and for the account it was filed under.
        assertEquals("视频加载慢", StandIn.feedback().get(0).get("content"));
        assertEquals("zhangsan", StandIn.feedback().get(0).get("userAccount"));
    }

    /**
     * Reopens the about-us page from the My tab; the test calls it again before each social entry.
     */
    private void openAboutUs() {
        AppRun.click(root, R.id.titlebar_return_img);
        AppRun.click(root, R.id.my_aboutus_layout);
    }

    @Test
    public void aboutUsAgreementShareAndSocialPages() {
        // A package named com.tencent.mm is installed in the shadow package manager before the
        // page opens, so that app is present when the share step below runs.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        Shadows.shadowOf(home.getPackageManager()).installPackage(wx);
        openAboutUs();
        assertTrue(text(R.id.textview).startsWith("知识课堂 V"));
        TextView agreement = root.findViewById(R.id.tv_aggrement_privacy);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals("http://xf.lawedu.example/bps/mobile/t/yhfw_1_t.html", AppRun.follow(home, WebActivity.class).getIntent().getStringExtra("url"));

        AppRun.click(root, R.id.titlebar_right_img);
        AppRun.dialog().findViewById(R.id.weixin).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT, and that intent's
        // EXTRA_TEXT must end with the share page address.
        Intent share = Shadows.shadowOf(home).getNextStartedActivity();
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("http://file.lawedu.example/app/html/weixin.html"));

        AppRun.click(root, R.id.wx_layout);
        // The wx entry shows its image in place, while the next two entries load pages into web
        // views.
        assertTrue(root.findViewById(R.id.weixin_img).isShown());
        openAboutUs();
        AppRun.click(root, R.id.sina_layout);
        assertEquals("http://weibo.com/lawedu_example", Shadows.shadowOf((WebView) root.findViewById(R.id.webView)).getLastLoadedUrl());
        openAboutUs();
        AppRun.click(root, R.id.us_layout);
        // The contact page is loaded later than the click, so the test polls the last loaded URL
        // for up to 1 s.
        assertTrue(AppRun.waitFor(() -> "http://web.lawedu.example/contact/day.html".equals(Shadows.shadowOf((WebView) root.findViewById(R.id.contactus_webview)).getLastLoadedUrl()), 1000));
    }

    @Test
    public void adBannerOpensItsLink() {
        // The banner's first child is a container whose children are the slides; the test waits
        // until one exists, clicks the first, and expects ShareWebViewActivity with the ad's url.
        assertTrue(AppRun.waitFor(() -> ((ViewGroup) ((ViewGroup) root.findViewById(R.id.banner_home)).getChildAt(0)).getChildCount() > 0, 1000));
        ((ViewGroup) ((ViewGroup) root.findViewById(R.id.banner_home)).getChildAt(0)).getChildAt(0).performClick();
        ShareWebViewActivity ad = AppRun.follow(home, ShareWebViewActivity.class);
        assertEquals("http://web.lawedu.example/ad/xianfa.html", ad.getIntent().getStringExtra("url"));
    }
}
