/*
 * Shows the contact page in a WebView. onCreate sets the title, back icon and loading state while
 * loadData asks a service for the page URL, passing mode 1 for the dark theme and 0 otherwise. On
 * a reply the content layout is installed, the WebView is bound, and ResourceUrl from data is
 * loaded when code is "200". Network or JSON errors show a toast over the empty layout.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;

import com.tencent.bugly.crashreport.CrashReport;

import app.util.ThemeUtil;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import com.mivetia.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends TitleBarActivity {
    /**
     * Finds the WebView in the layout installed by setContentLayout, so it must run after that
     * call; each progress callback turns on crash-report JavaScript monitoring for the view.
     */
    private void initTitleBar() {
        webView = (WebView)findViewById(R.id.contactus_webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, i);
            }
        });
    }

    private WebView webView;

    @Override
    protected void loadData() {
        int dark = 0;
        if (ThemeUtil.getTheme(this) == R.style.AppTheme_Dark) {
            dark =1;
        }
        Log.i("ContactUs","http://apps.service.example/appbss/service/ContactusService!dogetContactUsUrl.do"+ "?"+"mode="+dark);
        CharsetStringRequeset stringRequest = new CharsetStringRequeset("http://apps.service.example/appbss/service/ContactusService!dogetContactUsUrl.do" + "?" + "mode=" + dark,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The layout goes in before initTitleBar so the WebView lookup finds it.
                        setContentLayout(R.layout.activity_contactus);
                        initTitleBar();
                        Log.i("ContactUs",response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Any other code leaves the page blank with no toast.
                            if (obj.getString("code").equals("200")) {
                                JSONObject data = obj.getJSONObject("data");
                                webView.loadUrl(data.getString("ResourceUrl"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ContactUsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                error -> {
                    setContentLayout(R.layout.activity_contactus);
                    Toast.makeText(ContactUsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
        );
        VolleyService.addToQueue(this, stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request completes asynchronously, so the loading state set below is in place before
        // a response callback calls setContentLayout.
        loadData();
        setReturnImage(R.drawable.ic_back);
        setTitle("联系我们");
        showContentLoading();
    }
}
