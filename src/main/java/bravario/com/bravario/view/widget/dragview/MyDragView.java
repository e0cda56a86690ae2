/*
 * Lets the user drag a view holding a checkbox and an animated logo around inside its parent,
 * while still allowing taps. onTouchEvent moves the view by each event's raw delta and keeps it
 * inside the parent's bounds. It marks a drag once the finger is more than 30px from where it went
 * down. toggle, select, deselect and reset keep the running flag, the checkbox and the logo's
 * frame animation in step. The parent must be a RelativeLayout, and only the two-argument
 * constructor inflates the layout these methods use.
 */
package bravario.com.bravario.view.widget.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.mivetia.R;

public class MyDragView extends LinearLayout {

    private int lastRawX;
    private int lastRawY;
    private int downRawX;
    private int downRawY;
    private boolean dragging;
    private RelativeLayout parentLayout;
    private int parentHeight;
    private int parentWidth;
    private CheckBox checkBox;
    private ImageView logo;
    public boolean running = false;
    AnimationDrawable frameAnimation;
    private Animation animation;
    private Context context;

    /**
     * Flips running and then applies it, so two calls return the view to its starting state.
     */
    public void toggle(){
        running = !running;
        if (running) {
            select();
        } else {
            deselect();
        }
    }

    /**
     * Sets the stopped state whatever the current one is, unlike toggle.
     */
    public void reset() {
        running = false;
        deselect();
    }

    public void select() {
        checkBox.setChecked(true);
        frameAnimation.start();
    }

    public void deselect() {
        checkBox.setChecked(false);
        frameAnimation.stop();
    }

    public MyDragView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // Masking drops the pointer-index bits, so multi-pointer action codes still match the
        // cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                setPressed(true);
                // Keeps the parent from intercepting the move events while this view is being
                // touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                downRawX = rawX;
                downRawY = rawY;
                // The parent size is cached once at touch-down and used for clamping during the
                // whole gesture.
                if (getParent() != null) {
                    parentLayout = (RelativeLayout) getParent();
                    parentHeight = parentLayout.getHeight();
                    parentWidth = parentLayout.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;
                int ddx = rawX - downRawX;
                int ddy = rawY - downRawY;
                // For example, 20px right and 25px down gives sqrt(400+625), about 32, which
                // starts a drag; the view still moves on smaller motions.
                int distance = (int) Math.sqrt(ddx * ddx + ddy * ddy);
                // The 30px is measured from touch-down, not from the previous event.
                if (distance > 30 && !dragging) {
                    dragging = true;
                }
                float x = getX() + dx;
                float y = getY() + dy;
                // Clamps x to [0, parentWidth - width]: with a 1080 parent and a 200 view, x 950
                // becomes 880 and x -5 becomes 0; y is clamped the same way.
                x = x < 0 ? 0 : x > parentWidth - getWidth() ? parentWidth - getWidth()
                        : x;
                y = y < 0 ? 0 : y + getHeight() > parentHeight ?
                        parentHeight - getHeight() : y;
                setX(x);
                lastRawX = rawX;
                setY(y);
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                }
                break;
        }
        // While dragging, the event is consumed without calling super, so no click fires on
        // release. Otherwise super decides, and on ACTION_DOWN it must return true (for example
        // when the view is clickable) for Android to deliver the later moves.
        return dragging || super.onTouchEvent(event);
    }

    public MyDragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.drag_view_layout, this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        logo = (ImageView) findViewById(R.id.logo);
        // The logo's drawable must be an AnimationDrawable, since select and deselect start and
        // stop it.
        frameAnimation = (AnimationDrawable) logo.getDrawable();
    }

    public MyDragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
