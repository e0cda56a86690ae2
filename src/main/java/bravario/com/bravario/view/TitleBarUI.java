/*
 * Subclass of the shared title bar with no changes, giving this package its own class to name in
 * layouts.
 */
package bravario.com.bravario.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 登录页的标题栏，与com.mivetia.view.TitleBarUI相同
 */
public class TitleBarUI extends com.mivetia.view.TitleBarUI {
    public TitleBarUI(Context context) {
        super(context);
    }

    public TitleBarUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
