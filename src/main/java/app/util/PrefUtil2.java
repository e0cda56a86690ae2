package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.FrontThemeMode;

/**
 * App-wide values that need no Context at the call site: the session id ("sid"), the front theme
 * and a few flags. Same file as PrefUtil.
 */
public class PrefUtil2 {
    private static final String FRONT_THEME_KEY = "frontTheme";

    private static SharedPreferences getPreferences() {
        return MyApplication.getContext().getSharedPreferences(PrefUtil.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key was never stored, since the value is put straight into URLs.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Same as putString, but written at once with commit (login and logout).
     */
    public static void commitString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Stored as JSON.
     */
    public static void saveFrontTheme(FrontThemeMode.DataBean theme) {
        putString(FRONT_THEME_KEY, new Gson().toJson(theme));
    }

    /**
     * null until a theme has been saved.
     */
    public static FrontThemeMode.DataBean getFrontTheme() {
        String json = getString(FRONT_THEME_KEY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, FrontThemeMode.DataBean.class);
    }

    public static FrontThemeMode.DataBean getThemeData() {
        return getFrontTheme();
    }
}
