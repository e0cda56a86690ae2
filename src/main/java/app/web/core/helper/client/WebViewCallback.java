package app.web.core.helper.client;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * The WebViewClient events a screen handles itself, forwarded by WebClient.
 */
public interface WebViewCallback {

    void onPageFinished(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
}
