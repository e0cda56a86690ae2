/*
 * A small stand-in for JsBridge's handler interface (com.github.lzyzsd:jsbridge); no registry serves it.
 * A Java handler that the page calls by name; it may answer through the CallBackFunction.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
