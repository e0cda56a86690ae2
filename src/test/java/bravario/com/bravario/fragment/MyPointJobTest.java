/*
 * Robolectric tests of the points screens, reached from the My tab and from the points badge on
 * home: today's and total points, the per-category breakdown, the ranking and the rules text.
 * Expected figures come from StandIn.points for zhangsan, so the assertions compare against what
 * StandIn holds rather than fixed numbers. Each wait allows up to 5 s for a screen's data to
 * appear, and the tall w480dp-h1600dp screen lets more rows lay out.
 */
package bravario.com.bravario.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.mivetia.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bravario.com.bravario.activity.BaseActivity;
import bravario.com.bravario.activity.MyPointActivity;
import bravario.com.bravario.activity.PointRankActivity;
import bravario.com.bravario.activity.PointRuleActivity;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MyPointJobTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    @Test
    public void myPointsRulesAndRanking() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        AppRun.click(home.getWindow().getDecorView(), R.id.activity_main_my);
        View root = home.getWindow().getDecorView();
        AppRun.click(root, R.id.my_point_layout);
        // The figure read with null and true must follow 今日积分：, and the one-argument total must
        // appear before a line break and 积分.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("今日积分：" + StandIn.points("zhangsan", null, true)), 5000));
        assertTrue(AppRun.texts(root).contains(StandIn.points("zhangsan") + "\n积分"));
        ((RadioGroup) root.findViewById(R.id.point_radiogroup)).getChildAt(1).performClick();
        ExpandableListView details = root.findViewById(R.id.details_rl);
        assertTrue(AppRun.waitFor(() -> details.getCount() == 5, 5000));
        details.expandGroup(2);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(details).containsAll(List.of("学习课程积分", "" + StandIn.points("zhangsan", "spoint", false))), 5000));

        // titlebar_right_img2 opens PointRankActivity, whose list must show 第1名 and both users'
        // names.
        AppRun.click(root, R.id.titlebar_right_img2);
        PointRankActivity rank = AppRun.follow(home, PointRankActivity.class);
        View rankRoot = rank.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rankRoot).containsAll(List.of("第1名", "张三", "李四")), 5000));

        // Here the rules text is looked for in root, while in pointsFromTheBadge the same button's
        // click is followed to PointRuleActivity.
        AppRun.click(root, R.id.titlebar_right_img);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("登录赚积分：用户每次登陆系统得2积分，每日上限为2分"), 5000));
    }

    @Test
    public void pointsFromTheBadge() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        AppRun.click(home.getWindow().getDecorView(), R.id.message_point_tv);
        MyPointActivity points = AppRun.follow(home, MyPointActivity.class);
        View root = points.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("今日积分：" + StandIn.points("zhangsan", null, true)), 5000));
        AppRun.click(root, R.id.titlebar_right_img);
        PointRuleActivity rules = AppRun.follow(points, PointRuleActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rules.getWindow().getDecorView()).contains("登录赚积分：用户每次登录系统得2积分，每日上限为2分"), 5000));
    }
}
