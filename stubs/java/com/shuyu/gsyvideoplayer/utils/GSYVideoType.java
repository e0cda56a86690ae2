/*
 * A small stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu:GSYVideoPlayer); no registry serves the
 * library. Holds the global display type of the video (the app sets -4, full screen stretch).
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int showType = 0;

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }
}
