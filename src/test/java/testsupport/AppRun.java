package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Runs the app under Robolectric against the stand-in server, as a user would: shared by the tests and the start commands. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stand-in server (once per sandbox) with fresh data, and points the app's network at it. */
    public static void server() {
        StandIn.start();
        StandIn.reset();
    }

    /** Lets the main looper run, and the clock move on by {@code millis}, until the condition holds (network replies come on other threads). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + 15000;
        long clock = 0;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            if (clock < millis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                clock += 100;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Waits for {@code from} to start an activity, then creates that activity as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** {@link #next}, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> target) {
        Activity a = next(from);
        if (!target.isInstance(a)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + a.getClass().getSimpleName() + ", not " + target.getSimpleName());
        }
        return target.cast(a);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views below {@code root}, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the window into a PNG file. */
    public static void png(View root, File file) throws Exception {
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
