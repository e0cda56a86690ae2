/*
 * A small stand-in for Fresco (com.facebook.fresco:fresco). The registry serves Fresco 2.x, but its
 * Fresco.initialize(context) first runs SoLoader.init, which needs ApplicationInfo.nativeLibraryDir;
 * Robolectric leaves that null, so the real call throws a NullPointerException there. The app only calls
 * initialize(context) and shows no Drawee view, so this keeps the initialization state alone.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

public class Fresco {
    private static final String TAG = "Fresco";
    private static Context applicationContext;

    private Fresco() {
    }

    /** Initializes Fresco with the application context; later calls only log a warning. */
    public static void initialize(Context context) {
        if (applicationContext != null) {
            Log.w(TAG, "initialize called again; the first initialization stays");
            return;
        }
        applicationContext = context.getApplicationContext();
    }

    public static boolean hasBeenInitialized() {
        return applicationContext != null;
    }
}
