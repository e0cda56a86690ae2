/*
 * A small stand-in for Vitamio's MediaController (io.vov.vitamio.widget); no registry serves it. A bar with
 * a play/pause button for its VideoView. show() shows it for three seconds; it sits in the container given
 * to the constructor, or else in the anchor view.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class MediaController extends FrameLayout {
    private static final int DEFAULT_TIMEOUT = 3000;

    private final ImageButton pauseButton;
    private VideoView player;
    private boolean showing;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context) {
        super(context);
        pauseButton = new ImageButton(context);
        // Only a play/pause button is built here, while Vitamio's controller bar also has a seek
        // bar and labels for the current position and the duration.
        addView(pauseButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.START));
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    updatePausePlay();
                }
                show();
            }
        });
        setVisibility(GONE);
    }

    /** fromXml: the controller goes into container (a ViewGroup) rather than the anchor view. */
    public MediaController(Context context, boolean fromXml, View container) {
        this(context);
        if (fromXml && container instanceof ViewGroup) {
            ((ViewGroup) container).addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    boolean hasPlace() {
        return getParent() != null;
    }

    void setMediaPlayer(VideoView player) {
        this.player = player;
        updatePausePlay();
    }

    public void setAnchorView(View view) {
        if (getParent() != null || view == null) {
            return;
        }
        // The bar is added as a child of the anchor view (or of the anchor's parent), whereas
        // Vitamio, unless built from XML, shows it in a PopupWindow over the anchor.
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view
                : view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        if (parent != null) {
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the bar; timeout 0 keeps it until hide(). */
    public void show(int timeout) {
        showing = true;
        setVisibility(VISIBLE);
        updatePausePlay();
        removeCallbacks(hideTask);
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    public void hide() {
        removeCallbacks(hideTask);
        showing = false;
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    private void updatePausePlay() {
        pauseButton.setImageResource(player != null && player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
