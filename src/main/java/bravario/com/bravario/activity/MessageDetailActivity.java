/*
 * Shows one news or law item loaded by id from the Intent, with optional text-to-speech reading
 * from BaseVoiceActivity. onCreate sets up the title bar and read state, then calls installApk,
 * which picks the news or the law endpoint from the "state" extra. A law reply is copied field by
 * field into the shared newsMode. Either path posts message 0 or 1 to the handler. Message 0
 * inflates the layout and runs initViews, so views exist only after a successful load; message 1
 * shows the error view. Playback state is split between readButton.running, the canRead flag and
 * the Observable update callback.
 */
package bravario.com.bravario.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.mivetia.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import app.adapter.ImageGalleryAdapter;
import app.util.StringUtil2;
import app.util.ThemeUtil;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.baidutts.BaseVoiceActivity;
import bravario.com.bravario.mode.MessageDetailLawMode;
import bravario.com.bravario.mode.MessageDetailNewMode;
import bravario.com.bravario.mode.MessageTimeMode;
import bravario.com.bravario.view.widget.dragview.MyDragView;

import java.util.List;
import java.util.Observable;

public class MessageDetailActivity extends BaseVoiceActivity  {


    private RelativeLayout picLayout;
    private TextView titleView;
    private WebView contentWebView;
    private TextView authorView;
    private TextView timeView;
    private ListView picListView;
    /**
     * Set from the "newstype" extra in initViews: 0 shows a relative time label, anything else a
     * relative day label.
     */
    private int newsType = 0;
    private MyDragView readButton;
    //是否可以播放
    private boolean canRead = true;

    private MessageDetailNewMode newsMode = new MessageDetailNewMode();
    /**
     * Built on the main thread, so both messages are handled there. initViews must not run before
     * newsMode is filled, and only message 0 calls it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://解析成功
                    setContentLayout(R.layout.activity_message_detail);
                    initViews();
                    break;
                case 1://解析失败
                    showOtherError();
                    break;
            }
        }
    };


    private void initViews() {
        picLayout = findView(R.id.message_detail_pic);
        titleView = findView(R.id.message_detail_title);
        contentWebView = findView(R.id.message_detail_content);
        authorView = findView(R.id.message_detail_author);
        timeView = findView(R.id.message_detail_time);
        readButton = findView(R.id.readBtn);
        // No read button when the content reduces to empty plain text, since there would be
        // nothing to speak.
        if (newsMode != null &&TextUtils.isEmpty(StringUtil2.toPlainText(newsMode.newsContent))) {
            readButton.setVisibility(View.GONE);
        } else {
            readButton.setOnClickListener(view -> {
                togglePlayback();
            });
        }

        contentWebView.setBackgroundColor(0);
        contentWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Bugly's JavaScript monitor is re-attached on every progress callback, not only
                // once.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, i);
            }
        });
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled, not continued.
                handler.cancel();
            }
        });

        String content = newsMode.newsContent;

        Log.i("content1", content);

        String style = "";

        // In the dark theme, black and #333333 inline colors become white and "0, 0, 0" becomes
        // "221, 221, 221" so text stays readable. A style block also forces white text for body
        // and links.
        if (ThemeUtil.getTheme(MessageDetailActivity.this) == R.style.AppTheme_Dark) {
            content = newsMode.newsContent.replaceAll("color:#000000;", "color:#ffffff;").replaceAll("color:#333333;", "color:#ffffff;").replaceAll("0, 0, 0", "221, 221, 221");
            Log.i("content2", content);

            style = "<style>\nbody,a{color:#fff;}\n</style>";
        }
        //为图片添加最大宽度
        content = content.replace("<img", "<img style=\"max-width:100%;height:auto\"");
        // Every occurrence of "background" is removed, turning inline background rules into
        // ignored text so the WebView's transparent background shows through.
        content = content.replaceAll("background", "");
        Log.i("content3", content);

        Log.i("DBG", content);

        int content_type = this.getIntent().getIntExtra("type", -1);

        // For types 0 and 2 one trailing ';' is dropped, so "a.jpg;b.jpg;" becomes "a.jpg;b.jpg"
        // before the gallery adapter splits it.
        if ((content_type == 0 || content_type == 2) && !TextUtils.isEmpty(newsMode.newsJpg) && newsMode.newsJpg.charAt(newsMode.newsJpg.length() - 1) == ';') {
            newsMode.newsJpg = newsMode.newsJpg.substring(0, newsMode.newsJpg.length() - 1);
        }

        newsType = getIntent().getIntExtra("newstype", 0);

        titleView.setText(newsMode.newsTitle);
        contentWebView.loadDataWithBaseURL(null, style + content, "text/html; charset=UTF-8", null, null);
        // Four cases: neither source nor author hides the line, only one shows that one with its
        // label, and both show source then author.
        if (TextUtils.isEmpty(newsMode.newsSource)) {
            if (TextUtils.isEmpty(newsMode.newsAuth)) {
                authorView.setVisibility(View.INVISIBLE);
            } else {
                authorView.setText("作者:" + newsMode.newsAuth);
            }
        } else {
            if (TextUtils.isEmpty(newsMode.newsAuth)) {
                authorView.setText("来源:" + newsMode.newsSource);
            } else {
                authorView.setText("来源:" + newsMode.newsSource + "   作者:" + newsMode.newsAuth);
            }
        }
        if (newsType == 0) {
            timeView.setText(TimeUtils.getRelativeTimeLabel(newsMode.updateTime.time));
        } else {
            timeView.setText(TimeUtils.getRelativeDayLabel(newsMode.updateTime.time));
        }

        //判断当没有轮播图时隐藏掉轮播图，不为空则显示
        if (content_type == 1 || TextUtils.isEmpty(newsMode.newsJpg)) {
            picLayout.setVisibility(View.GONE);
        } else if (content_type == 0 || content_type == 2) {


            picLayout.setVisibility(View.VISIBLE);
            picListView = findView(R.id.message_detail_pic_listview);
            picListView.setAdapter(new ImageGalleryAdapter(this, newsMode.newsJpg));
        }
    }

    /**
     * Builds the spoken text as the title, a comma, then the plain text of the content with each
     * "</span>" replaced by a comma so span breaks become pauses. The first play tap speaks it and
     * clears canRead. Later play taps call the superclass onResume, and a pause tap calls the
     * superclass onPause. Those calls go straight to BaseVoiceActivity and skip this class's
     * analytics overrides.
     */
    private void togglePlayback() {
        String text2 = newsMode.newsTitle + ",";
        text2 += StringUtil2.toPlainText(newsMode.newsContent.replaceAll("</span>", ","));
        if (TextUtils.isEmpty(newsMode.newsContent)) {
            showToast("内容暂无语音阅读");
            return;
        }
        // The button's running state is flipped first, and setPaused then receives the new value.
        readButton.toggle();
        setPaused(readButton.running);
        if (readButton.running) {
            if (canRead) {
                canRead = false;
                speak(text2);
            } else {
                super.onResume();
            }
        } else {
            super.onPause();
        }
    }

    @Override
    protected void installApk() {
        // "state" 0 selects the news endpoint, and any other value, including a missing extra
        // (-1), selects the law endpoint.
        if(getIntent().getIntExtra("state", -1) == 0) {
            String urlStr = "http://mobile.portal.example/bss/service/getbasenewsdetail";
            urlStr = urlStr + "?newsId=" + this.getIntent().getIntExtra("id", 0);
            CharsetStringRequeset utf8Request = new CharsetStringRequeset(0, urlStr,
                    response -> {
                        Log.i("DBG", "aaa" + response.length());
                        // Replies of 10 characters or fewer count as failure. Otherwise the second
                        // line after splitting on CRLF is parsed as the news model.
                        if (response.length() > 10) {
                            newsMode =  new Gson().fromJson(response.split("\r\n")[1], MessageDetailNewMode.class);
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    },
                    error -> {
                        Log.i("DBG", "出错了");
                        handler.sendEmptyMessage(1);
                    });
            VolleyService.addToQueue(MessageDetailActivity.this, utf8Request);
        } else {//法律法规
            String urlStr = "http://mobile.portal.example/bss/service/lawService!doLawDetail.do";
            urlStr = urlStr + "?id=" + this.getIntent().getIntExtra("id", 0);
            CharsetStringRequeset utf8Request = new CharsetStringRequeset(0, urlStr,
                    response -> {
                        Log.i("DBG", "aaa" + response.length());
                        // Law replies need more than 30 characters and are parsed whole. Their
                        // dates are converted to milliseconds and each field is mapped onto the
                        // news model so initViews can treat both kinds alike.
                        if (response.length() > 30) {
                            MessageDetailLawMode messageDetailLaw = new Gson().fromJson(response, MessageDetailLawMode.class);
                            newsMode.createTime = new MessageTimeMode();
                            newsMode.updateTime = new MessageTimeMode();

                            newsMode.createTime.time = TimeUtils.parseDateToMillis(messageDetailLaw.data.createTime);
                            newsMode.updateTime.time = TimeUtils.parseDateToMillis(messageDetailLaw.data.updateTime);
                            newsMode.newsAuth = messageDetailLaw.data.newsAuth;
                            newsMode.newsContent = messageDetailLaw.data.lawContent;
                            newsMode.newsTitle = messageDetailLaw.data.lawTitle;
                            newsMode.newsSource = messageDetailLaw.data.lawSource;
                            newsMode.newsJpg = messageDetailLaw.data.jpgPath;
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("DBG", "出错了");
                            handler.sendEmptyMessage(1);
                        }
                    });
            VolleyService.addToQueue(MessageDetailActivity.this, utf8Request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initTitleBar();

        setReturnImage(R.drawable.ic_back);
        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Read state is loaded before the request is queued, keyed by the same id and newstype
        // extras the detail screen uses.
        loadReadState(getIntent().getIntExtra("id", 0), getIntent().getIntExtra("newstype", 0));
        installApk();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking under one page name; onPause ends what onResume starts.
        MobclickAgent.onPageEnd("资讯详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("资讯详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        runOnUiThread(() -> {
            readButton.toggle();
            setPaused(readButton.running);
            canRead = true;
        });
        super.update(o, arg);
    }


    /**
     * Compares the top activity of the most recent task with the trimmed class name. It returns
     * false for a null context, an empty name or an empty task list.
     */
    private boolean isTopActivity(Context context, String activityName) {
        boolean isTop = false;

        if (context == null || TextUtils.isEmpty(activityName)) {
            return isTop;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {

            ComponentName name = runningTaskInfos.get(0).topActivity;
            Log.i("DBG", name.getClassName());

            isTop = activityName.equals(name.getClassName().trim());
        }

        return isTop;
    }

}
