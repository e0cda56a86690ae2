/*
 * Edit text that shows a clear icon on the right only while it has focus and holds text. A tap on
 * the icon empties the field. Focus changes and text changes each call setClearIconVisible, and
 * the focused field lets onTextChanged act only while the field is focused. A one-second
 * horizontal shake is offered for signalling bad input.
 */
package bravario.com.bravario.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivetia.R;

/**
 * 带有删除功能的EditText : 一旦内容不为空，一旦获得焦点就是显示删除图标，反之则隐藏；
 */
public class ClearEditText extends AppCompatEditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;
    private Context context;

    /**
     * 控件是否有焦点
     */
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 of the compound drawables is the right-hand one. A drawable given in the layout
        // takes priority over the built-in delete icon.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(
                    R.drawable.delete_selector);
        }
        // Bounds are 5 px smaller than the intrinsic size in each dimension. The tap test below
        // uses these bounds for its height.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth() - 5, clearDrawable.getIntrinsicHeight() - 5);
        // 初始选项图标消失
        setClearIconVisible(false);
        // 注册焦点事件监听
        setOnFocusChangeListener(this);
        // 注册文本改变监听
        addTextChangedListener(this);
    }

    /**
     * 配置点击事件--当手指按下抬起一个过程中,手指在EditText控件停留的位置距离EditText控件的左边的距离大于 EditText控件的宽 - EditText控件的内间距 - 删除按钮图片的宽-删除按钮图片的内间距 且 小于EditText控件的宽 - EditText控件的内间距
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // 将点击的位置的坐标作为整数
                    int x = (int) event.getX();
                    // The tap counts horizontally only between the start of the right compound
                    // area and the inner edge of the right padding. With width 300, paddingRight
                    // 10 and total right padding 50, x must fall between 250 and 290.
                    boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight())) && (x < (getWidth() - getPaddingRight()));
                    Rect rect = clearDrawable.getBounds();
                    int height = rect.height();
                    int y = (int) event.getY();
                    // The test assumes the icon is vertically centred. With height 100 and an icon
                    // 40 high, distance is 30, so y must fall between 30 and 70.
                    int distance = (getHeight() - height) / 2;
                    // "点击的位置的Y值"大于既定距离并且小于(既定距离+删除图标的高度)
                    boolean isInnerHeight = (y > distance) && (y < (distance + height));
                    if (isInnerWidth && isInnerHeight) {
                        setText("");
                    }
                    break;
            }
        }
        // The event always goes on to the superclass, so cursor placement and keyboard handling
        // still happen after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // Remembered so that onTextChanged can tell whether to update the icon.
        this.focused = hasFocus;
        if (hasFocus) {
            // 获得焦点时，输入框中有字才显示删除图标
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 输入框为焦点并且输入框中有字，则显示删除图标，否则隐藏
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * 设置删除图标的显示与隐藏
     */
    private void setClearIconVisible(boolean visible) {
            // The left, top and bottom drawables are read back and reapplied, so only the right
            // slot changes.
            Drawable right = visible ? clearDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 使EditText左右晃动
     */
    public void startShake() {
        // Five cycles over the one-second duration give five shakes per second.
        Animation shakeAnimation = createShakeAnimation(5);
        ClearEditText.this.startAnimation(shakeAnimation);
    }

    /**
     * @param counts 1秒钟内晃动多少次
     * @Description 创建晃动动画
     */
    public static Animation createShakeAnimation(int counts) {
        // The view moves between 0 and 10 px along X. CycleInterpolator repeats a sine wave counts
        // times, so the view swings both ways around its rest position.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void afterTextChanged(Editable s) {
    }
}
