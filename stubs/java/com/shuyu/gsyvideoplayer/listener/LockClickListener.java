/*
 * A small stand-in for GSYVideoPlayer's lock button listener (com.shuyu:GSYVideoPlayer); no registry serves
 * the library. Called with the new lock state when the fullscreen lock button is clicked.
 */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
