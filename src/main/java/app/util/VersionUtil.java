package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.AppConfig;

public class VersionUtil {

    /**
     * The installed versionName, e.g. "2.7.0"; AppConfig.versionName when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return AppConfig.versionName;
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }
}
