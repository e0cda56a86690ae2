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
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bravario.com.bravario.activity.BaseActivity;
import bravario.com.bravario.activity.WelcomeActivity;
import bravario.com.bravario.common.MyApplication;
import standin.StandIn;

/** Runs the app under Robolectric against the stand-in server, as a user would: shared by the tests and the start commands. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stand-in server (once per sandbox) with fresh data, and points the app's network at it. */
    public static void server() {
        StandIn.start();
        StandIn.reset();
        // a new process would start with these unset; the app keeps them static, and the first context's preferences
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util.ThemeUtil.class, "preferences", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util.ThemeUtil.class, "editor", null);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        app.state.AppState.updataMode = null;
        cancelRequests(); // what an earlier test left unanswered
        pending.clear();
        for (com.android.volley.RequestQueue queue : queues()) {
            if (watched.add(queue)) {
                queue.addRequestEventListener((request, event) -> {
                    if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        pending.add(request);
                    } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        pending.remove(request);
                    }
                });
            }
        }
    }

    /** Requests on the app's Volley queues not yet answered and handled, since server(). */
    private static final java.util.Set<Object> pending = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Set<Object> watched = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The two front ends' Volley queues. */
    private static List<com.android.volley.RequestQueue> queues() {
        return List.of(app.util.VolleyService.getRequestQueue(RuntimeEnvironment.getApplication()),
                com.mivetia.tools.HttpTools.getQueen(RuntimeEnvironment.getApplication()));
    }

    /** Lets the main looper run until every request the app has sent through its Volley queues is answered and handled,
     *  then lets the screen draw its next frame. */
    public static boolean settle() {
        boolean done = waitFor(pending::isEmpty, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return done;
    }

    /** Opens the launcher with this login saved (terms accepted, guide seen) and lands on the home screen. */
    public static BaseActivity home(String account, String password) {
        MyApplication.setPrivacyAgreed(true);
        MyApplication.shouldOpenHome();
        MyApplication.saveLogin(account, password);
        return follow(open(WelcomeActivity.class, null), BaseActivity.class);
    }

    /** Lets the main looper run until the condition holds, the clock moving on by up to {@code millis} while no reply is
     *  awaited (network replies come on other threads, in real time). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + 60000;
        long clock = 0;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            if (clock < millis && pending.isEmpty()) {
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

    /** Lets real time pass, the main looper idling meanwhile: the app's double-tap guards read the real clock. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end, 0);
    }

    /** Starts an activity as the system would (created, started, resumed), to be paused, stopped and destroyed as the system would. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Waits for {@code from} to start an activity, then, as the system would, pauses {@code from}, creates that activity,
     *  stops {@code from}, and destroys every screen that has finished. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<Activity> left = controller(from);
        if (stage(from) == Stage.RESUMED) {
            left.pause();
        }
        T started;
        try {
            started = open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (stage(from) == Stage.PAUSED) {
            left.stop();
        }
        closeFinished();
        return started;
    }

    /** Returns to {@code screen} as the system would once the screens above it have finished: destroys those, resumes it. */
    public static void back(Activity screen) {
        closeFinished();
        controller(screen).resume();
    }

    private static void closeFinished() {
        for (ActivityController<?> c : OPENED) {
            if (c.get().isFinishing()) {
                c.close();
            }
        }
    }

    private static Stage stage(Activity a) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Destroys the activities {@link #open} created, as the system would on leaving the app (ends their timer threads),
     *  and cancels the requests they left unanswered. */
    public static void destroyAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).close();
            } catch (RuntimeException e) {
                // its own onPause, onStop or onDestroy failed: nothing more to end
            }
        }
        OPENED.clear();
        cancelRequests();
    }

    private static void cancelRequests() {
        for (com.android.volley.RequestQueue queue : queues()) {
            queue.cancelAll(request -> true);
        }
    }

    /** The controller of an activity {@link #open} created, to pause and resume it as the system would around another screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == activity) {
                return (ActivityController<T>) c;
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " was not created by open()");
    }

    /** {@link #next}, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> target) {
        Activity a = next(from);
        if (!target.isInstance(a)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + a.getClass().getSimpleName() + ", not " + target.getSimpleName());
        }
        return target.cast(a);
    }

    /** Pad: opens the hub with this login saved, taps 考试 (the silent re-login) and lands on the pad home, its header loaded. */
    public static com.mivetia.module.user.PadShouyeActivity padHome(String account, String password) {
        MyApplication.saveLogin(account, password);
        Activity hub = open(com.mivetia.module.welcome.WelcomeActivity.class, null);
        click(hub.getWindow().getDecorView(), com.mivetia.R.id.welcome_btn_kaoshi);
        com.mivetia.module.user.PadShouyeActivity home = follow(hub, com.mivetia.module.user.PadShouyeActivity.class);
        TextView name = home.findViewById(com.mivetia.R.id.pad_shouye_name_tv);
        waitFor(() -> name.length() > 0, 3000);
        return home;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the view {@code id} once it is there and the replies the app awaits are handled, as a user taps a settled screen. */
    public static void click(View root, int id) {
        waitFor(() -> pending.isEmpty() && root.findViewById(id) != null, 0);
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks what shows {@code text}, once it shows and the replies the app awaits are handled, as a finger would: its
     *  nearest clickable ancestor, or its row in a list. */
    public static void clickText(View root, String text) {
        waitFor(() -> pending.isEmpty() && find(root, text) != null, 0);
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible text view below {@code root} that shows {@code text}, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
