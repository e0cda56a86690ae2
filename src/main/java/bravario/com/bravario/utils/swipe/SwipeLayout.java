/*
 * Row layout that slides its content left to reveal a delete button. onInterceptTouchEvent decides
 * whether a gesture is a horizontal drag and claims it; onTouchEvent then scrolls the whole layout
 * with the finger, clamped to the button width, and on release snaps open or closed through a
 * Scroller animation that computeScroll drives frame by frame. SwipeLayoutManager, a shared
 * singleton, holds the one open row: open and close register with it, and a touch down on a
 * different row first closes the open one.
 */
package bravario.com.bravario.utils.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 左滑显示删除按钮的条目：第一个子View是内容，第二个是删除按钮，放在内容右边，
 * 向左拖动内容时露出；松手时按拖动的距离打开或关闭
 */
public class SwipeLayout extends FrameLayout {
    private View contentView;
    private View deleteView;
    private final Scroller scroller;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean ignoreTouch;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are read once after inflation, so the XML must give exactly this order: content
        // first, delete button second.
        contentView = getChildAt(0);
        deleteView = getChildAt(1);
    }

    public View getDeleteView() {
        return deleteView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        // Content fills the width and the button sits just past the right edge, off screen at
        // scrollX 0; scrolling by the button width brings it fully in.
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        deleteView.layout(width, 0, width + deleteView.getMeasuredWidth(), deleteView.getMeasuredHeight());
    }

    private int getDeleteWidth() {
        return deleteView.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset for each gesture: downX and downY measure total travel for the slop test,
                // while lastX tracks the previous point for step-by-step scrolling.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                ignoreTouch = false;
                if (SwipeLayoutManager.getInstance().isOtherOpen(this)) {
                    // 先关闭打开着的条目，这次触摸不再处理
                    SwipeLayoutManager.getInstance().setOpenLayout(null);
                    ignoreTouch = true;
                    // Returning true takes the whole gesture, and with ignoreTouch set
                    // onTouchEvent swallows every following event, so children get no click from
                    // this touch.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag starts only when horizontal travel passes the system touch slop and
                // outweighs vertical travel, so vertical list scrolls pass through.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps the parent list from intercepting the rest of the gesture while the
                    // row is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ignoreTouch) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Also starts a drag that reaches this method directly, such as after a down event
                // no child consumed.
                if (dragging || Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The scroll runs opposite to the finger: moving left by 30px raises scrollX
                    // by 30; the result is clamped to 0 through the button width, so with a 150px
                    // button 180 becomes 150.
                    int scrollX = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(scrollX, getDeleteWidth())), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps at half the button width: with a 150px button, release at 76 opens and
                    // at 75 closes.
                    if (getScrollX() > getDeleteWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                }
                // A tap without a drag changes nothing, leaving the row open or closed as it was.
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void open() {
        // Registering first makes the manager close any other open row before this one animates.
        SwipeLayoutManager.getInstance().setOpenLayout(this);
        smoothScrollTo(getDeleteWidth());
    }

    public void close() {
        SwipeLayoutManager.getInstance().clear(this);
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Animates from the current offset to x over 200 ms; computeScroll applies each step.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Invalidating again schedules the next frame until the Scroller reports it is
            // finished.
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
