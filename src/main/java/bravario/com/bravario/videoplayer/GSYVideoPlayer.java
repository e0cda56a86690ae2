/*
 * Subclass of the library's standard player that adds no behaviour; the two constructors let it be
 * created in code and from XML.
 */
package bravario.com.bravario.videoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 资讯和课件页面的视频播放器
 */
public class GSYVideoPlayer extends StandardGSYVideoPlayer {
    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
