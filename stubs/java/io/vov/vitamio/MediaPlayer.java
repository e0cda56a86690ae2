/*
 * A small stand-in for Vitamio's MediaPlayer (io.vov.vitamio); no registry serves it. Only the prepared
 * callback is used: VideoView passes its MediaPlayer to OnPreparedListener.onPrepared.
 */
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public MediaPlayer(Context context) {
    }
}
