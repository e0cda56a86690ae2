/*
 * Runs the pad study and exam flows in a landscape 1280x800 dp configuration, each test starting
 * from a signed-in pad home. The helpers find content by its visible text: row climbs from a text
 * to the row its AdapterView holds, menu taps a left-menu item and waits for a given row, and
 * choose taps an option once the option list has enough children. Results are checked on screen
 * and through StandIn's points, exam records and request log.
 */
package com.mivetia.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.module.exam.AnswerCardActivity;
import com.mivetia.module.exam.ExamMainActivity;
import com.mivetia.module.exam.KaoShiChengJiActivity;
import com.mivetia.module.study.KeJianListActivity;
import com.mivetia.module.study.KeJianListDetailActivity;
import com.mivetia.module.study.LianXiJieGuoActivity;
import com.mivetia.module.study.LianXiListActivity;
import com.mivetia.module.study.QuanPingBoFangActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.vov.vitamio.widget.VideoView;
import standin.StandIn;
import testsupport.AppRun;

/** Pad jobs 10-14 from the pad home: my courses, studying a course, a practice, an exam, my points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadStudyExamJobsTest {

    /**
     * Both are set fresh in setUp; root is home's decor view, which the menu, row and text helpers
     * search.
     */
    private PadShouyeActivity home;
    private View root;

    @Before
    public void setUp() {
        AppRun.server();
        home = AppRun.padHome("zhangsan", "abc123");
        root = home.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    /** The list row that shows the text, once it shows. */
    private static View row(View screen, String text) {
        // Fails with the missing text as its message after 3000 ms; otherwise it climbs parents
        // until the next one is an AdapterView, so the view returned is the whole list row.
        assertTrue(text, AppRun.waitFor(() -> AppRun.find(screen, text) != null, 3000));
        View v = AppRun.find(screen, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private View menu(int item, String shows) {
        AppRun.click(root, item);
        return row(root, shows);
    }

    private String text(int id) {
        TextView v = root.findViewById(id);
        // A missing view yields an empty string, so the waits in the points test keep polling
        // instead of failing on null.
        return v == null ? "" : v.getText().toString();
    }

    private static String shown(Activity a) {
        // Texts are joined by newlines, so one contains check covers the whole screen without two
        // neighbouring texts forming a false match.
        return String.join("\n", AppRun.texts(a.getWindow().getDecorView()));
    }

    /** Taps option n of the question shown (n from 0). */
    private static void choose(Activity a, int list, int n) {
        ListView options = a.findViewById(list);
        // Waits until child n exists, so n = 2 needs at least three options drawn.
        assertTrue(AppRun.waitFor(() -> options.getChildCount() > n, 3000));
        options.getChildAt(n).performClick();
    }

    private static void confirm() {
        // Presses the positive button of the dialog AppRun.dialog() returns; every leave and
        // submit confirmation goes through here.
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), android.R.id.button1);
    }

    @Test
    public void browseMyCoursesThisYearAndEarlier() {
        // The row's parent is the course list: three courses this year, in the order the two index
        // checks fix.
        ListView thisYear = (ListView) menu(R.id.pad_shouye_xuexi_layout, "中华人民共和国宪法").getParent();
        List<String> courses = AppRun.texts(thisYear);
        assertEquals(3, thisYear.getCount());
        assertTrue(courses.indexOf("安全生产法") < courses.indexOf("民法典总则编"));
        assertTrue(courses.indexOf("民法典总则编") < courses.indexOf("中华人民共和国宪法"));
        AppRun.click(root, R.id.study_otheryear);
        ListView earlier = (ListView) row(root, "行政处罚法解读").getParent();
        // Earlier years appear in a different list view, not in the same list refilled.
        assertNotSame(thisYear, earlier);
        assertEquals(1, earlier.getCount());
    }

    @Test
    public void studyACourseTextPicturesVideoAndStudyPoints() {
        AppRun.click(menu(R.id.pad_shouye_xuexi_layout, "中华人民共和国宪法"), R.id.study_item_kecheng);
        KeJianListActivity list = AppRun.follow(home, KeJianListActivity.class);
        // A video course row carries a marker text, checked on the row before anything is opened.
        assertTrue(AppRun.texts(row(list.getWindow().getDecorView(), "公民的基本权利和义务")).contains("【视频课件】"));

        AppRun.clickText(list.getWindow().getDecorView(), "宪法总则");
        KeJianListDetailActivity text = AppRun.follow(list, KeJianListDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> shown(text).contains("中华人民共和国的一切权力属于人民。"), 3000));
        // Leaving a text course asks for confirmation before the detail screen finishes.
        AppRun.click(text.getWindow().getDecorView(), R.id.titlebar_ui_left_img);
        confirm();
        assertTrue(text.isFinishing());

        AppRun.clickText(list.getWindow().getDecorView(), "国家机构图解");
        KeJianListDetailActivity pictures = AppRun.follow(list, KeJianListDetailActivity.class);
        // The picture counter shows a count out of 3 once the images load; one tap on next moves
        // it to 2.
        assertTrue(AppRun.waitFor(() -> shown(pictures).contains("/3"), 3000));
        AppRun.click(pictures.getWindow().getDecorView(), R.id.tupian_xiayige);
        assertEquals("2", ((TextView) pictures.findViewById(R.id.tupian_num)).getText().toString());

        AppRun.clickText(list.getWindow().getDecorView(), "公民的基本权利和义务");
        KeJianListDetailActivity video = AppRun.follow(list, KeJianListDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> video.findViewById(R.id.shipin_bofang) != null, 3000));
        AppRun.click(video.getWindow().getDecorView(), R.id.shipin_bofang);
        VideoView player = video.findViewById(R.id.shipin_video);
        // Playback must pass 2000 ms before going full screen, so both players can later be
        // checked to continue from there rather than restart.
        assertTrue(AppRun.waitFor(() -> player.getCurrentPosition() >= 2000, 3000));
        long now = SystemClock.uptimeMillis();
        // A touch-down on the player opens the full-screen activity; the event is built by hand at
        // (5, 5).
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        QuanPingBoFangActivity full = AppRun.follow(video, QuanPingBoFangActivity.class);
        VideoView fullPlayer = full.findViewById(R.id.quanping_view);
        assertTrue(AppRun.waitFor(() -> fullPlayer.isPlaying() && fullPlayer.getCurrentPosition() >= 2000, 3000));
        // Back is sent to the full-screen activity through onKeyDown, then the video screen
        // returns to the front and its own player must be playing past 2000 ms again.
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.back(video);
        assertTrue(AppRun.waitFor(() -> player.isPlaying() && player.getCurrentPosition() >= 2000, 3000));

        list.Time += 60; // a minute of study: the study timer's thread counts real seconds
        AppRun.click(list.getWindow().getDecorView(), R.id.kejian_exit_layout);
        confirm();
        // The counted minute earns 2 spoint points once the exit is confirmed, which matches the
        // study rule checked in the points test.
        assertTrue(AppRun.waitFor(() -> StandIn.points("zhangsan", "spoint", true) == 2, 3000));
        assertTrue(list.isFinishing());
    }

    @Test
    public void doAPracticeWithAnswerCardAndReview() {
        AppRun.click(menu(R.id.pad_shouye_xuexi_layout, "中华人民共和国宪法"), R.id.study_item_lianxi);
        LianXiListActivity papers = AppRun.follow(home, LianXiListActivity.class);
        // The paper's row is found first, then its title is clicked within that row.
        AppRun.clickText(row(papers.getWindow().getDecorView(), "宪法基础练习"), "宪法基础练习");
        ExamMainActivity practice = AppRun.follow(papers, ExamMainActivity.class);
        View screen = practice.getWindow().getDecorView();
        // Question 1 takes option 0, question 2 option 2, question 3 options 0 and 1; both stay
        // chosen, as the review's two-letter answer later shows.
        choose(practice, R.id.exam_main_listView, 0);
        AppRun.click(screen, R.id.exam_main_xiayiti);
        choose(practice, R.id.exam_main_listView, 2);
        AppRun.click(screen, R.id.exam_main_xiayiti);
        choose(practice, R.id.exam_main_listView, 0);
        choose(practice, R.id.exam_main_listView, 1);
        AppRun.click(screen, R.id.exam_main_datika_layout);
        AnswerCardActivity card = AppRun.follow(practice, AnswerCardActivity.class);
        GridView cells = card.findViewById(R.id.answercard_gridview);
        // Cell 2 (question 3) is marked answered and cell 3 (question 4) is not; tapping cell 4
        // jumps to question 5.
        assertTrue(((CheckBox) cells.getChildAt(2).findViewById(R.id.answercard_item_checkbox)).isChecked());
        assertFalse(((CheckBox) cells.getChildAt(3).findViewById(R.id.answercard_item_checkbox)).isChecked());
        cells.getChildAt(4).performClick();
        // Resuming the practice's controller brings it back from the card, and it must then show
        // question 5, a true/false item.
        AppRun.controller(practice).resume();
        assertTrue(shown(practice).contains("5、【判断题】"));
        choose(practice, R.id.exam_main_listView, 1);
        AppRun.click(screen, R.id.exam_main_exit_layout);
        confirm();

        LianXiJieGuoActivity result = AppRun.follow(practice, LianXiJieGuoActivity.class);
        // Right and wrong add up to all five questions, the unanswered fourth included.
        assertTrue(AppRun.waitFor(() -> shown(result).contains("答对：3题"), 3000));
        assertTrue(shown(result).contains("答错：2题"));
        // Two taps on next move the review from question 1 to question 3, where only part of the
        // correct set was chosen.
        AppRun.click(result.getWindow().getDecorView(), R.id.lianxi_jieguo_xiayiti);
        AppRun.click(result.getWindow().getDecorView(), R.id.lianxi_jieguo_xiayiti);
        assertTrue(shown(result).contains("正确答案：ABC，您的答案：AB"));
        // The practice score of 30 is sent as an epoint request carrying the account and its
        // domain code.
        assertTrue(AppRun.waitFor(() -> StandIn.requests().stream().anyMatch(r -> r.endsWith("operateType=epoint&userAccount=zhangsan"
                + "&domainCode=110105003000000&exerScore=30")), 3000));
    }

    private void enter(String exam, int position) {
        ListView exams = (ListView) menu(R.id.pad_shouye_kaoshi_layout, "宪法知识竞赛").getParent();
        // The exam list is scrolled to the given position so the target row is drawn before row
        // looks for it.
        exams.setSelection(position);
        AppRun.click(row(root, exam), R.id.exam_item_enter);
    }

    /**
     * Waits for questions before submitting, confirms the dialog, then waits until the result
     * screen shows a score.
     */
    private static KaoShiChengJiActivity submit(ExamMainActivity exam) {
        ListView questions = exam.findViewById(R.id.exam_main_listView);
        assertTrue(AppRun.waitFor(() -> questions.getCount() > 0, 3000));
        AppRun.click(exam.getWindow().getDecorView(), R.id.exam_main_exit_layout);
        confirm();
        KaoShiChengJiActivity result = AppRun.follow(exam, KaoShiChengJiActivity.class);
        TextView score = result.findViewById(R.id.kaoshichengji_chengji_tv);
        assertTrue(AppRun.waitFor(() -> score.length() > 0, 3000));
        return result;
    }

    @Test
    public void takeAnExamWithCountdownAndScore() {
        enter("年度学法用法考试", 2);
        ExamMainActivity exam = AppRun.follow(home, ExamMainActivity.class);
        View screen = exam.getWindow().getDecorView();
        choose(exam, R.id.exam_main_listView, 0);
        // After the first answer the countdown must reach a display of 59 minutes.
        assertTrue(AppRun.waitFor(() -> shown(exam).contains("59分"), 3000));
        AppRun.click(screen, R.id.exam_main_xiayiti);
        choose(exam, R.id.exam_main_listView, 2);
        AppRun.click(screen, R.id.exam_main_xiayiti);
        // Question 3 takes options 0, 1 and 2.
        for (int n = 0; n < 3; n++) {
            choose(exam, R.id.exam_main_listView, n);
        }
        KaoShiChengJiActivity result = submit(exam);
        List<Map<String, String>> records = StandIn.rows("examrecords", "zhangsan");
        // The last stored exam record for the account holds the same score as the result screen.
        assertEquals("30", records.get(records.size() - 1).get("examScore"));
        assertEquals("30", ((TextView) result.findViewById(R.id.kaoshichengji_chengji_tv)).getText().toString());
        // After this first attempt, two attempts remain.
        assertTrue(shown(result).contains("剩余考试次数2次"));
        AppRun.click(result.getWindow().getDecorView(), R.id.kaoshichengji_jieshukaoshi);
        confirm();
        AppRun.follow(result, PadShouyeActivity.class);
    }

    @Test
    public void examEntryKeepsTheWindowAndTheAttempts() {
        // The first exam in the list has its enter button disabled and labelled as not started.
        View notYet = menu(R.id.pad_shouye_kaoshi_layout, "宪法知识竞赛").findViewById(R.id.exam_item_enter);
        assertFalse(notYet.isEnabled());
        assertEquals("未开始", ((TextView) notYet).getText().toString());
        AppRun.click(row(root, "安全生产法专题考试"), R.id.exam_item_enter);
        Activity from = home;
        // Each pass takes the exam screen from the activity that started it: first home, then the
        // result screen whose retake button was tapped; left runs 1 then 0.
        for (int left = 1; left >= 0; left--) {
            ExamMainActivity exam = AppRun.follow(from, ExamMainActivity.class);
            KaoShiChengJiActivity result = submit(exam);
            assertTrue(shown(result).contains("剩余考试次数" + left + "次"));
            AppRun.click(result.getWindow().getDecorView(), R.id.kaoshichengji_chongxinkaoshi);
            from = result;
        }
        // The retake tap after the second result is refused with a toast, and StandIn counts
        // exactly two entries into exam 32.
        assertTrue(AppRun.waitFor(() -> "您的考试次数已用完".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(2, StandIn.examsEntered("zhangsan", "32"));
        AppRun.back(home);
        menu(R.id.pad_shouye_kaoshi_layout, "宪法知识竞赛");
        // When the menu is reopened, this exam's button reports no attempts left, and an
        // earlier-year exam shows as expired.
        assertEquals("没有剩余次数", ((TextView) row(root, "安全生产法专题考试").findViewById(R.id.exam_item_enter)).getText().toString());
        AppRun.click(root, R.id.exam_otheryear);
        assertEquals("已过期", ((TextView) row(root, "上年度学法用法考试").findViewById(R.id.exam_item_enter)).getText().toString());
    }

    @Test
    public void myPointsAndThePointRules() {
        // The total is read before the page opens; the page first shows this figure, and after its
        // daily claim the shown total must match the new stored total.
        int total = StandIn.points("zhangsan");
        AppRun.click(root, R.id.pad_shouye_jifen_layout);
        assertTrue(AppRun.waitFor(() -> text(R.id.mypoint_all).equals("个人总积分:" + total), 3000));
        AppRun.click(root, R.id.mypoint_rule_layout);
        assertTrue(AppRun.waitFor(() -> String.join("", AppRun.texts(root)).contains("课程学习赚积分：每学习课件1分钟以上获得2积分，每日上限为10积分"), 3000));
        // Back leaves the rules and returns to the points view instead of closing home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(StandIn.points("zhangsan", "lpoint", true) > 0); // the daily points the page claimed
        assertTrue(AppRun.waitFor(() -> text(R.id.mypoint_today_all).equals("今日总积分:" + StandIn.points("zhangsan", null, true)), 3000));
        assertEquals("个人总积分:" + StandIn.points("zhangsan"), text(R.id.mypoint_all));
    }
}
