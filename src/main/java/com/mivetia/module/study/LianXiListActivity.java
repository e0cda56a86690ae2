/*
 * Downloads the practice entries for the course id in the "id" extra and shows them through
 * LianXiListAdapter. onCreate sets up the title bar, whose left button closes the screen, and then
 * starts the GET request behind a loading dialog. The response text is split into lines and the
 * entries are parsed into mList. An empty message to handler then builds the adapter over that
 * list and attaches it to the ListView.
 */
package com.mivetia.module.study;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.KeJianListMode;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习列表Activity
 */
public class LianXiListActivity extends BaseActivity {
	private TitleBarUI mTitleBar;
	private ListView mListView;
	private LianXiListAdapter mAdapter;
	private List<KeJianListMode> mList = new ArrayList<KeJianListMode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianxilist);
		initView();
		initData();
	}

	private void initView() {
		mTitleBar = (TitleBarUI) findViewById(R.id.lianxi_list_titleBar);
		mListView = (ListView) findViewById(R.id.lianxi_list_listview);
		mTitleBar.setLeftImageResources(R.drawable.left);
		mTitleBar.setZhongjianText("练习列表");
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

	private void initData() {
		Log.i("请求：", "http://mobile.lawstudy.example/sps/service/getcoursestudy?courseId=" + getIntent().getStringExtra("id"));
		showDialog("数据加载中");
		CharsetStringRequeset
				mRequeset = new CharsetStringRequeset(
						"http://mobile.lawstudy.example/sps/service/getcoursestudy?courseId=" + getIntent().getStringExtra("id"), new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								Log.i("CYX", result);
								// Each entry line has the form id_title_type
								String str[] = result.split("\n");
								// The toast appears when the response splits into fewer than two
								// lines. Even then, handler is still sent a message and installs
								// an adapter over whatever mList holds.
								if((str.length / 2)==0){
									Toast t = Toast.makeText(LianXiListActivity.this, "没有内容了", Toast.LENGTH_SHORT);
									t.setGravity(Gravity.CENTER, 0, 0);
									t.show();
								}
								for (int i = 0; i * 2 + 2 < str.length; i++) {
									Log.i("CYX", "STR::::" + str[i * 2 + 2]);
									// Each entry must split into at least three parts on '_'. The
									// first three become id, title and type.
									String temp[] = str[i * 2 + 2].split("_");
									KeJianListMode mode = new KeJianListMode();
									mode.id = temp[0];
									mode.title = temp[1];
									mode.type = temp[2];
									mList.add(mode);
								}
								handler.sendEmptyMessage(0);
								dismissDialog();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure no message is sent to handler, so no adapter is
								// created. Only the error toast is shown and the dialog is closed.
								VolleyErrorUtils.showToast(MyApplication.getContext(), error);
								dismissDialog();
							}
						});
		HttpTools.requestByGet(this, mRequeset);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message builds a new adapter over the same mList instance.
			mAdapter = new LianXiListAdapter(LianXiListActivity.this, mList);
			mListView.setAdapter(mAdapter);
		};
	};
}
