/*
 * Checks that a text size saved through SettingPopup under one login is not shown after switching
 * to another account and returns when switching back.
 */
package bravario.com.bravario.view.popup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import bravario.com.bravario.common.MyApplication;

/** The reader's text size (PrefUtil under the user id) is kept per account. */
@RunWith(RobolectricTestRunner.class)
public class SettingPopupTest {

    @Test
    public void textSizeOfOneUserDoesNotReachAnother() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyApplication.saveLogin("zhangsan", "abc123");
        SettingPopup popup = new SettingPopup(activity);
        // Gives the size bar a single TextView as its text list before the seek bar is moved.
        popup.textSizeBar.setTextlist(Collections.singletonList(new TextView(activity)));
        SeekBar bar = popup.textSizeBar.findViewById(R.id.curse_item_progress_tv);
        // Progress 38 reads back as 40 once saved, and a fresh account shows 10, so the values
        // asserted below are not the raw progress.
        bar.setProgress(38);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // to make the popup store the size.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        MyApplication.saveLogin("lisi", "abc123");
        assertEquals(10, sizeShown(activity));
        MyApplication.saveLogin("zhangsan", "abc123");
        assertEquals(40, sizeShown(activity));
    }

    private static int sizeShown(Activity activity) {
        // A new popup is built on each call, so the progress comes from the stored setting of
        // whoever is logged in, not from an earlier popup's seek bar.
        return ((SeekBar) new SettingPopup(activity).textSizeBar.findViewById(R.id.curse_item_progress_tv)).getProgress();
    }
}
