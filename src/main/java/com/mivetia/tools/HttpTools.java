/*
 * Holds one lazily created Volley RequestQueue shared by all callers, plus helpers that add
 * requests to it. Every entry point builds the queue from the first Context it receives if none
 * exists yet, and getQueen hands the queue out for direct use. serviceByGet wraps a JSON GET
 * request, and its short overload only logs replies and shows a toast on errors.
 */
package com.mivetia.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class HttpTools {
    private static RequestQueue mQueue;
    private static String TAG = "service";

    /**
     * 访问服务端
     *
     * @param url
     * @param jsonRequest
     */
    public static void serviceByGet(Context context, String url, JSONObject jsonRequest) {
        serviceByGet(context, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a missing message into the text "null", so Log.e always
                // gets a string.
                Log.e(TAG, String.valueOf(error.getMessage()));
                // Uses the application context, so the toast does not depend on the caller's
                // context.
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "网络连接出现问题", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 访问服务端
     *
     * @param url
     * @param jsonRequest
     * @param listener
     * @param errorListener
     */
    public static void serviceByGet(Context context, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (mQueue == null) {
            // Built from whichever Context arrives first. Later contexts are not used while the
            // queue exists.
            mQueue = Volley.newRequestQueue(context);
        }
        // jsonRequest is passed to JsonObjectRequest as the request body and may be null.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, jsonRequest, listener, errorListener);
        mQueue.add(request);
    }

    public static <T> void requestByGet(Context context, Request<T> request) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        mQueue.add(request);
    }

    public static RequestQueue getQueen(Context context) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        return mQueue;
    }
}
