/*
 * Shows one article's HTML in a WebView. initView reads the "from" column id and sets the title to
 * match. initData then picks the API action from that id, requests the page with the "Nid" extra,
 * stores the raw response in responseString and signals the handler, which loads it into the
 * WebView. initView must run before initData because the URL choice depends on cid.
 */
package com.mivetia.module.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;

/**
 * 案例，资讯，速递等栏目的详情页面
 */
public class AnLiDetailActivity extends BaseActivity {
	private TitleBarUI mTitleBar;
	private WebView mTextView;

	private RequestQueue mQueue;
	private String responseString;

	private String Nid;
	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anlidetail);
		initView();
		initData();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mTextView = (WebView) findViewById(R.id.anliDetail_tv);
		mTitleBar = (TitleBarUI) findViewById(R.id.anliDetail_title);
		// The id defaults to 0 when the extra is absent, which matches none of the ids below and
		// leaves the title text unset.
		cid = getIntent().getIntExtra("from", 0);
		if (cid == 868) {
			mTitleBar.setZhongjianText("典型案例详情");
		}
		if (cid == 869) {
			mTitleBar.setZhongjianText("法治资讯详情");
		}
		if (cid == 867) {
			mTitleBar.setZhongjianText("法规速递详情");
		}
		if (cid == 871) {
			mTitleBar.setZhongjianText("平台简介");
		}
		if (cid == 870) {
			mTitleBar.setZhongjianText("试用帐号");
		}
		mTitleBar.setLeftImageResources(R.drawable.left);
		mTitleBar.setListener(new TitleBarListener() {

			@Override
			public void zuobian() {
				finish();
			}

			@Override
			public void zhongjian() {
			}

			@Override
			public void youbian() {
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		String url;
		// Ids 871 and 870 are fetched as single pages by Sid, and every other id as a news item by
		// Nid; for example, from 870 with Nid "870" the query is action=Single&Sid=870.
		if (cid == 871 || cid == 870) {
			url = "action=Single&Sid=";
		} else {
			url = "action=NewsUi&Nid=";
		}
		// A missing extra is null, and string concatenation then appends the text "null" to the
		// URL.
		Nid = getIntent().getStringExtra("Nid");
		showDialog("数据加载中");
		mQueue = HttpTools.getQueen(this);
		mQueue.add(new StringRequest("http://app.lawapp.example/api2.aspx?" + url + Nid, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("CYX", response);
				responseString = response;
				// responseString is assigned before the message is sent, so the handler renders
				// the response that just arrived.
				handler.sendEmptyMessage(0);
				dismissDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorUtils.showToast(MyApplication.getContext(), error);
				dismissDialog();
			}
		}));
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			mTextView.getSettings().setDefaultTextEncodingName("UTF-8");
			mTextView.loadDataWithBaseURL(null, responseString, "text/html", "UTF-8", null);
		}
	};
}
