/*
 * Shows a web page under the title bar. onCreate reads the "title" and "url" extras, applies
 * WebView settings, attaches a WebClient built with this activity and loads the URL behind a
 * loading indicator. The WebViewCallback overrides hide that indicator when a page finishes or
 * fails, and send non-http links to other apps. The back key walks the WebView's history before
 * reaching the superclass.
 */
package bravario.com.bravario.wangkai.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import com.mivetia.R

import com.orhanobut.logger.Logger

import bravario.com.bravario.activity.TitleBarActivity

import app.web.core.helper.client.WebClient
import app.web.core.helper.client.WebViewCallback

open class  WebActivity : TitleBarActivity() , WebViewCallback {

    //webview 配置，首次使用时初始化
    private val webSettings: WebSettings? by lazy {
        // Runs on first read, so it must come after setContentLayout; read earlier, findViewById
        // would yield null and lazy would keep that null for good.
        initSetting(this)
    }

    //获取webview配置
    private fun initSetting(context: WebActivity): WebSettings? {
        getWebView(context)?.let { webView ->
            webView.settings?.apply {
                javaScriptEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                textZoom = 100//定义webview显示文字大小。
                allowContentAccess = true
                // Pages are always fetched from the network rather than the cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                allowFileAccess = true
                setAllowFileAccessFromFileURLs(false)
                setAllowUniversalAccessFromFileURLs(false);
                setAppCacheEnabled(true);
                domStorageEnabled = true
                databaseEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                loadsImagesAutomatically = true
                defaultTextEncodingName = "utf-8"
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // Returning here leaves initSetting with the configured settings; the null below
                // is reached only when no web_view is found.
                return this
            }
        }
        return null
    }
    //获取webview
    private fun getWebView(context: WebActivity): WebView? {
        return context.findWebView()
    }

    //加载web页面完成回调
    override fun onPageFinished(webView: WebView, s: String) {
        hideLoading()
    }
    private fun findWebView(): WebView? = findViewById<WebView>(R.id.web_view)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_web)
        val webTitle = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        setLeftIcon(R.drawable.ic_back)
        setTitleText(webTitle)
        // Reads the lazy property now, so settings are applied before the client is attached and
        // the first URL is loaded.
        getWebSettings()
        findWebView()?.webViewClient = WebClient(this)
        //加载判空
        if(url == null){
            return
        }
        // onPageFinished or onReceivedError hides this indicator; a null url returns before this
        // line, so no indicator is shown.
        showLoading()
        findWebView()?.loadUrl(url)
    }

    @JvmName("loadWebSettings") private fun getWebSettings() = webSettings

    override fun onDestroy() {
        super.onDestroy()
        val imParent = findWebView()?.parent
        (imParent as ViewGroup).removeView(findWebView())
        findWebView()?.removeAllViews()
        findWebView()?.destroy()
    }
    //监听手机自带的返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Logger.t("WEB-VIEW").d("$keyCode\n${KeyEvent.KEYCODE_BACK}")
        // Back first steps through the page history; only when there is no earlier page does the
        // key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findWebView()?.canGoBack() == true) {//判断WebView 是否能返回
                findWebView()?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    //拦截 url
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // A link whose scheme isn't http or https, such as tel:123, goes to an ACTION_VIEW intent
        // for another app; true keeps the WebView from loading it, even when no app is found and
        // only a log line is written.
        return if (!(request.url.toString().startsWith("http://") || request.url.toString().startsWith("https://"))) {
            val intent = Intent(Intent.ACTION_VIEW, request.url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger.t("WEB-VIEW").d("No activity for ${request.url}")
            }
            true
        } else {
            view.loadUrl(request.url.toString())
            false
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        hideLoading()
    }
}
