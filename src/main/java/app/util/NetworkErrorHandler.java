/*
 * Turns a Volley error into a short toast. The error's class name is logged first; a
 * no-connection, server or timeout error then each gets its own message, and any other error type
 * shows nothing.
 */
package app.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class NetworkErrorHandler {
    public static void showErrorToast(Context context, com.android.volley.VolleyError error) {

        Log.i("DBG", error.getClass().getName());

        if (error instanceof com.android.volley.NoConnectionError) {
            Toast.makeText(context, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else if (error instanceof com.android.volley.ServerError) {
            Toast.makeText(context, "小助手开了个小差", Toast.LENGTH_SHORT).show();
        } else if (error instanceof com.android.volley.TimeoutError) {
            Toast.makeText(context, "网络连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
}
