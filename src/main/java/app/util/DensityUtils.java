/*
 * Converts dp and sp to pixels using the resources' display metrics; dpToPx only forwards to
 * dp2px.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values: 10dp at density 2.625 is 26.25,
        // which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * A text size in sp, in pixels.
     */
    public static float toPixelSize(Context context, float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }
}
