/*
 * A small stand-in for GSYVideoPlayer's progress listener (com.shuyu:GSYVideoPlayer); no registry serves
 * the library. progress and secProgress are percentages, currentPosition and duration milliseconds.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
