/*
 * Runs the phone's practice and exam jobs end to end from a logged-in home screen: practising a
 * paper and having it scored, reviewing answers and wrong questions, managing collected questions,
 * redoing a past practice, and taking, retaking or being refused exams. Shared helpers reach each
 * screen through the taps a user would make. practice() opens a paper from the Course tab,
 * answer() jumps by the answer card and taps options, exams() opens the Exam tab, and row() turns
 * any text into the list row holding it. Results are checked on screen and in the rows StandIn
 * keeps per user, while save() writes the local records a test needs as history.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.List;
import java.util.Map;

import app.state.AppState;
import app.util.TimeUtils;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.ExamDBMode;
import bravario.com.bravario.dbmode.PracticeDBMode;
import bravario.com.bravario.mode.ExamMode;
import standin.StandIn;
import testsupport.AppRun;

/** Phone jobs 20-26 from the home screen with a saved login: practice, review, collected questions, exams, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone screen
public class PracticeExamJobsTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    private static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The row of a list that shows {@code text}. */
    private static View row(ViewGroup list, String text) {
        // Polls until the text is laid out in the list, then settles and looks it up again,
        // because the view found first may be replaced once pending work runs.
        assertTrue(AppRun.waitFor(() -> AppRun.find(list, text) != null, 5000));
        AppRun.settle();
        View v = AppRun.find(list, text);
        // Climbs from the text view to the list's direct child; the text must lie inside list, or
        // the climb would run past it.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Course tab → the practice icon of 中华人民共和国宪法 → the paper. */
    private static ExamMainActivity practice(BaseActivity home, String paper) {
        AppRun.click(root(home), R.id.activity_main_course);
        // The practice icon is taken from the row of 中华人民共和国宪法, so that course's papers open.
        AppRun.click(row(home.findViewById(R.id.curse_recycleview), "中华人民共和国宪法"), R.id.curse_item_imagebutton);
        DoPracticeActivity papers = AppRun.follow(home, DoPracticeActivity.class);
        AppRun.clickText(root(papers), paper);
        return AppRun.follow(papers, ExamMainActivity.class);
    }

    /** Goes to question {@code q} (from 0) with the answer card and taps the options (from 0). */
    private static void answer(ExamMainActivity exam, int q, int... options) {
        ViewPager pager = exam.findViewById(R.id.exam_main_viewpager);
        assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null, 3000)); // the paper's questions have come
        // The answer card is how every question is reached: tapping a cell jumps the pager to that
        // question.
        AppRun.click(root(exam), R.id.exam_main_answercard_img);
        GridView card = AppRun.dialog().findViewById(R.id.answercard_gridview);
        // Cell q exists only once the card's grid has laid out more than q children.
        assertTrue(AppRun.waitFor(() -> card.getChildCount() > q, 3000));
        card.getChildAt(q).performClick();
        // The page is found by its 1-based counter text: q = 2 on a 5-question paper looks for
        // (3/5).
        ListView list = row(exam.findViewById(R.id.exam_main_viewpager), "(" + (q + 1) + "/" + AppState.questionList.size() + ")")
                .findViewById(R.id.exam_main_question_listview);
        // Options are the question list's children by index, so each tapped option must be laid
        // out; tapping several answers a multiple-choice question.
        for (int o : options) {
            list.getChildAt(o).performClick();
        }
    }

    /** Answers the 5 questions of 宪法基础练习: 1 right, 2 wrong, 3 right (A+B+C), 4 right, 5 left open; then 结束练习. */
    private static void answerAndEnd(ExamMainActivity exam) {
        answer(exam, 0, 0);
        answer(exam, 1, 1);
        answer(exam, 2, 0, 1, 2);
        answer(exam, 3, 0);
        // The exit image followed by 确定 in the confirmation dialog ends the practice and hands it
        // in.
        AppRun.click(root(exam), R.id.exam_main_exit_img);
        AppRun.clickText(root(AppRun.dialog()), "确定");
    }

    private static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    @Test
    public void practiceIsScoredByTheStandInAndEarnsPoints() {
        // With the captcha setting on, ending the practice must first pass the 安全验证 check.
        StandIn.set("captcha", "1");
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        ExamMainActivity exam = practice(home, "宪法基础练习");
        assertFalse(MyApplication.isFirstExam()); // the first practice showed the guide image once
        answerAndEnd(exam);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(AppRun.dialog())).contains("安全验证"), 5000)); // getcodes asks for the captcha
        View check = root(AppRun.dialog());
        // The line ending in = ? is split on runs of non-digits, so it must begin with its first
        // number: 3 + 4 = ? gives [3, 4], and 7 is typed.
        String[] sum = AppRun.texts(check).stream().filter(t -> t.endsWith("= ?")).findFirst().get().split("[^0-9]+");
        findEdit(check).setText(String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1])));
        AppRun.clickText(check, "验证");
        PracticeCjActivity result = AppRun.follow(exam, PracticeCjActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(result)).contains("您本次练习所获积分为1"), 5000));
        // The result shows the score 30 with 3 and 1 per question, and the last practicelog row
        // stores 30.0. The epoint count for zhangsan is then polled until it reaches 1.
        assertTrue(AppRun.texts(root(result)).containsAll(List.of("30", "3/题", "1/题")));
        List<Map<String, String>> log = StandIn.rows("practicelog", "zhangsan");
        assertEquals("30.0", log.get(log.size() - 1).get("score"));
        assertTrue(AppRun.waitFor(() -> StandIn.points("zhangsan", "epoint", true) == 1, 5000));
    }

    @Test
    public void practiceIsReviewedWithAnalysisAndAWrongQuestionCollected() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        ExamMainActivity exam = practice(home, "宪法基础练习");
        answerAndEnd(exam);
        PracticeCjActivity result = AppRun.follow(exam, PracticeCjActivity.class);
        // The result screen offers two reviews: first all questions, then only the wrong ones.
        AppRun.click(root(result), R.id.parctice_cj_chakanlianxi);
        ExamMainActivity all = AppRun.follow(result, ExamMainActivity.class);
        View first = row(all.findViewById(R.id.exam_main_viewpager), "(1/5)");
        assertTrue(AppRun.texts(first).containsAll(List.of("您所选的答案为:A", "正确答案为:A", "回答正确")));
        AppRun.click(root(all), R.id.titlebar_return_img);
        AppRun.controller(all).pause().stop().destroy(); // the system ends what finish() closed
        AppRun.click(root(result), R.id.parctice_cj_chakancuoti);
        ExamMainActivity wrong = AppRun.follow(result, ExamMainActivity.class);
        // The wrong list holds 2 of the 5 questions: question 2, answered wrongly, and question 5,
        // left open. Its counter therefore reads (1/2).
        View page = row(wrong.findViewById(R.id.exam_main_viewpager), "(1/2)");
        assertTrue(AppRun.texts(page).containsAll(List.of("全国人民代表大会每届任期（　）年。", "您所选的答案为:B", "正确答案为:C", "回答错误")));
        // Tapping the analysis layout brings up the question's explanation text.
        AppRun.click(page, R.id.exam_main_jiexi_layout);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(page).contains("宪法第六十条：全国人民代表大会每届任期五年。"), 5000));
        AppRun.click(root(wrong), R.id.exam_main_answercard_img); // 收藏
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(wrong)).contains("已收藏"), 5000));
        // The collected entry for question 2 must keep the user's choice and the right answer.
        Map<String, String> kept = StandIn.collected("zhangsan").stream().filter(e -> e.get("questionId").equals("2")).findFirst().get();
        assertEquals("B", kept.get("userselect"));
        assertEquals("C", kept.get("answerNo"));
    }

    @Test
    public void collectedQuestionsAreCountedReviewedAndRemoved() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        // The list object is captured before visiting the collection; at the end the field must
        // still hold that very object.
        List<Boolean> states = AppState.checkStates;
        AppRun.click(root(home), R.id.activity_main_my);
        AppRun.click(root(home), R.id.my_collect_layout);
        CollectListActivity collect = AppRun.follow(home, CollectListActivity.class);
        // Counts per type are shown against 50: two single-choice, no multiple-choice and one
        // true-false question.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(collect)).containsAll(List.of("单选题", "2/50", "多选题", "0/50", "判断题", "1/50")), 5000));
        AppRun.click(root(collect), R.id.collect_danxuan_layout);
        ExamMainActivity review = AppRun.follow(collect, ExamMainActivity.class);
        View page = row(review.findViewById(R.id.exam_main_viewpager), "(1/2)");
        assertTrue(AppRun.texts(page).containsAll(List.of("自然人的民事权利能力始于（　）。", "您所选的答案为:B", "正确答案为:A", "来源：《民法典总则编》")));
        AppRun.click(root(review), R.id.exam_main_answercard_img); // 删除
        // Deleting the shown question leaves one, so the counter turns to (1/1); of the three
        // collected entries, 902 and 903 remain.
        assertTrue(AppRun.waitFor(() -> AppRun.find(root(review), "(1/1)") != null, 5000));
        assertEquals(List.of("902", "903"), StandIn.collected("zhangsan").stream().map(e -> e.get("id")).toList());
        AppRun.click(root(review), R.id.titlebar_return_img);
        AppRun.back(collect);
        // Back on the list, the single-choice count drops to 1/50.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(collect)).contains("1/50"), 5000));
        // The review is reopened and left at once, then the list is closed and fully torn down
        // before checkStates is compared.
        AppRun.click(root(collect), R.id.collect_danxuan_layout);
        AppRun.click(root(AppRun.follow(collect, ExamMainActivity.class)), R.id.titlebar_return_img);
        AppRun.back(collect);
        AppRun.click(root(collect), R.id.titlebar_return_img);
        AppRun.controller(collect).pause().stop().destroy(); // the system ends what finish() closed
        assertSame(states, AppState.checkStates);
    }

    @Test
    public void pastPracticeIsRedone() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        AppRun.click(root(home), R.id.activity_main_my);
        AppRun.click(root(home), R.id.my_test_layout);
        // No practice has been kept yet, so the My tab's practice list shows 暂无内容.
        assertTrue(AppRun.waitFor(() -> AppRun.find(root(home), "暂无内容") != null, 3000));
        PracticeDBMode done = new PracticeDBMode(); // as PracticeCjActivity keeps each practice done
        done.id = "1003";
        done.curseId = 12;
        done.curseName = "民法典总则编";
        done.practiceName = "民法典总则练习";
        done.type = "0";
        // Stamped with the server's time, so the row reads 今天.
        done.time = TimeUtils.formatDate(TimeUtils.getServerTimeMillis());
        save(home, done);
        // Reopening the list reloads it, now with the saved record.
        AppRun.click(root(home), R.id.my_test_layout);
        ViewGroup list = home.findViewById(R.id.take_exam_listview);
        assertTrue(AppRun.texts(row(list, "民法典总则练习")).containsAll(List.of("今天", "所属课程——民法典总则编")));
        AppRun.clickText(list, "民法典总则练习");
        ExamMainActivity again = AppRun.follow(home, ExamMainActivity.class);
        // The redone paper reopens on the first of its 4 questions.
        assertTrue(AppRun.texts(row(again.findViewById(R.id.exam_main_viewpager), "(1/4)")).contains("自然人的民事权利能力始于（　）。"));
    }

    @Test
    public void backKeyDuringPracticeAsksAndKeepsTheScreen() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        ExamMainActivity exam = practice(home, "宪法基础练习");
        answer(exam, 0, 0);
        // A full back press, down then up, must show the end-practice confirmation instead of
        // leaving the screen.
        exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.settle();
        assertTrue(AppRun.dialog().isShowing() && AppRun.texts(root(AppRun.dialog())).contains("是否确认结束练习"));
        assertFalse(exam.isFinishing());
    }

    @Test
    public void practiceSubmittedOnAStaleSessionGoesBackToLogin() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        ExamMainActivity exam = practice(home, "宪法基础练习");
        StandIn.expireSession("zhangsan"); // logged in on another device meanwhile
        // Handing in on the expired session sends the user to the login screen, finishes both the
        // exam and home, and clears the saved user id.
        AppRun.click(root(exam), R.id.exam_main_exit_img);
        AppRun.clickText(root(AppRun.dialog()), "确定");
        AppRun.follow(exam, LoginActivity.class);
        assertTrue(exam.isFinishing() && home.isFinishing());
        assertEquals("", MyApplication.getUserInfo().userid);
    }

    /** Exam tab: the list, loaded; {@code row(list, name)} then finds an exam's row. */
    private static ViewGroup exams(BaseActivity home) {
        AppRun.click(root(home), R.id.activity_main_exam);
        ViewGroup list = home.findViewById(R.id.exam_recyclerview);
        // Waits for the first exam's row so later lookups run on a loaded list.
        row(list, "年度学法用法考试");
        return list;
    }

    private static TextView button(ViewGroup list, String exam) {
        return row(list, exam).findViewById(R.id.exam_item_button);
    }

    @Test
    public void examListShowsStateAttemptsPointsAndIndustries() {
        ViewGroup list = exams(AppRun.home("zhangsan", "abc123"));
        // The counter shows attempts used over attempts allowed: 0 of 2 for a running exam with
        // two industries, and 0 of 1 for an upcoming one that costs 10 points and has its button
        // disabled.
        assertTrue(AppRun.texts(row(list, "安全生产法专题考试")).containsAll(List.of("参加考试次数(0/2)", "安全生产", "交通运输", "开始考试")));
        assertTrue(AppRun.texts(row(list, "宪法知识竞赛")).containsAll(List.of("参加考试次数(0/1)", "所需积分：", "10", "即将开始")));
        assertFalse(button(list, "宪法知识竞赛").isEnabled());
        assertEquals(View.VISIBLE, row(list, "年度学法用法考试").findViewById(R.id.exam_diploma).getVisibility());
        ((RecyclerView) list).scrollToPosition(4);
        // After scrolling to position 4, the ended exam is laid out; its button reads 考试结束 and is
        // disabled.
        assertEquals("考试结束", button(list, "上年度学法用法考试").getText().toString());
        assertFalse(button(list, "上年度学法用法考试").isEnabled());
        // The child order follows the list order here: the running exam comes before the upcoming
        // one, which comes before the ended one.
        int underway = list.indexOfChild(row(list, "年度学法用法考试")), ended = list.indexOfChild(row(list, "上年度学法用法考试"));
        assertTrue(underway < list.indexOfChild(row(list, "宪法知识竞赛")) && list.indexOfChild(row(list, "宪法知识竞赛")) < ended);
    }

    @Test
    public void examWithAnUnknownIndustryCanStillBeStarted() {
        // Exam 32 gets the industry codes 01 and an unknown 99; the known name is still shown, and
        // the exam can still be started.
        StandIn.edit("exams", rows -> rows.stream().filter(e -> e.get("id").equals("32")).findFirst().get().put("industryCodes", "01;99"));
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        ViewGroup list = exams(home);
        assertTrue(AppRun.texts(row(list, "安全生产法专题考试")).containsAll(List.of("安全生产", "开始考试")));
        button(list, "安全生产法专题考试").performClick();
        ExamNotifyActivity notice = AppRun.follow(home, ExamNotifyActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(notice)).contains("安全生产法专题考试"), 5000));
    }

    @Test
    public void examIsTakenTimedWithTheCardScoredAndRetaken() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        button(exams(home), "年度学法用法考试").performClick();
        ExamNotifyActivity notice = AppRun.follow(home, ExamNotifyActivity.class);
        // The notice sums up the paper: 60 minutes, 4 single-choice questions worth 40 points and
        // 3 true-false questions worth 30.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(notice)).containsAll(List.of("年度学法用法考试", "60分钟", "单选题", "4题", "40分", "判断题", "3题", "30分")), 5000));
        AppRun.click(root(notice), R.id.exma_notify_startexam_btn);
        ExamMainActivity exam = AppRun.follow(notice, ExamMainActivity.class);
        // One attempt at exam 31 is counted as soon as the exam screen opens.
        assertEquals(1, StandIn.examsEntered("zhangsan", "31"));
        answer(exam, 0, 0);
        answer(exam, 2, 0, 1, 2);
        // Index 9 is the tenth and last question; with 3 answered, the hand-in dialog reports 10 -
        // 3 = 7 left.
        answer(exam, 9, 1);
        assertTrue(AppRun.texts(root(exam)).stream().anyMatch(t -> t.matches("01:00:00|00:5\\d:\\d\\d"))); // counts down from 60 minutes
        AppRun.click(root(exam), R.id.exam_main_exit_img);
        assertTrue(AppRun.texts(root(AppRun.dialog())).contains("您已经回答了3题，剩余未答题目7道，是否确认交卷"));
        AppRun.clickText(root(AppRun.dialog()), "交卷");
        ExamCjActivity result = AppRun.follow(exam, ExamCjActivity.class);
        // The score of 20.0 is kept as 20 in the last examrecords row, and with one of 3 attempts
        // used, 2 remain.
        assertTrue(AppRun.texts(root(result)).contains("您本次考试成绩为20.0分，还有2次考试机会"));
        List<Map<String, String>> records = StandIn.rows("examrecords", "zhangsan");
        assertEquals("20", records.get(records.size() - 1).get("examScore"));
        AppRun.click(root(result), R.id.exam_cj_button); // 再考一次
        ExamNotifyActivity again = AppRun.follow(result, ExamNotifyActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root(again)).containsAll(List.of("已考次数：", "1", "剩余次数：", "2")), 5000));
    }

    @Test
    public void examHistoryShowsTakenExamsAndTheArchive() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        // Saving ExamDBMode id 31 is what puts 年度学法用法考试 into the taken-exams list.
        ExamDBMode taken = new ExamDBMode(); // as ExamCjActivity keeps each exam taken
        taken.id = 31;
        taken.upDataTime = TimeUtils.getServerTimeMillis();
        save(home, taken);
        AppRun.click(root(home), R.id.activity_main_my);
        AppRun.click(root(home), R.id.my_exam_layout); // 模拟: 参加过的考试
        ViewGroup list = home.findViewById(R.id.take_exam_listview);
        assertTrue(AppRun.texts(row(list, "年度学法用法考试")).contains("参加考试次数(0/3)"));
        // Only the saved exam is listed.
        assertEquals(1, list.getChildCount());
        AppRun.click(root(home), R.id.my_record_layout); // 学习记录: 考试档案
        ViewGroup archive = home.findViewById(R.id.recycler_record);
        // The archive lists last year's exam with its score of 90.
        assertTrue(AppRun.texts(row(archive, "上年度学法用法考试")).contains("90"));
    }

    @Test
    public void examStartIsRefusedWithoutAttemptsOrOutsideItsTime() {
        BaseActivity home = AppRun.home("wangwu", "abc123"); // has used both attempts of 安全生产法专题考试
        ViewGroup list = exams(home);
        assertTrue(AppRun.texts(row(list, "安全生产法专题考试")).containsAll(List.of("参加考试次数(2/2)", "没有次数")));
        assertFalse(button(list, "安全生产法专题考试").isEnabled());
        // Each case gives the exam id, the paper id and the toast expected: exam 32 has no
        // attempts left, and exam 33 has not started.
        for (String[] exam : new String[][]{{"32", "2002", "您的考试次数已用完"}, {"33", "2001", "考试尚未开始"}}) {
            ExamMode chosen = new ExamMode(); // as a notice opened earlier (Course-tab banner) left it
            chosen.id = Integer.parseInt(exam[0]);
            chosen.examPaperId = Integer.parseInt(exam[1]);
            // Set before opening, since the notice is started with only the RandomType and From
            // extras.
            AppState.currentExam = chosen;
            ExamNotifyActivity notice = AppRun.open(ExamNotifyActivity.class, new Intent()
                    .putExtra("RandomType", "0").putExtra("From", "1"));
            AppRun.waitFor(() -> notice.findViewById(R.id.exma_notify_startexam_btn) != null, 5000);
            AppRun.click(root(notice), R.id.exma_notify_startexam_btn);
            // The refusal shows only as a toast, and no next activity may have been started.
            assertTrue(AppRun.waitFor(() -> exam[2].equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(org.robolectric.Shadows.shadowOf(notice).peekNextStartedActivity() == null);
        }
        // wangwu's entries for exam 32 stay at 2, so neither refused start was counted.
        assertEquals(2, StandIn.examsEntered("wangwu", "32"));
    }

    private static void save(android.app.Activity a, Object row) {
        // Any exception from the database write is rethrown as an AssertionError, so a failed save
        // fails the test at this step.
        try {
            x.getDb(((MyApplication) a.getApplicationContext()).getDaoConfig()).saveOrUpdate(row);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static EditText findEdit(View v) {
        // Depth-first search in child order; returns the first EditText found, or null if the tree
        // has none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
