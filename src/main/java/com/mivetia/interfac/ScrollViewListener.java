/*
 * Callback interface for MyScrollView scroll changes.
 */
package com.mivetia.interfac;

import com.mivetia.view.MyScrollView;

/**
 * 自定义滚动监听
 * 
 **/
public interface ScrollViewListener {

	/**
	 * Receives the scrolled view with its new and previous offsets.
	 */
	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx,
			int oldy);

}
