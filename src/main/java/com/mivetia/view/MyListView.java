/*
 * Lets layouts use this package's name; each constructor passes its arguments to the matching
 * parent constructor, which supplies all behavior.
 */
package com.mivetia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 显示全部条目的ListView，与bravario.com.bravario.view.MyListView相同
 */
public class MyListView extends bravario.com.bravario.view.MyListView {
	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
