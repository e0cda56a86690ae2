/*
 * Reads the installed app's versionName, falling back to AppConfig.versionName, and compares
 * dotted version strings by the numeric value of each part.
 */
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
            // This asks for the app's own package, so NameNotFoundException is caught only as a
            // formality; a null versionName falls through to the fallback as well.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return AppConfig.versionName;
    }

    /**
     * Compares two versionNames part by part, e.g. "3.0" is newer than "2.7.0".
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // The loop runs to the longer array and a missing part counts as 0, so "2.7" and "2.7.0"
        // compare equal; a part that is not a number, such as "7-beta", makes Integer.parseInt
        // throw NumberFormatException.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                // The first differing part decides, e.g. "3.0" against "2.7.0" gives compare(3, 2)
                // > 0, so the result is positive when a is newer.
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }
}
