/*
 * Callback for showing play or pause icons and reporting that playback stopped.
 */
package app.listener;

public interface PlayStateCallback {
    void showPlayIcon();

    void showPauseIcon();

    void onStopped();
}
