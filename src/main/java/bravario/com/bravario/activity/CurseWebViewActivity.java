/*
 * Shows a web page, whose address comes from the launching intent's "url" extra, in an embedded
 * WebView with JavaScript and zoom gestures on. The back key and the title bar's return button
 * both call goBack. goBack steps back through the WebView history first and closes the screen only
 * when there is no earlier page.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetia.R;
import com.tencent.bugly.crashreport.CrashReport;

public class CurseWebViewActivity extends TitleBarActivity {


    private WebView webView;

    private String url,title;

    @Override

    protected void installApk() {

    }

    /****

     * 实现点击返回网页上一层，而不是直接关闭界面

     */

    public boolean goBack() {

        // Returns false after stepping back one page in history and true after finishing the
        // activity; neither caller here uses the value.
        if (webView.canGoBack()) {

            webView.goBack();

            return false;

        }

        finish();

        return true;

    }



    @Override

    public void onBackPressed() {

        goBack();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_curse_webview);
        setReturnImage(R.drawable.ic_back);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置可缩放.
        webSettings.setBuiltInZoomControls(true);

        //设置不显示缩放控件
        webSettings.setDisplayZoomControls(false);
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // An initial scale of 50 means 50 percent, which applies before the wide viewport and
        // overview settings fit the page.
        webView.setInitialScale(50);

        //添加js钩子。
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Registers the crash reporter's JavaScript monitor again on every progress
                // update, so each page loaded in this WebView gets the monitor.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, i);
            }
        });
        //加载需要显示的网页
        Intent intent = getIntent();
        if (intent!=null){
            url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps followed links inside
                // this WebView, so goBack can step back through them.
                view.loadUrl(url);
                return true;
            }
        });

        setReturnClickListener(view -> goBack());
    }
}
