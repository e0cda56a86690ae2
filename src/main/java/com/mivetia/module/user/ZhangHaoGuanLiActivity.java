/*
 * Shows the current user's account details read-only and offers entries to the edit-info and
 * change-password screens. Each onResume calls initData, which opens a progress dialog and queues
 * a GET for the user's details. The response is split by hand into mMap, and a Handler message
 * then fills the text views and replaces AppStore.userInfo with that map, which
 * XiuGaiXinXiActivity reads for its prefill. Clicks ask the host PadShouyeActivity singleton to
 * swap in a new fragment.
 */
package com.mivetia.module.user;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;

import java.util.HashMap;
import java.util.Map;

public class ZhangHaoGuanLiActivity extends Fragment implements OnClickListener {
	private View view;
	private RequestQueue mQueue;
	private TextView mDianZiYouXiang,mXingMing,mZhangHao,mLianXiDiZhi,mXingBie,
			mDianHuaHaoMa,mSuoZaiDi,mSuoZaiDanWei,mZhiWuJiBie,mShenFenZhengHaoMa;
	private RelativeLayout mXiuGaiXinXi,mXiuGaiMiMa;
	/**
	 * Rebuilt on each response; the handler reads it and then shares it as AppStore.userInfo.
	 */
	private Map<String, String> mMap;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_zhanghaoguanli, null);
		initView();
		
		return view;
	}
	
	private void initView(){
		mXingMing = (TextView) view.findViewById(R.id.guanli_name);
		mZhangHao = (TextView) view.findViewById(R.id.guanli_userid);
		mXingBie = (TextView) view.findViewById(R.id.guanli_gender);
		mSuoZaiDi =  (TextView) view.findViewById(R.id.guanli_suozaidi);
		mDianZiYouXiang = (TextView) view.findViewById(R.id.guanli_email);
		mLianXiDiZhi = (TextView) view.findViewById(R.id.guanli_address);
		mDianHuaHaoMa = (TextView) view.findViewById(R.id.guanli_phone);
		mSuoZaiDanWei = (TextView) view.findViewById(R.id.guanli_danwei);
		mZhiWuJiBie = (TextView) view.findViewById(R.id.guanli_zhiwu);
		mShenFenZhengHaoMa = (TextView) view.findViewById(R.id.guanli_shenfenzheng);
		mXiuGaiXinXi = (RelativeLayout) view.findViewById(R.id.xiugaixinxi_layout);
		mXiuGaiMiMa = (RelativeLayout) view.findViewById(R.id.xiugaimima_layout);
		mXiuGaiXinXi.setOnClickListener(this);
		mXiuGaiMiMa.setOnClickListener(this);
	}
	
	private void initData(){
		((BaseActivity)getActivity()).showDialog("数据加载中");
		mQueue = HttpTools.getQueen(getActivity());
		mQueue.add(new CharsetStringRequeset("http://mobile.userservice.example/useris/service/getdetail?userAccount="+MyApplication.getUserInfo().userid, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("CYX", response);
				// Drops the first character and the last two, so a 10-character body keeps indices
				// 1 through 7.
				String json = response.substring(1,response.length()-2);
				Log.i("CYX", "json:"+json);
				// 按引号外的逗号拆分并去掉引号，相邻两项依次作为键和值
				String[] str = json.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
				mMap = new HashMap<String, String>();
				// Pieces are taken in key/value pairs, and an odd leftover is ignored, so five
				// pieces give two entries.
				for(int i=0;i<str.length/2;i++){
					mMap.put(str[i*2].replace("\"", ""), str[i*2+1].replace("\"", ""));
				}
				// The handler ignores the message code; it only moves the view updates onto the
				// looper of the thread that created the fragment.
				handler.sendEmptyMessage(0);
				if(getActivity()!=null){
					((BaseActivity)getActivity()).dismissDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorUtils.showToast(MyApplication.getContext(), error);
				if(getActivity()!=null){
					((BaseActivity)getActivity()).dismissDialog();
				}
			}
		}));
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructed the fragment.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Sex is updated only when present and non-empty: "0" shows 女 and any other value
			// shows 男.
			if(mMap.get("userSex")!=null&&!mMap.get("userSex").equals("")){
				mXingBie.setText(mMap.get("userSex").equals("0")?"女":"男");
			}
			mZhiWuJiBie.setText(mMap.get("rankName"));
			mDianHuaHaoMa.setText(mMap.get("userPhone"));
			mDianZiYouXiang.setText(mMap.get("userEmail"));
			mSuoZaiDi.setText(mMap.get("areaName"));
			mSuoZaiDanWei.setText(mMap.get("domainName"));
			mXingMing.setText(mMap.get("userName"));
			// The account shown comes from MyApplication, not from the parsed map.
			mZhangHao.setText(MyApplication.getUserInfo().userid);
			mLianXiDiZhi.setText(mMap.get("userAddress"));
			mShenFenZhengHaoMa.setText(mMap.get("userIdCard"));
			// The edit screen prefills from this map, so it reflects the last successful load.
			AppStore.userInfo = mMap;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means that returning from the edit screen shows the updated
		// details.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiugaixinxi_layout:
			// A new fragment is created on each tap and passed to the host with its matching
			// screen constant.
			PadShouyeActivity.getInstance().translationFragment(new XiuGaiXinXiActivity(), PadShouyeActivity.XIUGAI_XINXI);
			break;
			
		case R.id.xiugaimima_layout:
			PadShouyeActivity.getInstance().translationFragment(new XiuGaiMiMaActivity(), PadShouyeActivity.XIUGAI_MIMA);
			break;
		default:
			break;
		}
	}
}
