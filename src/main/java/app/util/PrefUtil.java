package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reader settings (theme, brightness, text size). Callers put the user id in front of each key,
 * so every account keeps its own values.
 */
public class PrefUtil {
    static final String PREFS_NAME = "app_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Same as putInt, but written at once with commit (used when the settings are reset).
     */
    public static void commitInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }
}
