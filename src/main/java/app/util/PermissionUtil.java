package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtil {
    /**
     * CurseDetailsActivity.onActivityResult checks this request code.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    /**
     * WRITE_SETTINGS is granted at install time below API 23.
     */
    public static boolean hasWriteSettingsPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean canWriteSettings(Activity activity) {
        return hasWriteSettingsPermission(activity);
    }

    /**
     * Opens the system page where the user grants this app WRITE_SETTINGS.
     */
    public static void requestWriteSettingsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
    }
}
