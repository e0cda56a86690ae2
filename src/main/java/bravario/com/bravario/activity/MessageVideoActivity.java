/*
 * Shows one news or law article with an embedded video. onCreate shows a loading state and calls
 * installApk, which fetches the article from one of two endpoints, chosen by the "state" extra,
 * and fills messageDetail. A successful fetch posts message 0 to messageHandler, which inflates
 * the detail layout and resolves the video address through requestVideoUrl. That callback stores
 * the resolved address and runs initViews, which renders the text, sets up the player in
 * initTitleBar and starts it in loadVideo. Any failure in this chain posts message 1, which shows
 * the error view.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.mivetia.R;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import app.util.ThemeUtil;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;
import app.util.NetworkUtils;

import bravario.com.bravario.mode.MessageDetailLawMode;
import bravario.com.bravario.mode.MessageDetailNewMode;
import bravario.com.bravario.mode.MessageTimeMode;
import bravario.com.bravario.videoplayer.GSYVideoPlayer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class MessageVideoActivity extends TitleBarActivity {
	private RelativeLayout pictureOrVideoContainer;
	private TextView titleView,authorView,timeView;
	private WebView contentWebView;
	private GSYVideoPlayer videoPlayer;
	/**
	 * Set in onPause and cleared in onResume; while true, onConfigurationChanged does not forward
	 * rotation to the player.
	 */
	private boolean paused;
	private int newsType = 0;

	private OrientationUtils orientationUtils;
	/**
	 * Becomes true only in the player's onPrepared callback, so rotation handling stays off until
	 * playback has actually started.
	 */
	private boolean videoPrepared;
	/**
	 * Holds the article being shown; installApk replaces or fills it, and requestVideoUrl
	 * overwrites newsJpg with the resolved playable address.
	 */
	private MessageDetailNewMode messageDetail = new MessageDetailNewMode();
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means the article loaded: the layout must be inflated here, before
			// requestVideoUrl, because its callback runs initViews, which looks up views in this
			// layout.
			if(msg.what == 0){
				setContentLayout(R.layout.activity_message_video_detail);
				requestVideoUrl(messageDetail.newsJpg);
			} else if(msg.what == 1){
				showOtherError();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards only when the video is prepared and the activity is in the foreground.
		if(videoPrepared && !paused){
			//配置切换
			videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
		}

	}
	private void initTitleBar() {
		// Hides the player's own title and back button, since the activity's title bar supplies
		// the back action.
		videoPlayer.getCurrentPlayer().getTitleTextView().setVisibility(View.GONE);
		videoPlayer.getCurrentPlayer().getBackButton().setVisibility(View.GONE);
		//设置封面
		ImageView imageView = new ImageView(this);
		// The cover comes from jpgPath, while the video itself plays from newsJpg.
		Glide.with(this).load(messageDetail.jpgPath).into(imageView);
		videoPlayer.setThumbImageView(imageView);

		orientationUtils = new OrientationUtils(this, videoPlayer);
		// Rotation stays off until onPrepared enables it, and only if the player rotates with the
		// system setting.
		orientationUtils.setEnable(false);

		GSYVideoType.setShowType(-4);
		new GSYVideoOptionBuilder()
				.setIsTouchWiget(true)
				.setIsTouchWigetFull(true)
				.setRotateViewAuto(false)
				.setNeedShowWifiTip(true)
				.setLockLand(true)
				.setAutoFullWithSize(false)
				.setNeedLockFull(true)
				.setCacheWithPlay(true)
				.setShowFullAnimation(false)
				.setVideoAllCallBack(new GSYSampleCallBack() {
					@Override
					public void onPrepared(String url, Object... objects) {
						super.onPrepared(url, objects);
						//开始播放了才能旋转和全屏
						orientationUtils.setEnable(videoPlayer.isRotateWithSystem());
						videoPrepared = true;
					}

					@Override
					public void onQuitFullscreen(String url, Object... objects) {
						super.onQuitFullscreen(url, objects);
					}

					@Override
					public void onPlayError(String url, Object... objects) {
						super.onPlayError(url, objects);
						if (!NetworkUtils.isNetworkAvailable(MessageVideoActivity.this))
						{
							Toast.makeText(MessageVideoActivity.this, "当前网络连接不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(MessageVideoActivity.this, "当前视频播放失败", Toast.LENGTH_SHORT).show();
						}
					}
				}).setLockClickListener(new LockClickListener() {
			@Override
			public void onClick(View view, boolean lock) {

				if (orientationUtils != null) {
					//配合onConfigurationChanged
					orientationUtils.setEnable(!lock);
				}
			}
		}).build(videoPlayer);

		//设置全屏按键功能
		videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				videoPlayer.startWindowFullscreen(MessageVideoActivity.this, true, true);
			}
		});
	}
	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		pictureOrVideoContainer = (RelativeLayout) findViewById(R.id.message_detail_picorvideo);
		titleView = (TextView) findViewById(R.id.message_detail_title);
		contentWebView = (WebView) findViewById(R.id.message_detail_content);
		authorView = (TextView) findViewById(R.id.message_detail_author);
		timeView = (TextView) findViewById(R.id.message_detail_time);
		videoPlayer = (GSYVideoPlayer) findViewById(R.id.shipin_video);
		videoPlayer.setEnlargeImageRes(R.mipmap.full_screen50);
		videoPlayer.setShrinkImageRes(R.mipmap.full_screen50);

		// A transparent background lets the theme colour show behind the article HTML.
		contentWebView.setBackgroundColor(0);
		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				CrashReport.setJavascriptMonitor(view, true);
				super.onProgressChanged(view, newProgress);
			}
		});
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		String newscontent = messageDetail.newsContent;
		String style = "";
		// In the dark theme, inline black text is rewritten to white and a style block makes body
		// text and links white, so text stays readable on a dark background.
		if(ThemeUtil.getTheme(MessageVideoActivity.this)== R.style.AppTheme_Dark){//夜间模式
			newscontent = messageDetail.newsContent.replaceAll("color:#000000;", "color:#ffffff;");
			style = "<style>\n"+
					"body,a{color:#fff;}\n"+
					"</style>";
		}
		// Each img tag gets a style capping its width at the screen width. Every "background"
		// substring is then stripped, so a rule such as "background-color:red" becomes
		// "-color:red" and is no longer applied.
		String contentStr = newscontent.replace("<img", "<img style=\"max-width:100%;height:auto\"").replaceAll("background", "");
		Log.i("VideoDetail",contentStr);
		int type = getIntent().getIntExtra("type", -1);
		// For type 0 or 2, a single trailing semicolon is cut from the video address, e.g.
		// "a.mp4;" becomes "a.mp4".
		if(type == 0 || type == 2){
			if(messageDetail.newsJpg.charAt(messageDetail.newsJpg.length()-1) == ';'){
				messageDetail.newsJpg = messageDetail.newsJpg.substring(0, messageDetail.newsJpg.length()-1);
			}
		}
		newsType = getIntent().getIntExtra("newstype", 0);

		titleView.setText(messageDetail.newsTitle);

		contentWebView.loadDataWithBaseURL(null, style+contentStr, "text/html", "UTF-8", null);

		// Four cases: neither source nor author hides the label without removing its space, only
		// the author gives "作者:", only the source gives "来源:", and both are shown together.
		if(TextUtils.isEmpty(messageDetail.newsSource)){
			if(TextUtils.isEmpty(messageDetail.newsAuth)){
				authorView.setVisibility(View.INVISIBLE);
			}else{
				authorView.setText("作者:"+messageDetail.newsAuth);
			}
		}else{
			if(TextUtils.isEmpty(messageDetail.newsAuth)){
				authorView.setText("来源:"+messageDetail.newsSource);
			}else{
				authorView.setText("来源:"+messageDetail.newsSource+"   作者:"+messageDetail.newsAuth);
			}
		}
		// News type 0 shows a relative time label; any other type shows a relative day label for
		// the same update time.
		if(newsType == 0){
			timeView.setText(TimeUtils.getRelativeTimeLabel(messageDetail.updateTime.time));
		}else{
			timeView.setText(TimeUtils.getRelativeDayLabel(messageDetail.updateTime.time));
		}

		// The player must be configured before loadVideo calls setUp.
		initTitleBar();
		loadVideo();
	}
	private void loadVideo(){
		// Stops with a toast when there is no address, so the player is never set up with an empty
		// path.
		if(TextUtils.isEmpty(messageDetail.newsJpg)){
			Toast.makeText(this, "播放路径是空", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> header = new Hashtable<>();
		// For the two video hosts listed here no extra headers are sent; every other address is
		// requested with a Referer header.
		if(messageDetail.newsJpg.contains("v.newsportal.example")||messageDetail.newsJpg.contains("v2.newsportal.example")){
			header = null;
		}else{
			header.put("Referer", "http://mobile.newsportal.example");
		}
		videoPlayer.setMapHeadData(header);
		videoPlayer.setUp(messageDetail.newsJpg, true, messageDetail.newsTitle);
		videoPlayer.requestFocus();
	}
	private Bitmap extractVideoFrame(String path) throws IOException {
		MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
		try {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				metadataRetriever.setDataSource(path, new HashMap<String,String>());
			} else {
				metadataRetriever.setDataSource(path);
			}
			return metadataRetriever.getFrameAtTime(1000);
		} catch(RuntimeException e) {
			return null;
		} finally {
			try {
				metadataRetriever.release();
			} catch(RuntimeException e) {
			}
		}
	}
	@Override
	protected void installApk() {
		// A state of 0 loads a news item; any other value, including a missing extra (-1), loads a
		// law item. Both use the "id" extra, which defaults to 0.
		int state = getIntent().getIntExtra("state", -1);
		if(state == 0){
			Log.i("VideoDetail","http://mobile.newsportal.example/bss/service/getbasenewsdetail?newsId="+getIntent().getIntExtra("id", 0));
			CharsetStringRequeset stringRequest = new CharsetStringRequeset(0, "http://mobile.newsportal.example/bss/service/getbasenewsdetail?newsId="+getIntent().getIntExtra("id", 0),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("VideoDetail","aaa"+response.length());
							// Responses of 10 characters or fewer count as failures. Otherwise the
							// JSON is taken from the second CRLF-separated line, so the body is
							// expected to carry one line before the JSON.
							if(response.length()>10){
								Gson gson = new Gson();
								messageDetail = gson.fromJson(response.split("\r\n")[1], MessageDetailNewMode.class);
								messageHandler.sendEmptyMessage(0);
							}else{
								messageHandler.sendEmptyMessage(1);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("VideoDetail", "出错了");
					messageHandler.sendEmptyMessage(1);
				}
			});
			VolleyService.addToQueue(this, stringRequest);
		}else{
			String url = "http://mobile.newsportal.example/bss/service/lawService!doLawDetail.do?id="+getIntent().getIntExtra("id", 0);
			CharsetStringRequeset stringRequest = new CharsetStringRequeset(0, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("VideoDetail","aaa"+response.length());
							// Law responses need more than 30 characters. Their fields are copied
							// into messageDetail with new time objects, so initViews can treat
							// both article kinds the same way.
							if(response.length()>30){
								Gson gson = new Gson();
								MessageDetailLawMode lawDetail = gson.fromJson(response, MessageDetailLawMode.class);
								messageDetail.createTime = new MessageTimeMode();
								messageDetail.updateTime = new MessageTimeMode();
								messageDetail.createTime.time = TimeUtils.parseDateToMillis(lawDetail.data.createTime);
								messageDetail.updateTime.time = TimeUtils.parseDateToMillis(lawDetail.data.updateTime);
								messageDetail.newsAuth = lawDetail.data.newsAuth;
								messageDetail.newsContent = lawDetail.data.lawContent;
								messageDetail.newsTitle = lawDetail.data.lawTitle;
								messageDetail.newsSource = lawDetail.data.lawSource;
								// The law item's jpgPath is used both as the video address and as
								// the cover image.
								messageDetail.newsJpg = lawDetail.data.jpgPath;
								messageDetail.jpgPath = lawDetail.data.jpgPath;
								messageHandler.sendEmptyMessage(0);
							}else{
								messageHandler.sendEmptyMessage(1);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("VideoDetail", "出错了");
					messageHandler.sendEmptyMessage(1);
				}
			});
			VolleyService.addToQueue(this, stringRequest);
		}

	}
	public void requestVideoUrl(String url){
		// The article's stored address is sent URL-encoded to the video service, which replies
		// with JSON whose "realUrl" field holds an encoded playable address.
		String requestUrl = "http://www.videocloud.example/dsyun/gss/service/goodsService!doGetNewVideoPaht.do?urls="+URLEncoder.encode(url);
		CharsetStringRequeset stringrequest = new CharsetStringRequeset(requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					messageDetail.newsJpg = URLDecoder.decode(jsonObject.getString("realUrl"));
					// initViews runs inside this try, so an exception in view setup is handled
					// like a bad response: the loading view is removed and the error view shown.
					initViews();
				} catch (Exception e) {
					removeLoadingView();
					messageHandler.sendEmptyMessage(1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				removeLoadingView();
				messageHandler.sendEmptyMessage(1);
			}
		});
		VolleyService.addToQueue(MessageVideoActivity.this, stringrequest);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading view stays up until the article and video address have been resolved.
		showContentLoading();
		setReturnImage(R.drawable.ic_back);
		setReturnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not in portrait, the back button first forces portrait and only a press in
				// portrait closes the screen.
				if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
					MessageVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else{
					MessageVideoActivity.this.finish();
				}
			}
		});
		installApk();
	}
	@Override
	protected void onDestroy() {
		// Both fields stay null if loading failed before initViews, hence the checks.
		if(videoPlayer != null){
			videoPlayer.getCurrentPlayer().release();
		}
		if(orientationUtils != null)
			orientationUtils.releaseListener();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same two-step handling as the title bar button. The super method
		// is not called for it, so the default back handling does not run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
				MessageVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("资讯详情");
		MobclickAgent.onPause(this);
		// Pauses only a video that is actually playing; onResume resumes whenever a player exists.
		if(videoPlayer!=null && videoPlayer.isInPlayingState()){
			videoPlayer.onVideoPause();
		}
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking is paired with onPause so each visit to this page is recorded as
		// one start and one end.
		MobclickAgent.onPageStart("资讯详情");
		MobclickAgent.onResume(this);
		if(videoPlayer!=null ){
			videoPlayer.onVideoResume();
		}
		paused = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
