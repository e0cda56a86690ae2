/*
 * Opens the constitution course page in setUp, then studies one courseware of each kind from it:
 * text, picture set, video, text with audio, web link and PDF. open() clicks a title and follows
 * CurseDetailsActivity until the expected text shows. back() returns to the course page, passes
 * the result to it by hand and returns its texts, where a progress percentage follows each title.
 * Stored progress is read from the detail page's db2 table by kejian_id. Audio tests call
 * bindPlayer() first, so that the player service binds and each media player created is recorded.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.state.AppState;
import app.util.PrefUtil;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.CurseTextFragment;
import bravario.com.bravario.fragment.MediaPlayerService;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.videoplayer.GSYVideoPlayer;
import standin.StandIn;
import testsupport.AppRun;

/** Jobs 13-16: studying a courseware of each type from the course page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CoursewareJobsTest {

    /**
     * Course page opened in setUp. It stays open under each detail page and receives their
     * results.
     */
    private CurseListActivity course;

    @Before
    public void setUp() {
        AppRun.server();
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        View root = home.getWindow().getDecorView();
        // None of setUp's waits is asserted, so a failure shows up in the test's own checks.
        AppRun.waitFor(() -> AppState.params.get("domainCode") != null, 3000);
        AppRun.click(root, R.id.activity_main_course);
        AppRun.waitFor(() -> AppRun.texts(root).contains("中华人民共和国宪法"), 2000);
        AppRun.clickText(root, "中华人民共和国宪法");
        course = AppRun.follow(home, CurseListActivity.class);
        AppRun.waitFor(() -> AppRun.texts(course.getWindow().getDecorView()).contains("宪法学习资源"), 2000);
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    private CurseDetailsActivity open(String title, String shows) {
        AppRun.clickText(course.getWindow().getDecorView(), title);
        CurseDetailsActivity details = AppRun.follow(course, CurseDetailsActivity.class);
        // Joined with "|", the expected text must lie within a single view's text, unlike the ""
        // joins used elsewhere.
        assertTrue(AppRun.waitFor(() -> String.join("|", AppRun.texts(details.getWindow().getDecorView())).contains(shows), 2000));
        return details;
    }

    /** Back from the courseware to the course page, which reads the progress stored meanwhile. */
    private List<String> back(CurseDetailsActivity details) {
        AppRun.click(details.getWindow().getDecorView(), R.id.titlebar_return_img);
        assertTrue(details.isFinishing());
        // The result is passed by hand because Robolectric does not deliver it. The page must
        // already be finishing, as the line above asserts.
        shadowOf(course).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        AppRun.settle();
        return AppRun.texts(course.getWindow().getDecorView());
    }

    private static KeJianListMode stored(CurseDetailsActivity details, String id) throws Exception {
        // Reads the first stored row for that courseware id from the detail page's database.
        return details.db2.selector(KeJianListMode.class).where("kejian_id", "=", id).findFirst();
    }

    /** The system binds the app's player service and plays the audio as Android would. */
    private static List<ShadowMediaPlayer> bindPlayer() {
        // Maps a bind to MediaPlayerService onto the binder of a service built by Robolectric, so
        // the app's bindService call connects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class),
                Robolectric.setupService(MediaPlayerService.class).onBind(null));
        // Every source reports 90000 ms and no preparation delay. 90000 ms is the 01:30 shown by
        // the audio page.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each new player, so tests can take the latest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    private static void play(View screen) {
        ArrayList<View> play = new ArrayList<>();
        // The play control is found by its "play" content description inside the video player
        // view.
        screen.findViewById(R.id.shipin_video).findViewsWithText(play, "play", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        play.get(0).performClick();
    }

    @Test
    public void studyACoursewareWithCatalogueChaptersSettingsAndProgress() throws Exception {
        // Snapshot of the threads alive before the page opens. The new thread whose class is
        // nested in CurseDetailsActivity is taken as the page's timer, and it must end after
        // destroy.
        java.util.Set<Thread> running = Thread.getAllStackTraces().keySet();
        CurseDetailsActivity details = open("宪法总则", "中华人民共和国的一切权力属于人民。");
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> !running.contains(t)
                && t.getClass().getName().startsWith(CurseDetailsActivity.class.getName() + "$")).findFirst().get();
        View screen = details.getWindow().getDecorView();
        assertTrue(AppRun.texts(screen).contains("1/1"));
        AppRun.click(screen, R.id.titlebar_right_img);
        // The catalogue popup also lists chapters from the course's other coursewares. Picking
        // 国家机构图解 switches to that picture set.
        AppRun.click(screen, R.id.button_content);
        assertTrue(AppRun.texts(AppRun.popup()).containsAll(java.util.Arrays.asList("公民的基本权利和义务", "宪法学习资源")));
        AppRun.clickText(AppRun.popup(), "国家机构图解");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("全国人民代表大会"), 1000));
        AppRun.click(screen, R.id.titlebar_right_img);
        AppRun.click(screen, R.id.button_progress);
        // leftbtn steps back one courseware: from the picture set to the video 公民的基本权利和义务, then to
        // the text 宪法总则 with its 1/1.
        AppRun.click(AppRun.popup(), R.id.leftbtn);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("本讲介绍公民的基本权利和义务。"), 1000));
        AppRun.click(screen, R.id.titlebar_right_img);
        AppRun.click(screen, R.id.button_progress);
        AppRun.click(AppRun.popup(), R.id.leftbtn);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("1/1"), 1000));

        AppRun.click(screen, R.id.titlebar_right_img);
        AppRun.click(screen, R.id.button_setting);
        View settings = AppRun.popup();
        AppRun.click(settings, R.id.bgbtn3);
        assertEquals(0xffffffed, ((ColorDrawable) screen.findViewById(R.id.viewpager).getBackground()).getColor());
        SeekBar size = settings.findViewById(R.id.curse_item_progress_tv);
        size.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so it is called by hand. Progress 30 is
        // stored as text size 26, under the user id plus SettingPopup_TextSize.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(26, PrefUtil.getInt(details, MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 0));
        ((SeekBar) settings.findViewById(R.id.brightness_seek_bar)).setProgress(102);
        // Brightness progress 102 becomes 102 / 255 = 0.4 in the window's screenBrightness.
        assertEquals(0.4f, details.getWindow().getAttributes().screenBrightness, 0.001f);

        // Text 101 is studied, with status 1 and 100 percent. The visited picture set 103 has
        // progress 1.
        KeJianListMode text = stored(details, "101");
        assertEquals(1, text.CourseWareStuts);
        assertEquals(100, text.progress_persent);
        assertEquals(1, stored(details, "103").progress);
        List<String> page = back(details);
        assertEquals("100%", page.get(page.indexOf("宪法总则") + 1));
        // The course count rises from 0/6 to 2/6.
        assertTrue(page.contains("2/6"));
        AppRun.controller(details).pause().stop().destroy(); // the system ends what finish() closed
        assertTrue(AppRun.waitFor(() -> !timer.isAlive(), 2000));
    }

    @Test
    public void aTextWithAudioOpenedAfterTheCacheIsClearedIsMarkedStudied() throws Exception {
        bindPlayer();
        course.dbManager.delete(KeJianListMode.class); // as 清除缓存 in the settings does, the course page left open
        CurseDetailsActivity audio = open("宪法宣誓制度", "宣誓仪式根据情况");
        // The study record for course 11, courseware 105, must be sent even though the local table
        // was emptied.
        assertTrue(AppRun.waitFor(() -> StandIn.requests().stream().anyMatch(r -> r.contains("addStudyLearn.do?vo.bean.courseId=11&vo.bean.id=105")), 2000));
        AppRun.settle();
        // Once settled, the page has stored a new 105 row with status 1.
        assertEquals(1, stored(audio, "105").CourseWareStuts);
    }

    @Test
    public void catalogueOpensAChapterAfterALinkWithItsOwnReader() {
        // Opens the web-link courseware. The catalogue then moves to the text 宪法总则, whose body
        // must show.
        CurseDetailsActivity link = open("宪法学习资源", "宪法学习资源");
        View screen = link.getWindow().getDecorView();
        AppRun.click(screen, R.id.titlebar_right_img);
        AppRun.click(screen, R.id.button_content);
        AppRun.clickText(AppRun.popup(), "宪法总则");
        assertTrue(AppRun.waitFor(() -> String.join("", AppRun.texts(screen)).contains("中华人民共和国的一切权力属于人民。"), 1000));
    }

    @Test
    public void watchAVideoAndResumeIt() throws Exception {
        CurseDetailsActivity details = open("公民的基本权利和义务", "本讲介绍公民的基本权利和义务。");
        View screen = details.getWindow().getDecorView();
        GSYVideoPlayer player = screen.findViewById(R.id.shipin_video);
        // The player carries a Referer header for its requests.
        assertEquals("http://mobile.lawstudy.example", player.getMapHeadData().get("Referer"));
        play(screen);
        // Playback must reach 2000 ms before the progress is set.
        assertTrue(AppRun.waitFor(() -> player.getPlayPosition() >= 2000, 3000));
        // the media engine reports half of the minute played, then the end on the second viewing
        player.setProgressAndTime(50, 0, 30000, 60000);
        List<String> page = back(details);
        assertEquals("50%", page.get(page.indexOf("公民的基本权利和义务") + 1));

        CurseDetailsActivity again = open("公民的基本权利和义务", "本讲介绍公民的基本权利和义务。");
        View screen2 = again.getWindow().getDecorView();
        GSYVideoPlayer player2 = screen2.findViewById(R.id.shipin_video);
        play(screen2);
        // Reopened, the video must reach the stored 30000 ms within 100 ms, so it resumes rather
        // than starting from zero.
        assertTrue(AppRun.waitFor(() -> player2.getPlayPosition() >= 30000, 100));
        player2.onAutoCompletion();
        page = back(again);
        assertEquals("100%", page.get(page.indexOf("公民的基本权利和义务") + 1));
        // Completion stores 100% and status 1 for courseware 102.
        assertEquals(1, stored(again, "102").CourseWareStuts);
    }

    @Test
    public void readTextWithAudioAndReadAloud() {
        List<ShadowMediaPlayer> players = bindPlayer();
        CurseDetailsActivity audio = open("宪法宣誓制度", "00:00 / 01:30");
        View screen = audio.getWindow().getDecorView();
        assertTrue(String.join("", AppRun.texts(screen)).contains("宣誓仪式根据情况"));
        // The play icon starts the most recently created player.
        AppRun.click(screen, R.id.audiopicfragment_paly_iv);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // a swipe to the next chapter is not taken while the audio plays
        Fragment playing = audio.currentFragment;
        ((CurseTextFragment) playing).onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
                MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 100, 0), -1000, 0);
        AppRun.settle();
        // After the leftward fling from x 300 to x 50, the same fragment is still current.
        assertEquals(playing, audio.currentFragment);
        // The audio source is the courseware's file URL with its own Referer header, which differs
        // from the video's.
        assertEquals(DataSource.toDataSource(audio, Uri.parse("http://file.lawedu.example/audio/xuanshi.mp3"),
                java.util.Collections.singletonMap("Referer", "http://mobile.media.example")), player.getDataSource());
        audio.finish();

        CurseDetailsActivity text = open("宪法总则", "中华人民共和国的一切权力属于人民。");
        // readBtn creates a TextToSpeech, which speaks only once its init listener reports
        // SUCCESS.
        AppRun.click(text.getWindow().getDecorView(), R.id.readBtn);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the system's speech engine reports that it is ready
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken text opens with the courseware title and a Chinese comma before the body.
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("宪法总则，中华人民共和国是工人阶级领导的"));
    }

    @Test
    public void viewPicturesAWebLinkAndAPdf() throws Exception {
        CurseDetailsActivity pictures = open("国家机构图解", "全国人民代表大会");
        View screen = pictures.getWindow().getDecorView();
        ((ViewPager) screen.findViewById(R.id.photo_vp)).setCurrentItem(1);
        // After moving to the second of three pictures, the counter shows 2/ and 3 in separate
        // views.
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("2/", "3", "国务院")));
        // 66 is two of three pictures as a percentage, with the fraction dropped.
        assertEquals(66, stored(pictures, "103").progress_persent);
        pictures.finish();

        CurseDetailsActivity link = open("宪法学习资源", "宪法学习资源");
        WebView web = link.findViewById(R.id.webview);
        // The link courseware renders HTML containing the anchor. Following it through the
        // WebViewClient opens CurseWebViewActivity on that URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href='http://web.lawedu.example/xianfa/index.html'"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://web.lawedu.example/xianfa/index.html");
        CurseWebViewActivity linked = AppRun.follow(link, CurseWebViewActivity.class);
        assertEquals("http://web.lawedu.example/xianfa/index.html", shadowOf((WebView) linked.findViewById(R.id.webview)).getLastLoadedUrl());
        link.finish();

        AppRun.clickText(course.getWindow().getDecorView(), "宪法全文");
        CurseDetailsActivity pdf = AppRun.follow(course, CurseDetailsActivity.class);
        Fragment viewer = pdf.currentFragment;
        // the user allows storage access
        viewer.onRequestPermissionsResult(1010, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File file = new File(pdf.getExternalCacheDir(), "xianfa-quanwen.pdf");
        assertTrue(AppRun.waitFor(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty(), 1000));
        // The downloaded file has content, and the study record for courseware 104 was sent.
        assertTrue(file.length() > 0);
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.contains("addStudyLearn.do?vo.bean.courseId=11&vo.bean.id=104")));
        // the viewer's load call reached pdfium, whose native library this JVM cannot load
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("PDFView").get(0);
        assertEquals("load pdf error", error.msg);
        assertTrue(error.throwable instanceof UnsatisfiedLinkError);
    }
}
