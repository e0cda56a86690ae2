/*
 * A Volley StringRequest that always decodes the response body as UTF-8 instead of using a charset
 * from the headers. Both constructors pass straight to StringRequest, and the one without a method
 * uses its default, GET.
 */
package com.mivetia.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * StringRequest字符编码统一
 */
public class CharsetStringRequeset extends StringRequest {
    public CharsetStringRequeset(int methed, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(methed, url, listener, errorListener);
    }

    public CharsetStringRequeset(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // Every Java runtime must support UTF-8, so the catch is there only because the String
            // constructor declares the exception. The cache headers are still parsed from the
            // response.
            String jsonString = new String(response.data, "UTF-8");
            result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
