/*
 * Three wrappers that differ only in level (info for log, debug for debug, verbose for print),
 * each reading AppConfig.isDebug on every call.
 */
package app.util;

import android.util.Log;

import app.AppConfig;

/**
 * Logs only in debug builds (AppConfig.isDebug).
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void print(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.v(tag, msg);
        }
    }
}
