/*
 * Inflates each layout resource that also has an XML file under src/main/res/layout, in the app's
 * blue theme. Failures are collected instead of stopping at the first one. At the end the test
 * asserts that at least one layout was found and none failed.
 */
package com.mivetia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Every layout of src/main/res/layout inflates in the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // The theme is set before inflating so theme attributes referenced by the layouts resolve.
        activity.setTheme(R.style.AppTheme_Blue);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            // Layout fields with no file at this relative path are skipped; the path resolves only
            // from the module directory.
            File file = new File("src/main/res/layout", f.getName() + ".xml");
            if (!file.exists()) {
                continue;
            }
            count++;
            // A <merge> root inflates only with attachToRoot true, so that flag follows whether
            // the file's text contains the tag.
            boolean merge = new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<merge");
            try {
                inflater.inflate(f.getInt(null), new FrameLayout(activity), merge);
            } catch (Throwable e) {
                // Walks to the innermost cause, since inflation errors wrap the failure that
                // actually occurred.
                Throwable c = e;
                while (c.getCause() != null) {
                    c = c.getCause();
                }
                failed.add(f.getName() + ": " + c);
            }
        }
        // count > 0 makes the test fail when no layout file is found at all, instead of passing
        // with nothing checked.
        assertTrue(count + " layouts, failed:\n" + String.join("\n", failed), count > 0 && failed.isEmpty());
    }
}
