/*
 * A small stand-in for JsBridge's callback interface (com.github.lzyzsd:jsbridge); no registry serves it.
 * Carries a handler's answer back to the page.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
