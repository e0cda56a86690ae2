/*
 * Static helpers that report the screen size and the status bar height, each caching its result in
 * a static field shared by all callers.
 */
package bravario.com.bravario.view.widget.dragview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * getScreenSize returns this shared Point directly, so every caller gets the same object.
     */
    private static final Point screenSize = new Point();
    private static int statusBarHeight = 0;

    public static Point getScreenSize(final Context c) {
        if (null == c) {
            return screenSize;
        }
        final WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            final DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            if (null != display) {
                display.getMetrics(dm);
                final int w = dm.widthPixels;
                final int h = dm.heightPixels;

                if (w * h > 0) {
                    // 需要判断当前宽高与要记录的宽高
                    if (w > screenSize.x || h > screenSize.y) {
                        screenSize.set(w, h);
                    }
                }
            }
        }

        return screenSize;
    }

    public static int getStatusBarHeight(Context aty) {
        // The result is cached once it is positive, so later calls skip both lookups.
        if (statusBarHeight <= 0) {
            Rect rectangle = new Rect();
            // The context must be an Activity, or this cast throws.
            Window window = ((Activity) aty).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight = rectangle.top;
        }
        // The fallback reads the status_bar_height dimension id from the platform's internal R
        // class by reflection; any failure is printed and 0 is returned.
        if (statusBarHeight <= 0) {
            Class<?> c = null;
            Object obj = null;
            java.lang.reflect.Field field = null;
            int x = 0;
            try {
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = aty.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
