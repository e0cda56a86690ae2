/*
 * Vitamio VideoView with only the layout-inflation constructor, adding no behavior of its own.
 */
package com.mivetia.view;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

/**
 * 课件详情里的视频播放器
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
