/*
 * Drives the pad account screens: the forgotten-password form reached from login, the home notice
 * list, the account page with its edit-info and change-password rows, the platform introduction
 * and logout. Most tests sign in through AppRun.padHome and then work inside the right-hand
 * fragment container, which openAccountRow and shown reach by id while waiting for each page to
 * appear. The home field is shared by a test and these helpers, and openAccountRow signs in only
 * if the test has not. Server effects are checked through StandIn: stored user fields, points,
 * sent mail and the request log.
 */
package com.mivetia.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.module.welcome.AnLiDetailActivity;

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
public class PadAccountJobsTest {

    /**
     * JUnit makes a new instance for each test, so this starts null and is set either by the test
     * or by openAccountRow.
     */
    private PadShouyeActivity home;

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    @Test
    public void forgottenPasswordIsMailed() {
        LoginActivity login = AppRun.open(LoginActivity.class, null);
        assertFalse(AppRun.texts(login.getWindow().getDecorView()).contains("试用账号登录")); // the pad's form alone
        AppRun.click(login.getWindow().getDecorView(), R.id.forget_password_btn);
        ForgetPwdActivity forget = AppRun.follow(login, ForgetPwdActivity.class);
        AppRun.pause(150);
        AppRun.click(forget.getWindow().getDecorView(), R.id.forgetpwd_btn);
        // The empty-name check needs no request, so its toast is read at once; the two later cases
        // wait up to 3000 ms for the server's answer.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        AppRun.pause(150);
        ((EditText) forget.findViewById(R.id.forgetpwd_et)).setText("nobody");
        AppRun.click(forget.getWindow().getDecorView(), R.id.forgetpwd_btn);
        assertTrue(AppRun.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 3000));
        AppRun.pause(150);
        ((EditText) forget.findViewById(R.id.forgetpwd_et)).setText("zhangsan");
        AppRun.click(forget.getWindow().getDecorView(), R.id.forgetpwd_btn);
        assertTrue(AppRun.waitFor(() -> "密码已发送至邮箱，请登录邮箱查看发送的新密码".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The new password goes to the account's stored mail address, and the value
        // StandIn.lastCode reports equals the password now stored, so the reset replaced the old
        // one.
        assertEquals("zhangsan@example.com", StandIn.outbox().get(0).get("to"));
        assertEquals(StandIn.lastCode(), StandIn.user("zhangsan").get("password"));
    }

    @Test
    public void homeListsCurrentNoticesAndOpensOne() {
        home = AppRun.padHome("zhangsan", "abc123");
        ListView list = home.findViewById(R.id.exam_my_xListview);
        // The adapter is set only once the notices arrive, so its presence marks the end of
        // loading.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null, 3000));
        List<String> texts = AppRun.texts(list);
        // newest start first; the three domain levels of zhangsan's unit
        assertEquals("学法平台维护公告", texts.get(0));
        assertTrue(texts.indexOf("全市普法考试安排") < texts.indexOf("关于开展年度学法用法考试的通知"));
        // Position 3 holds the notice whose detail is checked below; performItemClick is passed
        // the list itself as the clicked view.
        list.performItemClick(list, 3, 0);
        TextView title = shown(R.id.notice_detail_title_tv);
        assertTrue(AppRun.waitFor(() -> title.length() > 0, 3000));
        assertEquals("关于开展年度学法用法考试的通知", title.getText().toString().trim());
        assertTrue(((TextView) shown(R.id.notice_detail_content_tv)).getText().toString().contains("年度学法用法考试已经开始"));
        // The title bar's left image returns the container to the notice list, checked by finding
        // the list again.
        AppRun.click(home.getWindow().getDecorView(), R.id.titlebar_ui_left_img);
        assertTrue(shown(R.id.exam_my_xListview) != null);
    }

    @Test
    public void removedNoticeOpensAnEmptyDetail() {
        home = AppRun.padHome("zhangsan", "abc123");
        ListView list = home.findViewById(R.id.exam_my_xListview);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null, 3000));
        // The notice is deleted after the list is shown, so the detail lookup finds nothing; the
        // app must stay open and show an empty title.
        StandIn.edit("notices", rows -> rows.removeIf(n -> n.get("noticeId").equals("1")));
        AppRun.clickText(list, "关于开展年度学法用法考试的通知");
        TextView title = shown(R.id.notice_detail_title_tv);
        assertTrue(AppRun.settle());
        // The missing notice must not finish the home activity.
        assertFalse(home.isFinishing());
        assertEquals("", title.getText().toString().trim());
        AppRun.click(home.getWindow().getDecorView(), R.id.titlebar_ui_left_img);
        assertTrue(shown(R.id.exam_my_xListview) != null);
    }

    @Test
    public void accountPageShowsTheProfile() {
        home = AppRun.padHome("zhangsan", "abc123");
        AppRun.click(home.getWindow().getDecorView(), R.id.pad_shouye_zhanghuguanli_layout);
        TextView name = shown(R.id.guanli_name);
        assertTrue(AppRun.waitFor(() -> name.length() > 0, 3000));
        // After the name loads, every listed profile value of the test account must appear
        // somewhere on the page.
        assertTrue(AppRun.texts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "张三", "zhangsan", "男", "朝阳区", "zhangsan@example.com", "北京市朝阳区示例路1号", "朝阳区司法局", "处级")));
    }

    @Test
    public void editedInfoIsStoredAndEarnsInfoPoints() {
        openAccountRow(R.id.xiugaixinxi_layout);
        EditText name = shown(R.id.xiugaixinxi_name);
        assertEquals("张三", name.getText().toString());
        name.setText("张三丰");
        ((EditText) shown(R.id.xiugaixinxi_address)).setText("北京市海淀区示例路2号");
        // Choosing the other sex option is what stores userSex as "0", as checked below.
        AppRun.click(home.getWindow().getDecorView(), R.id.xinxixiugai_nv_radio);
        AppRun.click(home.getWindow().getDecorView(), R.id.xiugaixinxi_btn);
        TextView header = home.findViewById(R.id.pad_shouye_name_tv);
        // The home header shows the new name once the save returns, so the wait keys on it and the
        // toast is then read directly.
        assertTrue(AppRun.waitFor(() -> header.getText().toString().equals("张三丰"), 3000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("北京市海淀区示例路2号", StandIn.user("zhangsan").get("userAddress"));
        assertEquals("0", StandIn.user("zhangsan").get("userSex"));
        // Points are polled on their own rather than assumed present as soon as the header
        // changes.
        assertTrue(AppRun.waitFor(() -> StandIn.points("zhangsan", "ipoint", true) == 5, 3000));
    }

    @Test
    public void infoChecksShowTheirMessages() {
        openAccountRow(R.id.xiugaixinxi_layout);
        // the checks run from the name down: each case adds a fault above the last one
        Object[][] cases = {
                {R.id.xiugaixinxi_shenfenzhenghao, "110105194912310028", "请输入正确的身份证号"},
                {R.id.xiugaixinxi_phone, "12345", "手机号格式不正确"},
                {R.id.xiugaixinxi_email, "zhangsan@", "邮箱格式不正确"},
                {R.id.xiugaixinxi_email, "", "邮箱不能为空"},
                {R.id.xiugaixinxi_name, "张", "姓名长度应在2-20之间"}};
        for (Object[] c : cases) {
            ((EditText) shown((Integer) c[0])).setText((String) c[1]);
            AppRun.click(home.getWindow().getDecorView(), R.id.xiugaixinxi_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No case saved, so the stored name is still the original.
        assertEquals("张三", StandIn.user("zhangsan").get("userName"));
    }

    @Test
    public void passwordChangeChecksThenSaves() {
        openAccountRow(R.id.xiugaimima_layout);
        // Each row is old, new and confirm password plus the expected toast: a wrong old password,
        // a mismatched confirmation, letters only, then a valid change.
        String[][] cases = {
                {"abc12", "abc456", "abc456", "旧密码不正确"},
                {"abc123", "abc456", "abc457", "两次新密码输入不一致"},
                {"abc123", "abcdef", "abcdef", "新密码应由6-12位数字和字母组成"},
                {"abc123", "abc456", "abc456", "密码修改成功"}};
        for (String[] c : cases) {
            ((EditText) shown(R.id.xiugaimima_yuanmima_et)).setText(c[0]);
            ((EditText) shown(R.id.xiugaimima_xinmima_et)).setText(c[1]);
            ((EditText) shown(R.id.xiugaimima_querenmima_et)).setText(c[2]);
            AppRun.click(home.getWindow().getDecorView(), R.id.xiugaimima_queren);
            // The expected message is also the assertion text, so a failure names the step that
            // never showed its toast.
            assertTrue(c[3], AppRun.waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()), 3000));
        }
        assertEquals("abc456", StandIn.user("zhangsan").get("password"));
        // The change lands both in the stored account and in the app's own user info.
        assertEquals("abc456", MyApplication.getUserInfo().password);
        // tapping beside the fields hides the keyboard
        InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText old = shown(R.id.xiugaimima_yuanmima_et);
        old.requestFocus();
        shadowOf(home).setCurrentFocus(old);
        imm.showSoftInput(old, 0);
        // The click goes to the change-password page's own layout inside the fragment container,
        // not to a field, and must hide the soft keyboard.
        AppRun.click(old.getRootView().findViewById(R.id.pad_shouye_fragmentLayout), R.id.xiugaimima_layout);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void passwordWithAPlusSignSignsInSavesInfoAndIsChanged() {
        // The stored password gets a plus sign before sign-in; form encoding turns an unescaped
        // plus into a space, so sign-in, the info save and the old-password check must all keep it
        // intact.
        StandIn.edit("users", rows -> rows.stream().filter(u -> u.get("userAccount").equals("zhangsan")).forEach(u -> u.put("password", "ab+c123")));
        home = AppRun.padHome("zhangsan", "ab+c123");
        openAccountRow(R.id.xiugaixinxi_layout);
        ((EditText) shown(R.id.xiugaixinxi_address)).setText("北京市海淀区示例路2号");
        AppRun.click(home.getWindow().getDecorView(), R.id.xiugaixinxi_btn);
        // The new address stored for the account proves the save went through under the plus-sign
        // login.
        assertTrue(AppRun.waitFor(() -> "北京市海淀区示例路2号".equals(StandIn.user("zhangsan").get("userAddress")), 3000));
        openAccountRow(R.id.xiugaimima_layout);
        ((EditText) shown(R.id.xiugaimima_yuanmima_et)).setText("ab+c123");
        ((EditText) shown(R.id.xiugaimima_xinmima_et)).setText("abc456");
        ((EditText) shown(R.id.xiugaimima_querenmima_et)).setText("abc456");
        AppRun.click(home.getWindow().getDecorView(), R.id.xiugaimima_queren);
        assertTrue(AppRun.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals("abc456", StandIn.user("zhangsan").get("password"));
    }

    @Test
    public void platformIntroductionIsShown() {
        home = AppRun.padHome("zhangsan", "abc123");
        AppRun.click(home.getWindow().getDecorView(), R.id.pad_shouye_pingtaijieshao_layout);
        WebView web = shown(R.id.anliDetail_tv);
        // The intro reaches the WebView through loadDataWithBaseURL; the shadow's record of the
        // last call stays null until that text is loaded.
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 3000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("学法考试平台为全市国家工作人员提供"));
        // the "more" page, which nothing opens: by its intent, its 平台简介 row
        MyMoreActivity more = AppRun.open(MyMoreActivity.class, null);
        AppRun.click(more.getWindow().getDecorView(), R.id.pingtaijianjie_layout);
        // The row opens AnLiDetailActivity, whose own WebView must show the same intro text under
        // the intro heading.
        AnLiDetailActivity page = AppRun.follow(more, AnLiDetailActivity.class);
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("平台简介"));
        WebView pageWeb = page.findViewById(R.id.anliDetail_tv);
        assertTrue(AppRun.waitFor(() -> shadowOf(pageWeb).getLastLoadDataWithBaseURL() != null, 3000));
        assertTrue(shadowOf(pageWeb).getLastLoadDataWithBaseURL().data.contains("学法考试平台为全市国家工作人员提供"));
    }

    @Test
    public void logoutForgetsTheSavedLogin() {
        home = AppRun.padHome("zhangsan", "abc123");
        AppRun.click(home.getWindow().getDecorView(), R.id.pad_shouye_exitLogin);
        Dialog confirm = AppRun.dialog();
        // button1 is the dialog's positive button; confirming must finish home and clear the saved
        // login.
        assertEquals("确定要退出吗?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        AppRun.click(confirm.getWindow().getDecorView(), android.R.id.button1);
        assertTrue(home.isFinishing());
        assertFalse(MyApplication.hasSavedUser());
    }

    private void openAccountRow(int row) {
        // Signs in with the default password only when the test has not, so the plus-sign test can
        // first sign in its own way.
        if (home == null) {
            home = AppRun.padHome("zhangsan", "abc123");
        }
        AppRun.click(home.getWindow().getDecorView(), R.id.pad_shouye_zhanghuguanli_layout);
        TextView name = shown(R.id.guanli_name);
        // Waits for the account page's name so the row tap does not run before the page is shown.
        assertTrue(AppRun.waitFor(() -> name.length() > 0, 3000));
        AppRun.click(home.findViewById(R.id.pad_shouye_fragmentLayout), row);
    }

    /** A view of the page now shown beside the left menu. */
    @SuppressWarnings("unchecked")
    private <T extends View> T shown(int id) {
        // The result of waitFor is not asserted, so a view that never appears comes back as null
        // and the caller fails where it uses it.
        AppRun.waitFor(() -> home.findViewById(R.id.pad_shouye_fragmentLayout).findViewById(id) != null, 3000);
        return (T) home.findViewById(R.id.pad_shouye_fragmentLayout).findViewById(id);
    }
}
