/*
 * Base for popups that take the full screen width and, by default, 85% of its height, close on the
 * back key and dismiss themselves when touched outside. The constructor first asks the subclass
 * for its content view and then sizes the window through adjustSize from the default display's
 * pixel metrics. Both of these overridable hooks run before the subclass constructor body.
 */
package bravario.com.bravario.view.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {
    protected Context context;
    protected View contentView;

    public BasePopup(Context context) {
        super(context);
        this.context = context;
        // Runs before any subclass field is set. A null result skips setContentView and leaves the
        // content view for the subclass to set later.
        contentView = createContentView();
        if (contentView != null) {
            setContentView(contentView);
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        adjustSize(dm.widthPixels, dm.heightPixels);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // 这个是为了点击“返回【物理Back键】”  PopupWindow 消失
        this.setBackgroundDrawable(new BitmapDrawable());
        /** 设置点击 弹窗外部边界 消失 */
        // 点击外面的控件也可以使得PopUpWindow dimiss
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无效
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // ACTION_OUTSIDE only arrives because outside touches are enabled above. The
                    // event is consumed after dismissing, so it goes no further.
                    dismiss();
                    return true;// 这里如果返回true的话，touch事件将被拦截
                }
                return false;
            }
        });
    }

    /**
     * 根据参数判断弹出框大小
     *
     * @param width  当前哟设备的屏幕宽度（px）
     * @param height 当前哟设备的高度（px）
     */
    protected void adjustSize(int width, int height) {
        setWidth(width);
        setHeight((int) (height * 0.85));
    }

    protected abstract View createContentView();

}
