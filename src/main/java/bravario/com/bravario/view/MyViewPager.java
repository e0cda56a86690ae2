/*
 * ViewPager whose paging can be switched off with setScrollble. While it is off, the pager never
 * intercepts touches, so its children still receive them.
 */
package bravario.com.bravario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean isScrollable() {
        return scrollable;
    }

    private boolean scrollable = true;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While paging is off, the pager reports every touch as handled without passing it to
        // ViewPager, so no swipe or page change starts.
        if (!scrollable) {
            return true;
        }
        return super.onTouchEvent(ev);
    }


    public void setScrollble(boolean scrollble) {
        this.scrollable = scrollble;
    }


}
