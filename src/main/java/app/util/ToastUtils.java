/*
 * Shows toasts through the application context and keeps one current toast in a static field. Each
 * new text cancels the previous toast and shows a fresh one, so rapid calls replace each other
 * instead of queuing. showCustomToast is separate: it inflates its own layout and never touches
 * that field.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivetia.R;

import bravario.com.bravario.common.MyApplication;

public class ToastUtils {

    private static Toast currentToast;
    /**
     * Read once when the class loads, so MyApplication must have its context set before any of
     * these methods is first used.
     */
    private static Context appContext = MyApplication.getContext();

    public static void showShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showShort(int id) {
        showToast(appContext.getResources().getText(id), Toast.LENGTH_SHORT);
    }

    public static void showLong(int id) {
        showToast(appContext.getResources().getText(id), Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence text, int duration) {
        // Null or empty text is ignored and leaves any previous toast showing.
        if (!TextUtils.isEmpty(text)) {
            if (currentToast == null) {
                currentToast = Toast.makeText(appContext, null, duration);
            } else {
                currentToast.cancel();
                currentToast = Toast.makeText(appContext, null, duration);
            }
            currentToast.setText(text);
            currentToast.show();
        }
    }
    /**
     * 自定义吐司
     * @param context
     * @param message
     */
    public static void showCustomToast(Context context,String message){

        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_image_layout,null);
        TextView textView = (TextView)toastView.findViewById(R.id.tv_message);
        textView.setText(message);
        Toast toast = new Toast(context);
        // Centred on screen with no offset.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();

    }

}
