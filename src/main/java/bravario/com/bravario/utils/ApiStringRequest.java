package bravario.com.bravario.utils;

import com.android.volley.Response;

import com.mivetia.tools.CharsetStringRequeset;

/**
 * UTF-8 string request of the newer screens; form parameters come from an overridden getParams().
 */
public class ApiStringRequest extends CharsetStringRequeset {

    public ApiStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public ApiStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
