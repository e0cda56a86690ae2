/*
 * Lists the articles of one column. initView wires the XListView, initTitle reads the "from"
 * column id and sets the title, and getData fetches JSON parsed into AnLiMode, which the handler
 * turns into a fresh adapter. Pull-to-refresh and load-more both call getData again. Tapping a row
 * opens AnLiDetailActivity with that row's Nid and the same column id. initTitle must run before
 * getData because the URL carries cid.
 */
package com.mivetia.module.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.AnLiMode;
import com.mivetia.tools.GsonRequest;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;
import com.mivetia.view.XListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 点击欢迎页面的资讯，速递，案例之后跳到这里。
 */
public class DianXingAnLiActivity extends BaseActivity {

	private int cid;// 栏目ID
	private TitleBarUI mTitleBar;
	private XListView mXListView;

	/**
	 * page grows by one per load-more and becomes the digit prefix of the requested page size.
	 */
	private int page = 1;
	private boolean isLoadMore = false;
	private boolean isPull = false;

	private AnLiMode mMode;
	private DianXingAnLiAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianxinganli);
		initView();
		initTitle();
		getData();
	}

	/**
	 * 标题栏初始化
	 */
	private void initTitle() {
		cid = getIntent().getIntExtra("from", 0);
		String title = "";
		if (cid == 868) {
			title = "典型案例";
		}
		if (cid == 867) {
			title = "法规速递";
		}
		if (cid == 869) {
			title = "法治资讯";
		}
		mTitleBar.setZhongjianText(title);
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
	
	private void initView(){
		mTitleBar = (TitleBarUI) findViewById(R.id.anli_titleBar);
		mXListView = (XListView) findViewById(R.id.anli_xListView);
		mXListView.setPullLoadEnable(true);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(DianXingAnLiActivity.this,
						AnLiDetailActivity.class);
				// Subtracting one maps the clicked position to a list index, so position 1 reads
				// element 0; mMode must already hold a response.
				i.putExtra("Nid", mMode.list.get(position - 1).Nid);
				i.putExtra("from",cid);
				startActivity(i);
			}
		});
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isPull = true;
				getData();
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// page is raised before the request and lowered again in the error listener if the
				// request fails.
				page++;
				getData();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		showDialog("数据加载中");
		// The query always asks for page 1 and builds pagesize by appending "0" to page, so page 1
		// gives pagesize=10 and page 3 gives pagesize=30. Each load therefore refetches every item
		// shown so far plus ten more.
		String url = "http://app.lawapp.example/api2.aspx?" + "action=NewsList&page=1&pagesize="+page+"0&cid=" + cid;
		GsonRequest<AnLiMode> mGson = new GsonRequest<AnLiMode>(
				Method.GET, url, AnLiMode.class,
				new Response.Listener<AnLiMode>() {

					@Override
					public void onResponse(AnLiMode resultBean) {
						if (resultBean.list != null && resultBean.list.size() > 0) {
							Log.i("CYX", resultBean.list.get(0).title);
						}
						// Both flags are cleared on success and on failure, so the next pull or
						// load-more starts from a clean state.
						isLoadMore = false;
						isPull = false;
						mMode = resultBean;
						handler.sendEmptyMessage(1);
						dismissDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						VolleyErrorUtils.showToast(MyApplication.getContext(),
								volleyError);
						if (isLoadMore) {
							page--;
						}
						isLoadMore = false;
						isPull = false;
						mXListView.stopLoadMore();
						mXListView.stopRefresh();
						dismissDialog();

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returns an empty map; every parameter travels in the URL.
				Map<String, String> map = new HashMap<String, String>();
				Log.i("CYX", "走了");
				return map;
			}
		};
		HttpTools.requestByGet(this, mGson);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				// The adapter is rebuilt from the whole new list and replaces the old one, which
				// fits the cumulative page size above.
				mAdapter = new DianXingAnLiAdapter(DianXingAnLiActivity.this,
						mMode.list);
				mXListView.setAdapter(mAdapter);
			}
		};
	};

}
