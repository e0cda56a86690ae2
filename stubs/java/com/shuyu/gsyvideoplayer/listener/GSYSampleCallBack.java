/*
 * A small stand-in for GSYVideoPlayer's callback base class (com.shuyu:GSYVideoPlayer); no registry serves
 * the library. The player calls these; each does nothing until overridden. The arguments are the URL and
 * then the title and the player.
 */
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    /** Playback has been prepared and starts. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The player has left fullscreen. */
    public void onQuitFullscreen(String url, Object... objects) {
    }

    /** The video could not be played. */
    public void onPlayError(String url, Object... objects) {
    }

    /** Playback reached the end of the video. */
    public void onAutoComplete(String url, Object... objects) {
    }

    /** Playback was completed by the player (stopped and reset). */
    public void onComplete(String url, Object... objects) {
    }
}
