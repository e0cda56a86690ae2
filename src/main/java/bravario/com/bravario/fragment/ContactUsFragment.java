/*
 * Fetches a contact page address from the contact service and shows it in a WebView. onCreateView
 * sets the layout and title, then starts the request through loadContactUrl. The response listener
 * looks up the WebView, parses the JSON and loads data.ResourceUrl. Parse errors and network
 * errors each show a short failure toast.
 */
package bravario.com.bravario.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.util.ThemeUtil;
import bravario.com.bravario.common.MyApplication;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends BaseContentFragment {
    private WebView webView;
    /**
     * Called only when a response arrives, so webView stays null until then.
     */
    private void initWebView(){
        webView = (WebView) findView(R.id.contactus_webview);

    }

    protected void loadContactUrl(){
        // The mode parameter tells the service which theme to match: 1 when the activity uses
        // AppTheme_Dark, 0 for any other theme.
        int theme = ThemeUtil.getTheme(getActivity())== R.style.AppTheme_Dark? 1 :0;
        Log.i("CYX","http://apps.lawapp.example/appbss/service/ContactusService!dogetContactUsUrl.do?mode="+theme);
        VolleyService.addToQueue(getActivity(),new CharsetStringRequeset("http://apps.lawapp.example/appbss/service/ContactusService!dogetContactUsUrl.do?mode="+theme, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                initWebView();
                Log.i("CYX",s);
                JSONObject rootObject = null;
                try {
                    rootObject = new JSONObject(s);
                    // Any code other than "200" leaves the WebView blank and shows no toast.
                    if (rootObject.getString("code").equals("200")) {
                        JSONObject contentObject = rootObject.getJSONObject("data");
                        String url = contentObject.getString("ResourceUrl");
                        webView.loadUrl(url);
                    }
                } catch (JSONException e) {
                    // A missing code, data or ResourceUrl field lands here, as does malformed
                    // JSON.
                    e.printStackTrace();
                    Toast.makeText(MyApplication.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyApplication.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_contactus);
        loadContactUrl();
        getTitleBar().setTitle("联系我们");
        return rootView;
    }
}
