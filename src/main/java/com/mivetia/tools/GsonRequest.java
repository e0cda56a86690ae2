/*
 * Volley request typed by clazz; every argument goes unchanged to JsonRequest, and this subclass
 * adds no behavior.
 */
package com.mivetia.tools;

import com.android.volley.Response;

import app.util.JsonRequest;

/**
 * 用Gson把返回内容转换为指定类的请求
 */
public class GsonRequest<T> extends JsonRequest<T> {
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
    }
}
