/*
 * Maps a Volley failure to a short toast based on its type. No-connection, server and timeout
 * errors each get their own message. Any other error type is only logged and shows no toast.
 */
package com.mivetia.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Volley请求错误信息监听
 */
public class VolleyErrorUtils {

    /**
     * @param context 页面环境
     * @param error   请求错误
     *                NoConnectionError：      网络连接错误
     *                ServerError：           服务器端出现异常
     *                TimeoutError：          网络连接超时
     */
    public static void showToast(Context context, VolleyError error) {
        // Logs the concrete class name of every error, including the types that get no toast
        // below.
        Log.i("CYX", error.getClass().getName());

        if (error instanceof NoConnectionError) {
            Toast.makeText(context, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(context, "服务器端出现异常", Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            Toast.makeText(context, "网络连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

}
