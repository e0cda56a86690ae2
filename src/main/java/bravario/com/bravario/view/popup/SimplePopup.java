/*
 * Base for popups that stay non-focusable and set no outside-touch handling, so key input stays
 * with the window behind. The constructor asks the subclass for a content view, skipping it when
 * null. It then sizes the window from the display's pixel metrics through adjustSize, which by
 * default gives the full width and 85% of the height.
 */
package bravario.com.bravario.view.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class SimplePopup extends PopupWindow {
    protected Context context;
    protected View contentView;

    public SimplePopup(Context context) {
        super(context);
        this.context = context;
        // Runs before subclass fields are set. ProgressPopup returns null here and sets its own
        // view afterwards.
        contentView = createContentView();
        if (contentView != null) {
            setContentView(contentView);
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        adjustSize(dm.widthPixels, dm.heightPixels);
        this.setFocusable(false);
        this.setTouchable(true);
        // 这个是为了点击“返回【物理Back键】”  PopupWindow 消失
        this.setBackgroundDrawable(new BitmapDrawable());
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
