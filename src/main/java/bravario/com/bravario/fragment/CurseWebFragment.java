/*
 * Shows an HTML chapter of a course in a WebView inside CurseDetailsActivity. The chapter arrives
 * as JSON in the "json" argument and is parsed with Gson, so no network request is made and
 * loading is hidden at once. Any link the page tries to open is handed to CurseWebViewActivity
 * instead of loading in place. Horizontal flings become next or previous chapter requests, and the
 * back press steps through WebView history first.
 */
package bravario.com.bravario.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.mivetia.R;
import com.tencent.bugly.crashreport.CrashReport;

import app.state.AppState;
import app.util.PrefUtil;
import app.util.TimeUtils;

import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.activity.CurseWebViewActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.KeJianDetailMode;
import bravario.com.bravario.mode.KeJianListMode;

import org.xutils.DbManager;
import org.xutils.x;

public class CurseWebFragment extends Fragment implements GestureDetector.OnGestureListener {

    /**
     * Holds the "id" argument; courseNumber holds the "courseId" argument.
     */
    private String courseId;
    private KeJianDetailMode detail;
    private Activity activity;
    private RelativeLayout parentLayout;
    public DbManager db;
    private TextView titleView;

    private String curseName;

    private int courseNumber;

    private LinearLayout contentLayout;
    private WebView webView;
    private String detailJson;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private KeJianListMode studyRecord = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity forwards raw touches to this detector through the registered listener; the
        // cast relies on onAttach having run before onCreate.
        GestureDetector detector = new GestureDetector( getActivity(), this );
        CurseDetailsActivity.TouchListener listener = new CurseDetailsActivity.TouchListener(){
            @Override
            public boolean handleTouch(MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };

        ((CurseDetailsActivity)activity).addTouchListener(listener);

    }

    public long seekPosition = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.curse_webview_view, container, false);
        parentLayout = (RelativeLayout)view.findViewById(R.id.parent_rl);
        contentLayout = (LinearLayout)view.findViewById(R.id.contentview);
        // The database handle comes from the application's DAO config.
        db = x.getDb(((MyApplication)this.activity.getApplicationContext()).getDaoConfig());
        webView = (WebView)view.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled because the description HTML is rendered as supplied and may
        // contain scripts.
        webSettings.setJavaScriptEnabled(true);

        titleView = (TextView)view.findViewById(R.id.title_tv);
        // The same per-user text size preference as the video chapter, default 16, used here as
        // the WebView's default font size.
        int textSize = PrefUtil.getInt(this.activity, MyApplication.getUserInfo().userid+"SettingPopup_TextSize", 16);
        webSettings.setDefaultFontSize(textSize);

        contentLayout.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Re-registers the crash reporter's JavaScript monitor on each progress update, so
                // it covers whatever page is currently loading.
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, newProgress);
            }
        });

        Bundle bundle = getArguments();

        if(bundle != null) {
            courseId = bundle.getString("id");
            detailJson = bundle.getString("json");
            curseName = bundle.getString("curseName");
            courseNumber = bundle.getInt("courseId");
            seekPosition = bundle.getInt("seekIndex");

            Gson gson = new Gson();
            // The parsed chapter is used only for its description HTML and title.
            KeJianDetailMode mode = gson.fromJson(detailJson, KeJianDetailMode.class);

            if (activity != null)
                ((CurseDetailsActivity) activity).hideLoading(parentLayout);

            webView.loadDataWithBaseURL(null, mode.couresWareDiscription, "text/html", "utf-8", null);
            titleView.setText(mode.courseWareName);
        }

        webView.setOnClickListener(v->{
            ((CurseDetailsActivity)activity).dismissPopups();
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
                // Each navigation opens CurseWebViewActivity with the target URL; returning true
                // keeps this WebView on the chapter HTML.
                Intent intent = new Intent(activity, CurseWebViewActivity.class);
                intent.putExtra("url", strUrl);
                startActivity(intent);
                return true;
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Acts only when the activity is not loading and its current fragment is a web fragment; a
     * left swipe asks for the next chapter.
     */
    public void onSwipeLeft() {
        if(activity == null) return;
        if( (!((CurseDetailsActivity)activity).isLoading) && (((CurseDetailsActivity)activity).currentFragment != null)
                && ((CurseDetailsActivity)activity).currentFragment instanceof CurseWebFragment){
            ((CurseDetailsActivity)activity).showNextChapter(null, null);
        }
    }

    public void onSwipeRight() {
        if(activity == null) return;
        if( (!((CurseDetailsActivity)activity).isLoading) && (((CurseDetailsActivity)activity).currentFragment != null)
                && ((CurseDetailsActivity)activity).currentFragment instanceof CurseWebFragment){
            ((CurseDetailsActivity)activity).showPrevChapter((Button)null, (Button)null);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings within 1000 ms of AppState.lastTimestamp, on the server clock, are ignored.
        if(TimeUtils.getServerTimeMillis() - AppState.lastTimestamp <= 1000) return false;

        if(e1 == null || e2 == null) return false;
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();

        // Vertical travel over 120 px is treated as scrolling the page and ignored.
        if(y1 - y2 > 120 && Math.abs(velocityY) > 0) {
            return false;
        }

        if(y2 - y1 > 120 && Math.abs(velocityY) > 0) {
            return false;
        }

        // Needs over 120 px of horizontal travel with under 50 px of vertical drift; unlike the
        // video chapter, it has no starting-height limit.
        if(x1 - x2 > 120 && Math.abs(velocityX) > 0 && Math.abs(e1.getY() - e2.getY()) < 50) {
            onSwipeLeft();
            return false;
        }

        if (x2 - x1 > 120 && Math.abs(velocityX) > 0 && Math.abs(e1.getY() - e2.getY()) < 50) {
            onSwipeRight();
        }

        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Returns false after stepping back in WebView history, and true when there is no history or
     * the fragment is detached.
     */
    public boolean onBackPressed(){
        if(activity == null) return true;
        if(webView.canGoBack()){
            webView.goBack();
            return false;
        }
        return true;
    }

}
