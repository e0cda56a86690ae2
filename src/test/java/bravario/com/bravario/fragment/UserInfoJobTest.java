/*
 * Drives the profile-edit screen of a signed-in home activity under Robolectric and checks each
 * toast the app shows against what StandIn then holds for the account. The first test saves a new
 * name. It then registers gallery and crop activities in the package manager so the avatar pick,
 * crop and upload can run without real apps. The second test walks the form's checks in order on
 * one unchanged form. setUp and tearDown wrap every test in AppRun.server() and
 * AppRun.destroyAll().
 */
package bravario.com.bravario.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import bravario.com.bravario.activity.BaseActivity;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class UserInfoJobTest {

    @Before
    public void setUp() {
        // Runs before each test, so the point totals asserted later (5 after one save, 0 after
        // only rejected saves) do not carry changes from another test.
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    @Test
    public void editProfileAndUploadAvatar() throws Exception {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        View root = home.getWindow().getDecorView();
        AppRun.click(root, R.id.activity_main_my);
        AppRun.click(root, R.id.my_changeinfo_button);
        EditText name = root.findViewById(R.id.changeinfo_name_et);
        name.requestFocus();
        name.setText("张三丰");
        shadowOf(home).setCurrentFocus(name); // as the window reports its focused view
        // The right title-bar text acts as the save button; the save answers asynchronously, so
        // the toast is polled for up to 5000 ms rather than read at once.
        AppRun.click(root, R.id.titlebar_right_text);
        assertTrue(AppRun.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("张三丰", StandIn.user("zhangsan").get("userName"));
        // The one accepted change credits 5 points of the ipoint kind to the account.
        assertEquals(5, StandIn.points("zhangsan", "ipoint", true));

        // the avatar: the permission granted, 相册, a gallery and a crop screen answer with a picture
        for (String action : new String[]{Intent.ACTION_GET_CONTENT, "com.android.camera.action.CROP"}) {
            ComponentName app = new ComponentName("gallery", action);
            shadowOf(home.getPackageManager()).addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(home.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        AppRun.click(root, R.id.my_icon_img);
        ShadowActivity shadow = shadowOf(home);
        // The first intent started for result is the runtime permission request; answering with
        // results {0, 0}, both PERMISSION_GRANTED, lets the app go on to show its photo popup.
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(names, ask.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
        // The album option of the popup starts the pick; the gallery answers with a content URI,
        // after which the app starts the crop.
        AppRun.click(AppRun.popup(), R.id.btn_pick_photo);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri dest = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's FileProvider maps it into the external cache
        // Nothing really crops, so an 800x800 JPEG is written to the file the crop intent named
        // before the OK result is sent back for the app to read.
        try (OutputStream out = new FileOutputStream(new File(home.getExternalCacheDir(), dest.getLastPathSegment()))) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The earlier name save left a toast with the same text, so it is cleared and the wait
        // below can only pass on the avatar upload's toast.
        ShadowToast.reset();
        assertTrue(AppRun.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The image is fetched from the imageUrl stored for the account, so the width is checked
        // on what was uploaded, not on the local file.
        Bitmap sent = BitmapFactory.decodeStream(new URL(StandIn.user("zhangsan").get("imageUrl")).openStream());
        assertEquals(500, sent.getWidth()); // the 800 px crop, compressed to at most 500 px
    }

    @Test
    public void profileChecks() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        View root = home.getWindow().getDecorView();
        AppRun.click(root, R.id.activity_main_my);
        AppRun.click(root, R.id.my_changeinfo_button);
        EditText name = root.findViewById(R.id.changeinfo_name_et), idCard = root.findViewById(R.id.changeinfo_shenfenzheng_et);
        // Focus is reported once; each case below still refocuses the name field before typing.
        shadowOf(home).setCurrentFocus(name);
        // Each row is name, ID-card number and expected toast: an empty name, a name with a
        // symbol, an ID number differing from the valid one only in its last character, then the
        // unchanged values, which are refused without points.
        String[][] cases = {{"", "11010519491231002X", "姓名不能为空"}, {"张三!", "11010519491231002X", "姓名只能输入1-20位的汉字、字母或数字"},
                {"张三", "110105194912310029", "请输入正确的身份证号"}, {"张三", "11010519491231002X", "信息无变化，未获得而积分"}};
        for (String[] c : cases) {
            name.requestFocus();
            name.setText(c[0]);
            idCard.setText(c[1]);
            AppRun.click(root, R.id.titlebar_right_text);
            // Read without waiting, so each rejection must be shown synchronously by the click
            // itself.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the four attempts saved, so no info points were awarded.
        assertEquals(0, StandIn.points("zhangsan", "ipoint", true));
        name.requestFocus();
        name.setText("李四");
        // With an unsaved name edit, the points row must raise a confirm-to-discard dialog instead
        // of leaving the page.
        AppRun.click(root, R.id.my_point_layout);
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("确认放弃本次编辑？"));
    }
}
