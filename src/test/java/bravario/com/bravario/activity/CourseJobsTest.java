/*
 * Covers the Course tab: the course list and its type switch, loading more courses, the exam
 * countdown, the search screen with its history, and the course page's tabs and timer. setUp logs
 * in as zhangsan and waits for AppState's domainCode parameter. courseTab() then opens the tab and
 * waits for the first course. Activities started from a screen are picked up with AppRun.follow,
 * and results between activities are passed by hand through Robolectric shadows.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import app.state.AppState;
import app.util.SearchHistory;
import standin.StandIn;
import testsupport.AppRun;

/** Jobs 10-12: the course list on the Course tab, the course search, the course page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CourseJobsTest {

    /**
     * Home screen and its decor view, which every test shares after setUp.
     */
    private BaseActivity home;
    private View root;

    @Before
    public void setUp() {
        AppRun.server();
        home = AppRun.home("zhangsan", "abc123");
        root = home.getWindow().getDecorView();
        // The wait's result is not asserted, so a missing domainCode shows up only in later
        // checks.
        AppRun.waitFor(() -> AppState.params.get("domainCode") != null, 3000);
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    private void courseTab() {
        AppRun.click(root, R.id.activity_main_course);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("中华人民共和国宪法"), 2000));
        AppRun.settle();
    }

    @Test
    public void courseListSwitchesTypeAndOpensACourse() {
        courseTab();
        // The default type lists 民法典总则编 with the counts 0/6 and 0/2, but not 安全生产法, which belongs
        // to the other type.
        assertTrue(AppRun.texts(root).containsAll(java.util.Arrays.asList("正在考试", "民法典总则编", "0/6", "0/2")));
        assertFalse(AppRun.texts(root).contains("安全生产法"));
        ((ViewGroup) root.findViewById(R.id.searsh_radiogroup)).getChildAt(1).performClick();
        // The radio group's second child switches type. Afterwards 安全生产法 appears and 民法典总则编 is
        // gone.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("安全生产法"), 2000));
        assertFalse(AppRun.texts(root).contains("民法典总则编"));
        AppRun.clickText(root, "行政处罚法解读");
        CurseListActivity course = AppRun.follow(home, CurseListActivity.class);
        View page = course.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(page).contains("行政处罚的种类"), 2000));

        // a course studied before opens at the courseware read last, and goes back to its course page
        AppRun.clickText(page, "行政处罚的种类");
        CurseDetailsActivity read = AppRun.follow(course, CurseDetailsActivity.class);
        assertTrue(AppRun.waitFor(() -> String.join("", AppRun.texts(read.getWindow().getDecorView())).contains("没收违法所得"), 2000));
        AppRun.click(read.getWindow().getDecorView(), R.id.titlebar_return_img);
        // Robolectric does not hand a finished activity's result back. So the detail page is
        // paused, and its result code and intent are passed to the course page by hand.
        AppRun.controller(read).pause();
        shadowOf(course).receiveResult(read.getIntent(), shadowOf(read).getResultCode(), shadowOf(read).getResultIntent());
        AppRun.click(page, R.id.titlebar_return_img);
        // Leaving the course page asks for confirmation. positiveButton accepts it, and the page
        // must then be finishing.
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.positiveButton);
        AppRun.settle();
        assertTrue(course.isFinishing());
        AppRun.back(home);
        // Back on the Course tab, the studied course now reads 1/1.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("1/1"), 2000));
        AppRun.clickText(root, "行政处罚法解读");
        // A second open of the same course goes straight to the courseware read last. Its return
        // button leads to the course page, not home.
        CurseDetailsActivity resumed = AppRun.follow(home, CurseDetailsActivity.class);
        assertTrue(AppRun.waitFor(() -> String.join("", AppRun.texts(resumed.getWindow().getDecorView())).contains("没收违法所得"), 2000));
        AppRun.click(resumed.getWindow().getDecorView(), R.id.titlebar_return_img);
        CurseListActivity coursePage = AppRun.follow(resumed, CurseListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(coursePage.getWindow().getDecorView()).contains("1/1"), 2000));
    }

    @Test
    public void moreCoursesShowTenMoreAtTheEndOfTheList() {
        StandIn.edit("courses", rows -> {
            for (int i = 1; i <= 9; i++) {
                // i % 2 copies row 1 for odd i and row 0 for even i. This gives courses 901 to
                // 909, named 补充课程1 to 补充课程9.
                Map<String, String> c = new LinkedHashMap<>(rows.get(i % 2)); // two industries, then one, by turns
                c.put("courseId", "90" + i);
                c.put("courseName", "补充课程" + i);
                rows.add(c);
            }
        });
        courseTab();
        RecyclerView list = root.findViewById(R.id.curse_recycleview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The first load reaches 补充课程8 but stops before 补充课程9. The rest comes only once the list
        // reports an idle scroll at its end.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("补充课程8"), 100));
        assertFalse(AppRun.texts(root).contains("补充课程9"));
        // scrollToPosition reports no change of scroll state from idle, so the idle state is sent
        // to the list directly.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("补充课程9"), 100));
        View row = AppRun.find(list, "补充课程9");
        // Walks up from the matched text view until its parent is the RecyclerView, which leaves
        // the whole row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // 补充课程9 was copied from row 1 (9 % 2 == 1), so its industry 生态环境 must show.
        assertTrue(AppRun.texts(row).contains("生态环境"));
        assertFalse(AppRun.texts(row).contains("交通运输")); // a recycled row hides the slots this course doesn't fill
    }

    @Test
    public void anExamWithinFourDaysCountsDown() {
        StandIn.edit("exams", rows -> {
            // Only exam 33 is kept, so the countdown and the preview belong to it alone.
            rows.removeIf(e -> !e.get("id").equals("33"));
            // starts in 47½ hours: no reply's delay takes the countdown over an hour's edge
            rows.get(0).put("examBeginTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 171_000_000L));
        });
        courseTab();
        assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.curse_time_layout).getVisibility() == View.VISIBLE, 1000));
        // 171,000,000 ms is 47.5 hours, so the two hour views read 4 and 7.
        assertEquals("4", AppRun.texts(root.findViewById(R.id.curse_time_hourleft)).get(0));
        assertEquals("7", AppRun.texts(root.findViewById(R.id.curse_time_hourright)).get(0));
        // The exam's name stays hidden until yugao_title_rl is clicked.
        assertFalse(AppRun.texts(root).contains("宪法知识竞赛"));
        AppRun.click(root, R.id.yugao_title_rl);
        assertTrue(AppRun.texts(root).contains("宪法知识竞赛"));
    }

    @Test
    public void searchKeepsAndClearsHistory() {
        courseTab();
        AppRun.click(root, R.id.searsh_layout);
        SearshActivity search = AppRun.follow(home, SearshActivity.class);
        View screen = search.getWindow().getDecorView();
        AppRun.settle();
        EditText field = screen.findViewById(R.id.searsh_edittext);
        // Makes the field the activity's current focus under Robolectric before the text and the
        // Enter key reach it.
        shadowOf(search).setCurrentFocus(field);
        field.setText("行政");
        // Typing alone lists matching course names. Enter then runs the search and shows the
        // result count.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("行政处罚法解读"), 100));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("共搜索到1个结果"), 100));
        search.finish();

        AppRun.click(root, R.id.searsh_layout);
        SearshActivity again = AppRun.follow(home, SearshActivity.class);
        View screen2 = again.getWindow().getDecorView();
        AppRun.settle();
        // The reopened screen shows the keyword saved by the previous search, and clicking it
        // reruns that search.
        assertTrue(AppRun.texts(screen2).contains("历史搜索"));
        AppRun.clickText(screen2, "行政");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen2).contains("共搜索到1个结果"), 100));
        AppRun.click(screen2, R.id.history_cancle_view);
        assertFalse(AppRun.texts(screen2).contains("历史搜索"));
        // Clearing is checked in SearchHistory's storage as well as on screen.
        assertTrue(new SearchHistory(again).getRecentKeywords().isEmpty());
        // an other-type course, which the Course tab has not listed yet
        AppRun.clickText(screen2, "行政处罚法解读");
        CurseListActivity course = AppRun.follow(again, CurseListActivity.class);
        View page = course.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(page).contains("行政处罚的种类"), 2000));
        AppRun.click(page, R.id.titlebar_return_img);
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.positiveButton);
        AppRun.settle();
        assertTrue(course.isFinishing());
    }

    @Test
    public void coursePageShowsWaresDetailsNotesPracticeAndTheTimer() {
        courseTab();
        AppRun.clickText(root, "中华人民共和国宪法");
        CurseListActivity course = AppRun.follow(home, CurseListActivity.class);
        View page = course.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(page).contains("宪法学习资源"), 2000));
        assertTrue(AppRun.texts(page).containsAll(java.util.Arrays.asList("0/6", "安全生产;交通运输", "学习宪法的基本原则、公民的基本权利和义务以及国家机构。")));
        // The timer is the page's first text. It starts as 00:00:0 plus one digit, and the last
        // check requires it to have changed.
        String started = AppRun.texts(page).get(0);
        assertTrue(started.matches("00:00:0\\d"));
        ViewPager pager = page.findViewById(R.id.vp_view);
        // Pager item 2 shows a note, and item 3 the practice sets together with 随机.
        pager.setCurrentItem(2);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(page).contains("宪法是国家的根本法。"), 2000));
        pager.setCurrentItem(3);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(page).containsAll(java.util.Arrays.asList("宪法基础练习", "宪法随机练习", "随机")), 2000));
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(page).get(0).equals(started), 2000));
    }
}
