/*
 * A small stand-in for Vitamio (io.vov.vitamio); no registry serves it. The real library unpacks its native
 * decoders on first use; the stand-in player has none, so it is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
