/*
 * Shows a fixed Weibo page in a WebView inside the app's content frame, with JavaScript enabled
 * and links opened in the same view.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.mivetia.R;
import com.tencent.bugly.crashreport.CrashReport;

import bravario.com.bravario.fragment.BaseContentFragment;

public class WeiboFragment extends BaseContentFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_weibo);
        getTitleBar().setTitle("知识课堂");



        WebView webView=findView(R.id.webView);
        // Attaches the crash reporter's JavaScript monitor to the view whenever page progress
        // changes.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //开启Javascript监控
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl("http://weibo.com/lawedu_example");
            // A WebView keeps only the last client of each kind set on it, so the clients assigned
            // after this point are the ones in effect.
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());


        //启用javascript
            webView.getSettings().setJavaScriptEnabled(true);
        // 拦截网页跳转，让其不要跳系统浏览器
            webView.setWebViewClient(new WebViewClient() {
                // Loading the address here and returning true keeps the navigation inside this
                // WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });



        return rootView;
    }
}
