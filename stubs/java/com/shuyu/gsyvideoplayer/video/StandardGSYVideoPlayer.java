/*
 * A small stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu:GSYVideoPlayer); no registry
 * serves the library. A plain player view that lets the app run: it decodes no media. It keeps the URL,
 * title, play state and position (the position advances with the clock while playing) and reports to
 * the callbacks: the start button (or startPlayLogic()) prepares and starts playback, and the media
 * events onPrepared(), setProgressAndTime(..), onAutoCompletion(), onCompletion() and onError(..), which
 * a media engine would send, can also be sent by the app or a test.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Map;

/**
 * Every play, pause, end, error and reset path sets currentState through setState, which also
 * swaps the start icon and shows the thumbnail when idle, ended or failed. Unlike the library,
 * which drives these states from its media engine, nothing here opens the URL or sends its
 * headers, and no other player view is created.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final long PROGRESS_INTERVAL = 1000;

    protected FrameLayout thumbImageViewLayout;
    protected ImageView startButton;
    protected TextView titleTextView;
    protected ImageView backButton;
    protected ImageView fullscreenButton;
    protected ImageView lockScreen;

    private int currentState = CURRENT_STATE_NORMAL;
    private String url;
    private String title;
    private Map<String, String> mapHeadData;
    private long seekOnStart;
    private long basePosition;
    private long startedAt;
    private int duration;
    private boolean ifCurrentIsFullscreen;
    private boolean lockCurr;
    private boolean lockLand;
    private boolean needLockFull;
    /**
     * Both icons default to the system crop drawable here, while the library ships its own enlarge
     * and shrink images.
     */
    private int enlargeImageRes = android.R.drawable.ic_menu_crop;
    private int shrinkImageRes = android.R.drawable.ic_menu_crop;
    private int orientationBeforeFull = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private GSYSampleCallBack videoAllCallBack;
    private LockClickListener lockClickListener;
    private GSYVideoProgressListener progressListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState != CURRENT_STATE_PLAYING) {
                return;
            }
            long position = getPlayPosition();
            if (duration > 0 && position >= duration) {
                onAutoCompletion();
                return;
            }
            int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
            setProgressAndTime(progress, 0, (int) position, duration);
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds only a few views in code from system drawables. The library inflates a full control
     * layout with a seek bar, time labels and a loading view, and none of those exist in this
     * stub.
     */
    protected void init(Context context) {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        thumbImageViewLayout = new FrameLayout(context);
        addView(thumbImageViewLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setContentDescription("play");
        addView(startButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setPadding(pad, pad, pad, pad);
        addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xFFFFFFFF);
        titleTextView.setPadding(pad * 6, pad, pad, pad);
        addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(enlargeImageRes);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        addView(fullscreenButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        lockScreen = new ImageView(context);
        lockScreen.setImageResource(android.R.drawable.ic_lock_idle_lock);
        lockScreen.setPadding(pad, pad, pad, pad);
        lockScreen.setVisibility(GONE);
        addView(lockScreen, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    onVideoResume();
                } else if (currentState != CURRENT_STATE_PREPAREING) {
                    startPlayLogic();
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        lockScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only flips the icon and reports the new state. The library also hides the
                // other controls while the screen is locked.
                lockCurr = !lockCurr;
                lockScreen.setImageResource(lockCurr ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
                if (lockClickListener != null) {
                    lockClickListener.onClick(v, lockCurr);
                }
            }
        });
    }

    /**
     * cacheWithPlay is ignored and the result is always true, whereas the library uses the flag to
     * cache the video while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        release();
        this.url = url;
        this.title = title;
        titleTextView.setText(title);
        return true;
    }

    /** Starts playback of the URL given to setUp: prepared on the next main-loop turn, or an error. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(url)) {
            onError(0, 0);
            return;
        }
        setState(CURRENT_STATE_PREPAREING);
        post(new Runnable() {
            @Override
            public void run() {
                if (currentState == CURRENT_STATE_PREPAREING) {
                    onPrepared();
                }
            }
        });
    }

    public void onPrepared() {
        basePosition = seekOnStart > 0 ? seekOnStart : 0;
        seekOnStart = 0;
        startedAt = SystemClock.uptimeMillis();
        setState(CURRENT_STATE_PLAYING);
        if (videoAllCallBack != null) {
            videoAllCallBack.onPrepared(url, title, this);
        }
        removeCallbacks(progressTask);
        postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    /** Reports progress (percentages, milliseconds) to the progress listener; totalTime becomes the duration. */
    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        duration = totalTime;
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            basePosition = currentTime;
            startedAt = SystemClock.uptimeMillis();
        }
        if (progressListener != null) {
            progressListener.onProgress(progress, secProgress, currentTime, totalTime);
        }
    }

    /** Playback reached the end. */
    public void onAutoCompletion() {
        removeCallbacks(progressTask);
        basePosition = duration;
        setState(CURRENT_STATE_AUTO_COMPLETE);
        if (videoAllCallBack != null) {
            videoAllCallBack.onAutoComplete(url, title, this);
        }
    }

    /** Playback was stopped and the player reset. */
    public void onCompletion() {
        removeCallbacks(progressTask);
        basePosition = 0;
        setState(CURRENT_STATE_NORMAL);
        if (videoAllCallBack != null) {
            videoAllCallBack.onComplete(url, title, this);
        }
    }

    public void onError(int what, int extra) {
        removeCallbacks(progressTask);
        setState(CURRENT_STATE_ERROR);
        if (videoAllCallBack != null) {
            videoAllCallBack.onPlayError(url, title, this);
        }
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            basePosition = getPlayPosition();
            removeCallbacks(progressTask);
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (currentState == CURRENT_STATE_PAUSE) {
            startedAt = SystemClock.uptimeMillis();
            setState(CURRENT_STATE_PLAYING);
            removeCallbacks(progressTask);
            postDelayed(progressTask, PROGRESS_INTERVAL);
        }
    }

    public void seekTo(long position) {
        basePosition = Math.max(0, position);
        startedAt = SystemClock.uptimeMillis();
    }

    /** The playback position in milliseconds. */
    public long getPlayPosition() {
        if (currentState == CURRENT_STATE_PLAYING) {
            return basePosition + SystemClock.uptimeMillis() - startedAt;
        }
        return basePosition;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean isInPlayingState() {
        return currentState == CURRENT_STATE_PREPAREING || currentState == CURRENT_STATE_PLAYING
                || currentState == CURRENT_STATE_PAUSE;
    }

    /** Stops playback and resets the player; the callbacks are not told. */
    public void release() {
        // Only stops the progress timer and resets the state, since there is no media engine here
        // for the library's release to free.
        removeCallbacks(progressTask);
        basePosition = 0;
        setState(CURRENT_STATE_NORMAL);
    }

    private void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        boolean showThumb = state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_AUTO_COMPLETE || state == CURRENT_STATE_ERROR;
        thumbImageViewLayout.setVisibility(showThumb ? VISIBLE : INVISIBLE);
    }

    /** The player showing the video: this one (the stand-in plays fullscreen in the same view). */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setThumbImageView(View view) {
        thumbImageViewLayout.removeAllViews();
        thumbImageViewLayout.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The headers are only stored for getMapHeadData. No request is made, whereas the library
     * sends these headers when it opens the URL.
     */
    public void setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData;
    }

    /** The request headers for the video URL. */
    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
        fullscreenButton.setImageResource(ifCurrentIsFullscreen ? shrinkImageRes : enlargeImageRes);
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
        fullscreenButton.setImageResource(ifCurrentIsFullscreen ? shrinkImageRes : enlargeImageRes);
    }

    /** The player follows the system's auto-rotate setting. */
    public boolean isRotateWithSystem() {
        return true;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public void setVideoAllCallBack(GSYSampleCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    /**
     * Enters fullscreen (status bar hidden when statusBar, action bar when actionBar, landscape when the
     * options lock it), or leaves it when already there, as the fullscreen button of a fullscreen player does.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (ifCurrentIsFullscreen) {
            onBackFullscreen();
            return this;
        }
        Activity activity = findActivity(context);
        ifCurrentIsFullscreen = true;
        if (activity != null) {
            if (statusBar) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (actionBar && activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().hide();
            }
            if (lockLand) {
                orientationBeforeFull = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        fullscreenButton.setImageResource(shrinkImageRes);
        lockScreen.setVisibility(needLockFull ? VISIBLE : GONE);
        return this;
    }

    /** Leaves fullscreen and tells the callback. */
    public void onBackFullscreen() {
        if (!ifCurrentIsFullscreen) {
            return;
        }
        ifCurrentIsFullscreen = false;
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().show();
            }
            if (lockLand) {
                activity.setRequestedOrientation(orientationBeforeFull);
            }
        }
        fullscreenButton.setImageResource(enlargeImageRes);
        lockScreen.setVisibility(GONE);
        lockCurr = false;
        if (videoAllCallBack != null) {
            videoAllCallBack.onQuitFullscreen(url, title, this);
        }
    }

    /** Follows a rotation: landscape enters fullscreen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ifCurrentIsFullscreen) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (ifCurrentIsFullscreen) {
            onBackFullscreen();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTask);
        super.onDetachedFromWindow();
    }
}
