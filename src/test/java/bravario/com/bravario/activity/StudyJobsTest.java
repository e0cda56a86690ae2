/*
 * Robolectric tests of course study: reporting study time, with a sum captcha when StandIn's
 * captcha flag is "1", earning study points, writing and deleting notes on a courseware, listing
 * notes per course on the My tab, and resuming a studied course. The tests run on a tall
 * w400dp-h1400dp screen. setUp logs zhangsan in and waits up to 3 s for AppState.params to hold
 * domainCode. The helpers open the constitution course page, confirm dialogs, answer the captcha
 * and filter StandIn's request log for commitStudy.do calls. Each helper that clicks settles
 * pending work so the assertions that follow see its effects.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import app.state.AppState;
import standin.StandIn;
import testsupport.AppRun;

/** Jobs 17-19 and 27: study time and points (with the captcha), notes on a courseware, my notes, courses studied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class StudyJobsTest {

    /**
     * Home activity and its decor view, set once in setUp and never reassigned in this class.
     */
    private BaseActivity home;
    private View root;

    @Before
    public void setUp() {
        AppRun.server();
        home = AppRun.home("zhangsan", "abc123");
        root = home.getWindow().getDecorView();
        // The waitFor result is not asserted here, so a missing domainCode surfaces only through
        // the tests' own assertions.
        AppRun.waitFor(() -> AppState.params.get("domainCode") != null, 3000);
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    /**
     * Goes from the course tab to the 中华人民共和国宪法 course and returns its CurseListActivity once
     * 宪法学习资源 shows; neither 2 s wait is asserted.
     */
    private CurseListActivity coursePage() {
        AppRun.click(root, R.id.activity_main_course);
        AppRun.waitFor(() -> AppRun.texts(root).contains("中华人民共和国宪法"), 2000);
        AppRun.clickText(root, "中华人民共和国宪法");
        CurseListActivity course = AppRun.follow(home, CurseListActivity.class);
        AppRun.waitFor(() -> AppRun.texts(course.getWindow().getDecorView()).contains("宪法学习资源"), 2000);
        return course;
    }

    /**
     * Presses the dialog's positiveButton, then settles, so requests, toasts or further dialogs
     * caused by the confirmation exist before the caller continues.
     */
    private static void confirm(Dialog dialog) {
        AppRun.click(dialog.getWindow().getDecorView(), R.id.positiveButton);
        AppRun.settle();
    }

    /**
     * Depth-first search for the first EditText under v, in child order: v itself if it is one,
     * null if none is found. For example, content holding a TextView and then a LinearLayout with
     * an EditText yields that EditText once the second child is searched.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // The instanceof check in the loop condition keeps non-group views from reaching the cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the captcha stand-in's sum, rightly or not. */
    private static void captcha(boolean right) {
        AlertDialog captcha = (AlertDialog) AppRun.dialog();
        // The dialog's second text is the question, for example "3 + 4 = ?"; removing " = ?" and
        // splitting on " + " gives ["3", "4"].
        String[] sum = AppRun.texts(captcha.getWindow().getDecorView()).get(1).replace(" = ?", "").split(" \\+ ");
        // A right answer enters the sum (7 in that example), a wrong one the sum plus 1 (8), so
        // the wrong answer never matches.
        field(captcha.getWindow().getDecorView()).setText(String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]) + (right ? 0 : 1)));
        // android.R.id.button1 is the AlertDialog's positive button.
        AppRun.click(captcha.getWindow().getDecorView(), android.R.id.button1);
        AppRun.settle();
    }

    /**
     * Requests whose text contains commitStudy.do, in StandIn's order; each call builds a new
     * list.
     */
    private static List<String> commits() {
        return StandIn.requests().stream().filter(r -> r.contains("commitStudy.do")).collect(Collectors.toList());
    }

    @Test
    public void studyTimeIsReportedThroughTheCaptchaOnPracticeAndOnLeaving() {
        // With the captcha on, each study report below must pass it.
        StandIn.set("captcha", "1");
        CurseListActivity course = coursePage();
        View page = course.getWindow().getDecorView();
        ((ViewPager) page.findViewById(R.id.vp_view)).setCurrentItem(3);
        AppRun.settle();
        AppRun.clickText(page, "宪法基础练习");
        confirm(AppRun.dialog());
        captcha(true);
        // Practice starts ExamMainActivity only after the confirmation and a correct captcha
        // answer.
        assertEquals(ExamMainActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());

        AppRun.click(page, R.id.titlebar_return_img);
        confirm(AppRun.dialog());
        // A wrong answer shows the failure toast and keeps the page open; the retry with the right
        // answer lets it finish.
        captcha(false);
        assertEquals("验证失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(course.isFinishing());
        AppRun.click(page, R.id.titlebar_return_img);
        confirm(AppRun.dialog());
        captcha(true);
        assertTrue(course.isFinishing());
        // Three captcha attempts were made: practice, a failed leave and a successful leave. Only
        // two rows and two commitStudy.do requests exist, so the failed attempt recorded nothing.
        assertEquals(2, StandIn.rows("studylog", "zhangsan").size());
        assertEquals(2, commits().size());
        // Every commit must end with a non-empty word-character validate token followed by type=2.
        assertTrue(commits().stream().allMatch(r -> r.matches(".*&validate=\\w+&type=2")));
    }

    @Test
    public void aMinuteOfStudyEarnsPointsAndAStaleSessionGoesBackToLogin() {
        // the course page as a courseware opened from the course list hands it on, with the study time so far
        AppRun.click(root, R.id.activity_main_course);
        AppRun.waitFor(() -> AppRun.texts(root).contains("民法典总则编"), 2000);
        // Built by hand with courseId 12, the course name and a Time of 90; the same intent is
        // reused below for the stale session.
        Intent intent = new Intent(home, CurseListActivity.class).putExtra("courseId", 12).putExtra("courseName", "民法典总则编").putExtra("Time", 90);
        CurseListActivity course = AppRun.open(CurseListActivity.class, intent);
        AppRun.waitFor(() -> AppRun.texts(course.getWindow().getDecorView()).contains("民事主体"), 2000);
        AppRun.click(course.getWindow().getDecorView(), R.id.titlebar_return_img);
        confirm(AppRun.dialog());
        assertTrue(course.isFinishing());
        // Leaving this page is expected to leave 2 in zhangsan's spoint tally, read with true.
        assertEquals(2, StandIn.points("zhangsan", "spoint", true));

        // With the session expired, the same leave-and-confirm path must show the other-device
        // toast, start LoginActivity and finish both the page and home.
        StandIn.expireSession("zhangsan");
        CurseListActivity stale = AppRun.open(CurseListActivity.class, intent);
        AppRun.waitFor(() -> AppRun.texts(stale.getWindow().getDecorView()).contains("民事主体"), 2000);
        AppRun.click(stale.getWindow().getDecorView(), R.id.titlebar_return_img);
        confirm(AppRun.dialog());
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(stale.isFinishing());
    }

    @Test
    public void writeListAndDeleteNotesOnACourseware() {
        CurseListActivity course = coursePage();
        AppRun.clickText(course.getWindow().getDecorView(), "宪法总则");
        CurseDetailsActivity details = AppRun.follow(course, CurseDetailsActivity.class);
        View screen = details.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(screen).contains("1/1"), 2000);
        // titlebar_right_img2 opens the note dialog; the text goes into its first EditText, and
        // the saved note must belong to courseware 101.
        AppRun.click(screen, R.id.titlebar_right_img2);
        AlertDialog note = (AlertDialog) AppRun.dialog();
        field(note.getWindow().getDecorView()).setText("人民代表大会制度是根本政治制度");
        AppRun.click(note.getWindow().getDecorView(), android.R.id.button1);
        AppRun.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.notes("zhangsan").stream().anyMatch(n -> n.get("courseWareId").equals("101") && n.get("noteContent").equals("人民代表大会制度是根本政治制度")));

        AppRun.click(screen, R.id.titlebar_right_img);
        AppRun.click(screen, R.id.button_content);
        // The notes appear in a popup window; clicking its dialog item and settling fills the list
        // with the courseware title, the new note and an existing note.
        View popup = AppRun.popup();
        AppRun.click(popup, R.id.dialog);
        AppRun.settle();
        List<String> notes = AppRun.texts(popup);
        assertTrue(notes.containsAll(java.util.Arrays.asList("宪法总则", "人民代表大会制度是根本政治制度", "宪法是国家的根本法。")));
        AppRun.clickText(popup, "删除");
        AppRun.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.texts(popup).contains("人民代表大会制度是根本政治制度"));
        // Deleting removes the new note from the popup and leaves 2 notes in StandIn for zhangsan.
        assertEquals(2, StandIn.notes("zhangsan").size());
    }

    @Test
    public void myNotesByCourseAndDeletingACoursesNotes() {
        AppRun.click(root, R.id.activity_main_my);
        AppRun.click(root, R.id.my_note_layout);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).containsAll(java.util.Arrays.asList("民法典总则编", "中华人民共和国宪法", "宪法是国家的根本法。")), 2000));
        AppRun.clickText(root, "中华人民共和国宪法");
        NoteDetailActivity detail = AppRun.follow(home, NoteDetailActivity.class);
        AppRun.settle();
        assertTrue(AppRun.texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("中华人民共和国宪法", "宪法总则", "宪法是国家的根本法。")));
        detail.finish();

        // Walks up from the course title to the first ancestor that contains my_note_delete, which
        // is that course's row, so the right course's delete button is clicked.
        View row = AppRun.find(root, "中华人民共和国宪法");
        while (row.findViewById(R.id.my_note_delete) == null) {
            row = (View) row.getParent();
        }
        AppRun.click(row, R.id.my_note_delete);
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("确认删除该课程下的所有笔记吗?"));
        confirm(AppRun.dialog());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.texts(root).contains("中华人民共和国宪法"));
        assertEquals(1, StandIn.notes("zhangsan").size());
        // After confirming, the constitution course is gone from the list and the one remaining
        // note belongs to course 12.
        assertEquals("12", StandIn.notes("zhangsan").get(0).get("courseId"));
    }

    @Test
    public void continueACourseStudiedFromMyTab() {
        CurseListActivity course = coursePage();
        AppRun.clickText(course.getWindow().getDecorView(), "宪法总则");
        CurseDetailsActivity studied = AppRun.follow(course, CurseDetailsActivity.class);
        AppRun.waitFor(() -> AppRun.texts(studied.getWindow().getDecorView()).contains("1/1"), 2000);
        // Both pages are finished and the test goes back to home, whose My tab then lists the
        // courseware with its course and 100%.
        studied.finish();
        course.finish();
        AppRun.back(home);

        AppRun.click(root, R.id.activity_main_my);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).containsAll(java.util.Arrays.asList("宪法总则", "所属课程--中华人民共和国宪法", "100%")), 2000));
        AppRun.clickText(root, "宪法总则");
        CurseDetailsActivity again = AppRun.follow(home, CurseDetailsActivity.class);
        View screen = again.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("1/1"), 2000));
        // The captcha is turned on only for the resumed visit; after leaving through it, exactly
        // one studylog row exists for zhangsan.
        StandIn.set("captcha", "1");
        AppRun.click(screen, R.id.titlebar_return_img);
        confirm(AppRun.dialog());
        captcha(true);
        assertTrue(again.isFinishing());
        assertEquals(1, StandIn.rows("studylog", "zhangsan").size());
    }
}
