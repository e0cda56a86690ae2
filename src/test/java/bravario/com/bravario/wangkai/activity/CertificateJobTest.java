/*
 * Opens the certificate list from a signed-in home, waits for its rows to load, and checks both
 * download routes: the list row's button and the preview screen's button. The request log in
 * StandIn confirms that the list came from the getMyCertificates call.
 */
package bravario.com.bravario.wangkai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bravario.com.bravario.activity.BaseActivity;
import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class CertificateJobTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    @Test
    public void listPreviewAndDownloadCertificates() {
        BaseActivity home = AppRun.home("zhangsan", "abc123");
        MyCertificateActivity list = AppRun.open(MyCertificateActivity.class,
                new Intent(home, MyCertificateActivity.class));
        View root = list.getWindow().getDecorView();
        // The list loads asynchronously; once the title shows, the score, grade and holder name
        // are checked in the same pass without waiting again.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("上年度学法用法考试合格证书"), 5000));
        assertTrue(AppRun.texts(root).containsAll(java.util.List.of("90", "优秀", "张三")));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET https://mobile.app-service.example/ess/service/certificateService!getMyCertificates.do")));
        // The RecyclerView's first child is the first certificate row; both of its buttons are
        // clicked through this view.
        View row = ((RecyclerView) root.findViewById(R.id.recycler_view)).getChildAt(0);

        AppRun.click(row, R.id.download);
        assertTrue(AppRun.waitFor(() -> "证书已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 5000));

        AppRun.click(row, R.id.preview);
        CertificatePreviewActivity preview = AppRun.follow(list, CertificatePreviewActivity.class);
        ImageView image = preview.findViewById(R.id.image);
        assertTrue(AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
        // The row download left a toast with the same text, so it is cleared; the check after the
        // preview's download reads without waiting, so that save must report as soon as it is
        // tapped.
        ShadowToast.reset();
        AppRun.click(preview.getWindow().getDecorView(), R.id.download);
        assertEquals("证书已保存到相册", ShadowToast.getTextOfLatestToast());
    }
}
