package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * System screen brightness (0..255, the scale of the brightness seek bar). Writing needs the
 * WRITE_SETTINGS permission, which callers check with PermissionUtil first.
 */
public class BrightnessUtil {
    private static final int DEFAULT_BRIGHTNESS = 127;

    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    public static void enableAutoBrightness(Context context) {
        setBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void disableAutoBrightness(Context context) {
        setBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Switches to manual brightness and sets it to value.
     */
    public static void resetBrightnessMode(Context context, int value) {
        disableAutoBrightness(context);
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
    }

    private static void setBrightnessMode(Context context, int mode) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }
}
