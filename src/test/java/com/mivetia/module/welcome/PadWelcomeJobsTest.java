/*
 * Robolectric tests of the jobs the pad hub starts, each run against fresh StandIn data with a
 * newly opened WelcomeActivity. The column buttons open DianXingAnLiActivity, which lists
 * StandIn's articles, and tapping a row opens AnLiDetailActivity, whose WebView gets the article's
 * HTML. The trial-account button also opens AnLiDetailActivity. The 考试 button leads to the login
 * form or, with a saved login, straight to PadShouyeActivity, whose header and points are read
 * from StandIn. The helpers openLogin, type, assertHeader and page move between screens with
 * AppRun.follow, which fails if the screen started is not of the expected class.
 */
package com.mivetia.module.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.mivetia.R;
import com.mivetia.module.user.LoginActivity;
import com.mivetia.module.user.PadShouyeActivity;
import com.mivetia.tools.HttpTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bravario.com.bravario.common.MyApplication;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class PadWelcomeJobsTest {

    private WelcomeActivity hub;

    @Before
    public void setUp() {
        AppRun.server();
        hub = AppRun.open(WelcomeActivity.class, null);
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    @Test
    public void columnsListTheirArticlesAndOpenOne() {
        // The two arrays run in parallel: index i pairs a column button with a title that its list
        // must contain.
        int[] buttons = {R.id.welcome_btn_zixun, R.id.welcome_btn_sudi, R.id.welcome_btn_anli};
        String[] first = {"全市启动年度学法用法考试", "新修订的安全生产法施行", "某公司未履行安全生产义务被处罚案"};
        for (int i = 0; i < 3; i++) {
            // Waits 250 ms of real time before each click, because the app's double-tap guard
            // reads the real clock and could drop taps that come too close together.
            AppRun.pause(250);
            AppRun.click(hub.getWindow().getDecorView(), buttons[i]);
            DianXingAnLiActivity column = AppRun.follow(hub, DianXingAnLiActivity.class);
            ListView list = column.findViewById(R.id.anli_xListView);
            // The adapter is set only once StandIn's reply has been handled, so a null adapter
            // means the list has not loaded yet.
            assertTrue(AppRun.waitFor(() -> list.getAdapter() != null, 3000));
            List<String> texts = AppRun.texts(list);
            assertTrue(texts.toString(), texts.contains(first[i]));
            // Only the first column also checks a second title and opens a row, which the detail
            // page must then show.
            if (i == 0) {
                assertTrue(texts.contains("宪法宣传周活动集锦"));
                list.performItemClick(list, 1, 0);
                AnLiDetailActivity page = AppRun.follow(column, AnLiDetailActivity.class);
                assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("法治资讯详情"));
                assertTrue(page(page).contains("全市年度学法用法考试正式启动"));
            }
        }
    }

    @Test
    public void columnWithoutArticlesShowsAnEmptyList() {
        // Removes from StandIn's data every article whose cid is "868" before the click, which
        // leaves the 典型案例 column checked below with no articles.
        StandIn.edit("articles", rows -> rows.removeIf(a -> a.get("cid").equals("868")));
        AppRun.click(hub.getWindow().getDecorView(), R.id.welcome_btn_anli);
        DianXingAnLiActivity column = AppRun.follow(hub, DianXingAnLiActivity.class);
        ListView list = column.findViewById(R.id.anli_xListView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null, 3000));
        assertFalse(column.isFinishing());
        assertTrue(AppRun.texts(column.getWindow().getDecorView()).contains("典型案例"));
        // Header and footer views are subtracted from the count, so 0 means there are no article
        // rows even though the list itself still has child views.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void trialAccountPageShowsTheTrialLogin() {
        AppRun.click(hub.getWindow().getDecorView(), R.id.welcome_btn_zhanghao);
        AnLiDetailActivity page = AppRun.follow(hub, AnLiDetailActivity.class);
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("试用帐号"));
        assertTrue(page(page).contains("账号：appuser"));
        // the static trial page, which nothing opens: by its intent
        CeShiZhangHaoActivity trial = AppRun.open(CeShiZhangHaoActivity.class, null);
        assertTrue(AppRun.texts(trial.getWindow().getDecorView()).contains("试用账户"));
    }

    @Test
    public void loginFormLandsOnThePadHome() {
        LoginActivity login = openLogin();
        type(login, "zhangsan", "abc123");
        PadShouyeActivity home = AppRun.follow(login, PadShouyeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("zhangsan", MyApplication.getUserInfo().userid);
        // StandIn must have recorded the points for this login; compare the 0 further down, where
        // the points call fails.
        assertEquals(2, StandIn.points("zhangsan", "lpoint", true));
        assertHeader(home, "张三");
    }

    @Test
    public void savedLoginLogsInSilently() {
        assertHeader(AppRun.padHome("lisi", "abc123"), "李四");
    }

    @Test
    public void loginRefusalsAndAFailedPointsCall() {
        LoginActivity login = openLogin();
        type(login, "zhangsan", "wrong");
        // The toast appears only after the login reply arrives from the network, so the test waits
        // for it.
        assertTrue(AppRun.waitFor(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000));
        type(login, "admin", "admin123");
        assertTrue(AppRun.waitFor(() -> "管理员帐号不可登录移动端".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000));
        // Neither refusal may start another screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        // the login points call fails (no connection): the login still goes on to the home
        RequestQueue queue = HttpTools.getQueen(login);
        // When the postPoint request is queued, the listener sets http.proxyPort to 1 so that its
        // connection fails; once the request finishes, it calls StandIn.start().
        RequestQueue.RequestEventListener cut = (Request<?> r, int event) -> {
            if (r.getUrl().contains("postPoint") && event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                System.setProperty("http.proxyPort", "1");
            } else if (r.getUrl().contains("postPoint") && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                StandIn.start();
            }
        };
        queue.addRequestEventListener(cut);
        // The listener is removed in finally because the queue from HttpTools.getQueen is shared,
        // and it would otherwise act on later postPoint requests.
        try {
            type(login, "zhangsan", "abc123");
            assertHeader(AppRun.follow(login, PadShouyeActivity.class), "张三");
        } finally {
            queue.removeRequestEventListener(cut);
        }
        // No points are recorded, because the only successful login in this test had its points
        // call fail.
        assertEquals(0, StandIn.points("zhangsan", "lpoint", true));

        // a saved password that no longer works leads to the login form
        MyApplication.saveLogin("zhangsan", "stale");
        // The hub was already tapped in openLogin, so the double-tap guard needs real time to pass
        // before it accepts another tap.
        AppRun.pause(250);
        AppRun.click(hub.getWindow().getDecorView(), R.id.welcome_btn_kaoshi);
        // The saved password is refused, so the hub must open the login form instead of the home
        // screen.
        AppRun.follow(hub, LoginActivity.class);
    }

    private LoginActivity openLogin() {
        // Clears the saved login so that 考试 opens the form instead of the silent re-login that
        // padHome relies on.
        MyApplication.clearLoginInfo();
        AppRun.click(hub.getWindow().getDecorView(), R.id.welcome_btn_kaoshi);
        return AppRun.follow(hub, LoginActivity.class);
    }

    private static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_userid_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        // Sets both fields before the click, since the login reads them when the button is
        // pressed.
        AppRun.click(login.getWindow().getDecorView(), R.id.login_btn);
    }

    /** The header shows the profile, the home page the points the stand-in holds. */
    private static void assertHeader(PadShouyeActivity home, String name) {
        TextView header = home.findViewById(R.id.pad_shouye_name_tv);
        // Waits until the header has text and the points view exists, because both are filled in
        // from replies that come after the home screen opens.
        assertTrue(AppRun.waitFor(() -> header.length() > 0 && home.findViewById(R.id.exam_point_tv) != null, 3000));
        assertEquals(name, header.getText().toString());
        String account = MyApplication.getUserInfo().userid;
        // The points shown must equal what StandIn holds for the logged-in account, read after
        // login rather than taken from the name argument.
        assertTrue(AppRun.texts(home.getWindow().getDecorView()).contains("我的积分：" + StandIn.points(account) + "分"));
    }

    private static String page(Activity page) {
        WebView web = page.findViewById(R.id.anliDetail_tv);
        // Waits up to 3000 ms for the WebView to receive its HTML, which the return line then
        // reads from the shadow.
        AppRun.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 3000);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
