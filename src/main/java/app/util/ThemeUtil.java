/*
 * Stores and reads the chosen theme style id in the default SharedPreferences under the key theme,
 * falling back to AppTheme_Blue when none is saved. The preferences and a single editor are cached
 * in static fields on first use, built from whichever context arrives first.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivetia.R;

import app.state.AppState;

public class ThemeUtil {
    public static final String THEME_KEY = "theme";

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private static SharedPreferences.Editor getEditor(Context context){
        if(editor==null){
            editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        return editor;
    }
    private static SharedPreferences getPreferences(Context context){
        if(preferences==null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    public ThemeUtil(Context context) {
    }

    public static int getTheme(Context context) {
        return getPreferences(context).getInt(THEME_KEY, R.style.AppTheme_Blue);
    }

    public static void setTheme(Context context, int theme) {
        AppState.dirty = true;
        // Saving a theme also sets AppState.dirty; commit writes synchronously, so a following
        // getTheme sees the new value.
        getEditor(context).putInt(THEME_KEY, theme).commit();//修改主题存入存储时使用commit直接写入存储
    }
}
