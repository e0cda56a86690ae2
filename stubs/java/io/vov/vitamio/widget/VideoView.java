/*
 * A small stand-in for Vitamio's VideoView (io.vov.vitamio.widget); no registry serves it. A plain player
 * view that decodes no media: setVideoURI prepares on the next main-loop turn, starts playing and reports
 * to the OnPreparedListener; it keeps the URI, the play state and the position (which advances with the
 * clock while playing), and shows or hides its MediaController when touched.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaController mediaController;
    // read by the app from other threads while it waits for playback to start
    private volatile boolean playing;
    private volatile long basePosition;
    private volatile long startedAt;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            mediaPlayer = new MediaPlayer(getContext());
            start();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        this.uri = uri;
        handler.post(prepareTask);
    }

    public Uri getVideoURI() {
        return uri;
    }

    /** The stand-in shows no video frames, so there is nothing to scale: the view keeps its laid-out size. */
    public void setVideoLayout(int layout, float aspectRatio) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            if (!controller.hasPlace() && getParent() instanceof ViewGroup) {
                controller.setAnchorView((View) getParent());
            }
        }
    }

    public void start() {
        if (mediaPlayer != null && !playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The playback position in milliseconds. */
    public long getCurrentPosition() {
        return playing ? basePosition + SystemClock.uptimeMillis() - startedAt : basePosition;
    }

    public void seekTo(long msec) {
        basePosition = Math.max(0, msec);
        startedAt = SystemClock.uptimeMillis();
    }

    public void stopPlayback() {
        handler.removeCallbacks(prepareTask);
        playing = false;
        basePosition = 0;
        mediaPlayer = null;
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaPlayer != null && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
    }
}
