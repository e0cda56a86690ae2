/*
 * ViewPager whose touch handling catches IllegalArgumentException from the superclass, so a bad
 * pointer index during multi-touch drops that one event instead of crashing the app.
 */
package bravario.com.bravario.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 放缩放图片的ViewPager：双指缩放时ViewPager可能抛出IllegalArgumentException
 * (pointerIndex out of range)，这里忽略该次事件
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child, so the zoomable image keeps the
            // gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false reports the event as not consumed by the pager.
            return false;
        }
    }
}
