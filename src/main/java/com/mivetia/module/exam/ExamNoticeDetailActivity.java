/*
 * Shows the title and content of one notice. onCreateView inflates the layout and binds the two
 * text views, then initData shows a loading dialog through the host BaseActivity. It then requests
 * the notice whose id comes from PadShouyeActivity.getInstance().getNotifyItem(). The response
 * text is split into lines and stored in lines, then the handler is messaged to scan those lines
 * for markers and fill the views.
 */
package com.mivetia.module.exam;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.module.user.PadShouyeActivity;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;

public class ExamNoticeDetailActivity extends Fragment {
	
	private TextView mTitleTv,mContentTv;
	private View view;
	private RequestQueue mQueue;
	/**
	 * Filled in onResponse before the handler message is sent; handleMessage reads it.
	 */
	private String[] lines;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//截取字符串
			for(int i = 1; i < lines.length; i++){
				Log.i("CYX", lines[i]);
				if(lines[i].trim().equals("noticeTitle")){
					mTitleTv.setText(lines[i+2]);
					Log.i("CYX", "标题设置了");
				}
				if(lines[i].trim().equals("noticeContent")){
					String content = lines[i+2];
					for(int k = i+3; k<lines.length; k++){
						if(lines[k].indexOf("$")!=0){
							content+="\n"+lines[k];
						}else{
							break;
						}
					}
					mContentTv.setText(content);
					Log.i("CYX", "内容设置了");
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_notice_detail, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		mTitleTv = (TextView) view.findViewById(R.id.notice_detail_title_tv);
		mContentTv = (TextView) view.findViewById(R.id.notice_detail_content_tv);
	}

	private void initData() {
		((BaseActivity)getActivity()).showDialog("数据加载中");
		// The host activity is cast to BaseActivity to show the dialog, so this fragment needs
		// such a host.
		mQueue = HttpTools.getQueen(getActivity());
		int i = PadShouyeActivity.getInstance().getNotifyItem();
		mQueue.add(new CharsetStringRequeset("http://mobile.exam-service.example/useris/service/getnoticedetail?noticeId="+i,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("CYX", response);
						lines = response.split("\n");
						if(lines.length > 1){
							Log.i("CYX", lines[1]);
						}
						handler.sendEmptyMessage(0);
						// After the fragment is detached getActivity returns null, so the dialog
						// is dismissed only while it is attached.
						if( getActivity() !=null ){
							((BaseActivity)getActivity()).dismissDialog();
						}
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtils.showToast(MyApplication.getContext(), error);
						if( getActivity() !=null ){
							((BaseActivity)getActivity()).dismissDialog();
						}
					}
				}));
	}

}
