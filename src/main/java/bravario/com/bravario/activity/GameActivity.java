/*
 * Shows a full-screen BridgeWebView that loads the game URL from the "link" extra, with the
 * current user's id added as a query parameter. A JS bridge handler named "CloseKaiXinPfGame" lets
 * the page close the activity, and the back key steps back through the WebView's history first.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivetia.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.bugly.crashreport.CrashReport;

import bravario.com.bravario.common.MyApplication;

public class GameActivity extends AppCompatActivity {
    private BridgeWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        String link = getIntent().getStringExtra("link");
        link = link + "?id=" + MyApplication.getUserInfo().userid;
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Bugly's JavaScript monitor is registered again on every progress callback while
                // the page loads.
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(link);
        // The handler ignores both the payload and the callback and simply finishes the activity.
        webView.registerHandler("CloseKaiXinPfGame", (data, function) -> {
            finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no page history left, the event falls through to the default handling,
        // which closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // 如果historyList里面还有网页
            webView.goBack(); // goBack()表示返回webView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
