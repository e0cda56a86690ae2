/*
 * Opens screens that no button in the app leads to. Each one is started straight from an intent
 * built with the extras its code reads, after a login so a user session exists. open() sets each
 * intent's component from the home activity. Each test then polls the screen's text until its
 * loads have come back.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.state.AppState;
import bravario.com.bravario.wangkai.bean.CommitExamBean;
import bravario.com.bravario.wangkai.bean.Data;
import testsupport.AppRun;

/** The screens nothing in the app opens (jobs 37-39): each from an intent with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class NoEntryScreensJobTest {

    private BaseActivity home;

    @Before
    public void setUp() {
        // There is no settle after login; each test waits on the screen it opens instead.
        AppRun.server();
        home = AppRun.home("zhangsan", "abc123");
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass fills in the component from home's context, so callers pass only the extras.
        return AppRun.open(screen, extras.setClass(home, screen));
    }

    @Test
    public void questionAnalysesOfAnExam() {
        AppState.keyword = "1,2"; // the questions of the paper, as loading a paper sets them
        List<Data> results = new ArrayList<>(List.of(new Data("A", "1", 1, "A"), new Data("C", "2", 0, "B")));
        CommitExamBean bean = new CommitExamBean(2, 200, results, true, "提交成功");
        // The bean travels under the extra key "bean"; the screen reads the questions named by
        // AppState.keyword.
        VIewAnalysisActivity screen = open(VIewAnalysisActivity.class, new Intent().putExtra("bean", bean));
        View root = screen.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("1. 我国的根本大法是（　）。"), 5000));
        assertTrue(AppRun.texts(root).containsAll(List.of("您所选的答案为:A", "正确答案为:A", "回答正确")));
        // Question 1 is shown first, answered and correct; ll_end moves to question 2, answered B
        // against the right answer C.
        AppRun.click(root, R.id.ll_end);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).containsAll(List.of("您所选的答案为:B", "正确答案为:C", "回答错误")), 5000));
        AppRun.click(root, R.id.ll_card);
        GridView card = AppRun.dialog().findViewById(R.id.answercard_gridview);
        // The answer card has one cell per question, 2 here. The ticked cell is the question on
        // screen, index 1 after moving on.
        assertEquals(2, card.getAdapter().getCount());
        assertTrue(AppRun.waitFor(() -> card.getChildCount() == 2, 0));
        assertTrue("the question shown is ticked", ((CheckBox) card.getChildAt(1).findViewById(R.id.answercard_item_checkbox)).isChecked());
        assertFalse(((CheckBox) card.getChildAt(0).findViewById(R.id.answercard_item_checkbox)).isChecked());
    }

    @Test
    public void monthlyAttendanceByYear() {
        // the course list is where the app keeps the ids of the courses whose practices count
        open(LearnCurseListActivity.class, new Intent().putExtra("mCurseType", "12").putExtra("mCurseName", "基础课程"));
        // settle lets the course list load and record its courses before the attendance screen
        // reads them.
        AppRun.settle();
        MonthlyAttendanceActivity screen = open(MonthlyAttendanceActivity.class, new Intent());
        View root = screen.getWindow().getDecorView();
        RecyclerView months = root.findViewById(R.id.monthly_attendance_lsit_monthly);
        // Calendar.MONTH counts from 0, so +1 gives the month number: in March, MONTH is 2 and
        // month is 3.
        int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String practised = "练习次数：1    已考勤"; // the practice zhangsan handed in today (practicelog.tsv)
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains(year + "年") && months.getAdapter() != null, 5000));
        // Position 0 is the refresh header, so with the months in order a month's number is also
        // its position: March sits at position 3.
        months.scrollToPosition(month); // this month of the first course, below the refresh header
        assertTrue(AppRun.waitFor(() -> AppRun.texts(months).containsAll(List.of("" + month, practised)), 5000));
        // The left arrow moves to the previous year, where the same month is listed but shows no
        // practice.
        AppRun.click(root, R.id.monthly_attendance_lsit_year_left);
        months.scrollToPosition(month);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains((year - 1) + "年") && AppRun.texts(months).contains("" + month)
                && !AppRun.texts(months).contains(practised), 5000));
    }

    @Test
    public void courseCategoryListWithExamTicker() {
        LearnCurseListActivity screen = open(LearnCurseListActivity.class, new Intent().putExtra("mCurseType", "12").putExtra("mCurseName", "基础课程"));
        View root = screen.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).containsAll(List.of("基础课程", "年度学法用法考试 正在考试", "中华人民共和国宪法", "民法典总则编")), 5000));
        ((EditText) root.findViewById(R.id.searsh_edittext)).setText("民法");
        // Typing 民法 filters the list by name: the 宪法 course drops out while 民法典总则编 stays.
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(root).contains("中华人民共和国宪法"), 5000));
        assertTrue(AppRun.texts(root).contains("民法典总则编"));
        // Clicking the rolling exam ticker must lead to ExamNotifyActivity.
        AppRun.click(root, R.id.textview_auto_roll);
        AppRun.follow(screen, ExamNotifyActivity.class);
    }
}
