/*
 * Drives the Message tab of a logged-in home screen under Robolectric. Each test starts from the
 * same login, works the tab's lists and buttons through AppRun, follows the screens they open and
 * checks the text, URLs, speech and red dots that come back. The home activity stays alive for the
 * whole test, so tab() reads whichever fragment is current at that moment. Every screen opened is
 * destroyed in tearDown. The tall h2000dp screen leaves room for more list rows to be laid out as
 * children, which is all that unread counts.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;

import bravario.com.bravario.videoplayer.GSYVideoPlayer;
import bravario.com.bravario.wangkai.activity.WebActivity;
import testsupport.AppRun;

/** Jobs 7-9: the Message tab's news, laws, cases and wiki, the promotional game, notices and information messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessageTabTest {

    /**
     * The logged-in home activity every test starts from; its current fragment is the Message tab
     * until a test switches tabs.
     */
    private BaseActivity home;

    @Before
    public void setUp() {
        // AppRun.server() runs before the login, and settle lets the tab's first requests complete
        // before a test reads its lists.
        AppRun.server();
        home = AppRun.home("zhangsan", "abc123");
        AppRun.settle();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    private View tab() {
        // Read afresh on each call because switching tabs changes the current fragment; a stored
        // view would keep pointing at the old tab.
        return home.getCurrentFragment().getView();
    }

    @Test
    public void readNewsPageOnRefreshAndHearAnItem() {
        assertTrue(AppRun.texts(tab()).contains("主办：示例市司法局")); // the front theme saved by the home screen
        XRecyclerView list = tab().findViewById(R.id.message_recycleview);
        // Before paging, only the first page is loaded: the 法律援助 item is there, and the 行政执法 item
        // from the next page is not.
        assertNotNull(AppRun.find(list, "•  法律援助范围扩大"));
        assertNull(AppRun.find(list, "•  行政执法公示制度推行"));
        // Scrolls far past the end so the list sits at its bottom before the idle state is
        // reported.
        list.scrollBy(0, 100000);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // the fling ends at the bottom: the next page
        AppRun.settle();
        assertNotNull(AppRun.find(list, "•  行政执法公示制度推行"));
        list.refresh(); // pulled down: the first page again
        AppRun.settle();
        assertNull(AppRun.find(list, "•  行政执法公示制度推行"));

        // Back to the top, so the first-page item to be clicked is laid out again.
        list.scrollBy(0, -100000);
        AppRun.clickText(list, "•  全市启动年度学法用法考试");
        MessageDetailActivity page = AppRun.follow(home, MessageDetailActivity.class);
        AppRun.settle();
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("来源:示例日报   作者:市普法办"));
        AppRun.click(page.getWindow().getDecorView(), R.id.readBtn);
        // Reading uses the last TextToSpeech created. Nothing is spoken until onInit reports
        // success, so the test calls that listener itself.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        // The spoken pieces are joined so the check does not depend on how the text was split
        // across speak calls; it must begin with the title, a comma and then the body.
        assertTrue(String.join("", shadowOf(tts).getSpokenTextList()).startsWith("全市启动年度学法用法考试,全市年度学法用法考试于本月正式启动"));
    }

    @Test
    public void videoItemOpensThePlayerAndAdItemItsLink() {
        AppRun.clickText(tab(), "•  民法典解读视频");
        MessageVideoActivity video = AppRun.follow(home, MessageVideoActivity.class);
        AppRun.settle();
        GSYVideoPlayer player = video.findViewById(R.id.shipin_video);
        // Playback is started by hand and polled; the result of waitFor is not used here, so the
        // playing state is asserted on its own line.
        player.startPlayLogic();
        AppRun.waitFor(player::isInPlayingState, 1000);
        assertTrue(player.isInPlayingState());

        // The home screen's tab is still used after the video screen opened, so the ad item is
        // clicked on it directly and must open its link in WebActivity.
        AppRun.clickText(tab(), "法治知识竞赛报名开始");
        WebActivity ad = AppRun.follow(home, WebActivity.class);
        WebView web = ad.findViewById(R.id.web_view);
        assertEquals("http://web.lawedu.example/ad/jingsai.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void caseTabListsCasesAndOpensOne() {
        AppRun.click(tab(), R.id.ll_case);
        AppRun.settle();
        assertNotNull(AppRun.find(tab(), "•  某公司未履行安全生产义务被处罚案"));
        assertNull(AppRun.find(tab(), "•  中华人民共和国宪法"));
        AppRun.clickText(tab(), "•  房屋租赁合同纠纷案");
        MessageDetailActivity page = AppRun.follow(home, MessageDetailActivity.class);
        AppRun.settle();
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("来源:区人民法院   作者:市普法办"));
    }

    @Test
    public void playTheGameUntilThePageClosesIt() {
        AppRun.click(tab(), R.id.ll_game);
        GameActivity game = AppRun.follow(home, GameActivity.class);
        BridgeWebView web = game.findViewById(R.id.webView);
        // The game page URL carries the logged-in user name, zhangsan, as its id parameter.
        assertEquals("http://game.lawedu.example/kaixin/index.html?id=zhangsan", shadowOf(web).getLastLoadedUrl());
        ((BridgeWebView.JsBridge) shadowOf(web).getJavascriptInterface(BridgeWebView.BRIDGE_NAME)).callHandler("CloseKaiXinPfGame", "");
        // The bridge call above plays the page's side: invoking the CloseKaiXinPfGame handler must
        // finish GameActivity.
        AppRun.settle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void readNoticesAndMessagesUntilTheRedDotsGoOff() {
        // A dot with this id is shown on the Message tab and, after switching, on the Course tab
        // as well.
        assertEquals(View.VISIBLE, tab().findViewById(R.id.curse_notify_red).getVisibility());
        AppRun.click(home.getWindow().getDecorView(), R.id.activity_main_course);
        AppRun.settle();
        assertEquals(View.VISIBLE, tab().findViewById(R.id.curse_notify_red).getVisibility());
        // Back on the Message tab, where the notice bell is found by its content description
        // rather than by id.
        AppRun.click(home.getWindow().getDecorView(), R.id.activity_main_message);
        AppRun.settle();

        ArrayList<View> bell = new ArrayList<>();
        tab().findViewsWithText(bell, "通知公告", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        bell.get(0).performClick();
        NotifyListActivity notices = AppRun.follow(home, NotifyListActivity.class);
        AppRun.settle();
        View list = notices.findViewById(R.id.notify_list_listview);
        // Three notices are unread at first; opening each one and resuming the list on return
        // brings the count down to 0.
        assertEquals(3, unread(list));
        for (String title : new String[]{"关于开展年度学法用法考试的通知", "学法平台维护公告", "全市普法考试安排"}) {
            AppRun.clickText(list, title);
            NotifyDetailActivity detail = AppRun.follow(notices, NotifyDetailActivity.class);
            AppRun.settle();
            assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains(title));
            AppRun.controller(notices).resume(); // back from the notice
            AppRun.settle();
        }
        assertEquals(0, unread(list));

        // The 消息 tab of the same screen holds two unread information messages, which 全部已读 clears
        // together.
        AppRun.find(notices.getWindow().getDecorView(), "消息").performClick();
        AppRun.settle();
        assertEquals(2, unread(list));
        AppRun.clickText(notices.getWindow().getDecorView(), "全部已读");
        AppRun.settle();
        assertEquals(0, unread(list));

        // Each tab is reopened so its dot is read again after everything was marked read; both
        // dots must now be GONE.
        AppRun.click(home.getWindow().getDecorView(), R.id.activity_main_message);
        AppRun.settle();
        assertEquals(View.GONE, tab().findViewById(R.id.curse_notify_red).getVisibility());
        AppRun.click(home.getWindow().getDecorView(), R.id.activity_main_course);
        AppRun.settle();
        assertEquals(View.GONE, tab().findViewById(R.id.curse_notify_red).getVisibility());
    }

    /** Rows of the notice list that show the unread red dot. */
    private static int unread(View list) {
        // Only rows attached as children of the list are counted, so rows scrolled out of view are
        // not included; a row without the dot view counts as read.
        int n = 0;
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View dot = ((ViewGroup) list).getChildAt(i).findViewById(R.id.curse_notify_red);
            if (dot != null && dot.getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }
}
