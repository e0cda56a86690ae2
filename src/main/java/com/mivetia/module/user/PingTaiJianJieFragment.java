/*
 * Shows a platform introduction page: onCreateView hides the layout's own title bar and then
 * requests an HTML page over HTTP. The response string is stored in a field and a handler loads it
 * into a WebView.
 */
package com.mivetia.module.user;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;

public class PingTaiJianJieFragment extends Fragment{
		/**
		 * Runs on the thread that created the fragment, after onResponse has stored
		 * responseString, and loads the HTML as UTF-8 with no base URL.
		 */
		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mTextView.getSettings().setDefaultTextEncodingName("UTF-8"); 
				mTextView.loadDataWithBaseURL(null, responseString, "text/html", "UTF-8", null);

			};
		};
		private TitleBarUI mTitleBar;
		private WebView mTextView;
		private int cid;
		private String Nid;
		private View view;
		private RequestQueue mQueue;
		private String responseString;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view=inflater.inflate(R.layout.activity_anlidetail, null);
			initView();
			initData();
			return view;
		}
		private void initView() {
			mTextView = (WebView) view.findViewById(R.id.anliDetail_tv);
			mTitleBar=(TitleBarUI)view.findViewById(R.id.anliDetail_title);
			// The layout's own title bar is hidden; the host activity's title bar stays in use.
			mTitleBar.setVisibility(View.GONE);
			cid=871;
		}
		/**
		 * 联网获得平台简介页面
		 */
		private void initData() {
			String ss="";
			// With cid fixed at 871 in initView, this always picks the Single/Sid query, and Nid
			// is then set to 871 as well.
			if(cid==871||cid==870){
				ss="action=Single&Sid=";
			}else{
				ss="action=NewsUi&Nid=";
			}
				Nid="871";
			((BaseActivity) getActivity()).showDialog("数据加载中");
			mQueue=HttpTools.getQueen(getActivity());
			mQueue.add(new StringRequest("http://app.padservice.example/api2.aspx?"+ss+Nid,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							//网络获取的网页
							Log.i("CYX", response);
							responseString=response;
							handler.sendEmptyMessage(0);
							// The fragment may already be detached when the reply arrives;
							// getActivity is then null and the dialog call is skipped.
							if(getActivity()!=null)
								((BaseActivity) getActivity()).dismissDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							VolleyErrorUtils.showToast(MyApplication.getContext(),
									arg0);
							if(getActivity()!=null)
								((BaseActivity) getActivity()).dismissDialog();
						}
					}));
		}
	}
