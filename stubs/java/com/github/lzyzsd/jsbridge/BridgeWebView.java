/*
 * A small stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge); no registry serves it.
 * A WebView with Java handlers registered by name. The page reaches them through the JavaScript interface
 * window.WebViewJavascriptBridge.callHandler(name, data); an answer from the handler is passed to the
 * page's window.WebViewJavascriptBridgeResponse(name, data) if the page defines it.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String BRIDGE_NAME = "WebViewJavascriptBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** The object the page sees as window.WebViewJavascriptBridge. */
    public class JsBridge {
        /** Runs the named handler on the main thread (JavaScript calls arrive on another thread). */
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String response) {
                            String js = "window.WebViewJavascriptBridgeResponse && window.WebViewJavascriptBridgeResponse("
                                    + JSONObject.quote(handlerName) + "," + JSONObject.quote(response) + ")";
                            evaluateJavascript(js, null);
                        }
                    });
                }
            });
        }
    }
}
