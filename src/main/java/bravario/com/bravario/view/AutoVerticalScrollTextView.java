/*
 * Text switcher that shows single-line, ellipsized labels and slides them vertically when the text
 * changes. Text set on the switcher goes to the hidden child, which slides in while the current
 * child slides out. Both moves use FlipAnimation instances that shift the child by its full height
 * over one second. The stored size and colour are applied to children as makeView creates them,
 * and the setters also push new values to children that already exist.
 */
package bravario.com.bravario.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private FlipAnimation inAnimation;
    private FlipAnimation outAnimation;
    private float textSize = 14;
    private int textColor = Color.parseColor("#555555");
    private Context context;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before initAnimations, because setFactory builds the two child
        // TextViews straight away through makeView, which uses this context.
        this.context = context;
        initAnimations();
    }

    private FlipAnimation createAnimation(boolean in, boolean turnUp) {
        FlipAnimation flipAnimation = new FlipAnimation(in, turnUp);
        flipAnimation.setDuration(1000);
        flipAnimation.setFillAfter(false);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        return flipAnimation;
    }

    private void initAnimations() {
        setFactory(this);
        inAnimation = createAnimation(true, true);
        outAnimation = createAnimation(false, true);
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    /**
     * Re-installs the view's own animations only when they have been replaced. The check compares
     * references, not settings.
     */
    public void applyAnimations() {
        if (getInAnimation() != inAnimation) {
            setInAnimation(inAnimation);
        }
        if (getOutAnimation() != outAnimation) {
            setOutAnimation(outAnimation);
        }
    }

    public View makeView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.START);
        textView.setTextSize(textSize);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(textColor);
        return textView;
    }

    /**
     * The text size is in sp. makeView passes it to TextView.setTextSize, which treats a plain
     * float as sp.
     */
    float getTextSize() {
        return textSize;
    }

    /**
     * Every child is cast to TextView. This holds because makeView is the only factory registered.
     */
    void setTextSize(float sp) {
        // set the text size to all child textview
        final int textCount = getChildCount();
        for (int i = 0; i < textCount; i++) {
            ((TextView) getChildAt(i)).setTextSize(sp);
        }
        textSize = sp;
    }

    int getTextColor() {
        return textColor;
    }

    protected void setTextColor(int color) {
        // set the text color to all child textview
        final int textCount = getChildCount();
        for (int i = 0; i < textCount; i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
        textColor = color;
    }

    private class FlipAnimation extends Animation {
        private final boolean turnIn;
        private final boolean turnUp;
        private Camera camera;
        private float pivotX;
        private float pivotY;

        FlipAnimation(boolean in, boolean turnUp) {
            this.turnIn = in;
            this.turnUp = turnUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // The pivot is the animated view's bottom-right corner, taken from its measured size
            // when the animation is initialized.
            pivotY = (float) getHeight();
            pivotX = (float) getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float px = pivotX;
            final float py = pivotY;
            final Camera camera = this.camera;

            // turnUp picks the sign of the vertical offset. Both instances here pass true, so the
            // sign is +1.
            final int dir = turnUp ? 1 : -1;

            final Matrix matrix = t.getMatrix();
            camera.save();
            if (turnIn) {
                // The incoming view starts one full height away and ends in place. With height 40
                // and time 0.25, the offset is 40 × (0.25 − 1) = −30.
                camera.translate(0.0f, dir * pivotY * (interpolatedTime - 1.0f), 0);
            } else {
                // The outgoing view starts in place and moves one full height away. At time 0.25
                // with height 40 its offset is 10, so it stays exactly one height from the
                // incoming view.
                camera.translate(0.0f, dir * pivotY * (interpolatedTime), 0);
            }
            camera.getMatrix(matrix);
            camera.restore();

            // The camera transform is applied about the pivot point instead of the view's origin.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
    }
}
