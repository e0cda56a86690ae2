/*
 * A WebViewClient that hands page-finished, URL-override and load-error events on to the
 * WebViewCallback given at construction, so a screen can react to them without subclassing
 * WebViewClient itself.
 */
package app.web.core.helper.client;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClient extends WebViewClient {
    private final WebViewCallback callback;

    public WebClient(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The callback's answer is returned unchanged, and true stops the WebView from loading the
        // URL itself.
        return callback.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        callback.onReceivedError(view, request, error);
    }
}
