/*
 * Result screen of a finished exam. On creation it POSTs the answers built from
 * AppStore.answerList and AppStore.ExamInfo, and on code 200 it shows the returned score via the
 * handler. It also shows time used from the "SpandTime" extra, the question count and the attempts
 * left. The retake button posts another request; when the server answers 200 it starts
 * ExamMainActivity with this screen's extras, attempts reduced by one, and finishes. The end
 * button asks for confirmation and then opens PadShouyeActivity.
 */
package com.mivetia.module.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.CanExamMode;
import com.mivetia.mode.JiaoJuanMode;
import com.mivetia.module.user.PadShouyeActivity;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class KaoShiChengJiActivity extends BaseActivity{
	
	private TitleBarUI mTitleBar;
	/**
	 * 用时
	 */
	private TextView mTimeView,
	/**
	 * 题目总数
	 */
	mTiMuZongShu,
	/**
	 * 成绩
	 */
	mChengJi,
	/**
	 * 剩余次数
	 */
	mShengYuCiShu;
	private Button mChongXinKaoShi, mJieShuKaoShi;
	/**
	 * Submit response; set in onResponse before the handler message and read in handleMessage.
	 */
	private JiaoJuanMode mMode;
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A score with no "." is shown as is. With a dot, one trailing '0' is dropped, so
			// "85.50" shows "85.5" and "92.5" is unchanged.
			if(mMode.message.indexOf(".") == -1){
				mChengJi.setText(mMode.message);
			}else{
				String point = mMode.message;
				if(point.charAt(point.length()-1) == '0'){
					mChengJi.setText(point.substring(0, point.length()-1));
				}else{
					mChengJi.setText(point);
				}
			}
			Log.i("CYX", mMode.message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoshichengji);
		initView();
		initData();
	}

	
	private void initView(){
		mTitleBar = (TitleBarUI) findViewById(R.id.kaoshichengji_titlebar);
		mTimeView = (TextView) findViewById(R.id.kaoshichengji_time_tv);
		mTiMuZongShu = (TextView) findViewById(R.id.kaoshichengji_timuzongshu_tv);
		mChengJi = (TextView) findViewById(R.id.kaoshichengji_chengji_tv);
		mShengYuCiShu = (TextView) findViewById(R.id.kaoshichengji_shengyucishu_tv);
		mChongXinKaoShi = (Button) findViewById(R.id.kaoshichengji_chongxinkaoshi);
		mJieShuKaoShi = (Button) findViewById(R.id.kaoshichengji_jieshukaoshi);
		
		mTitleBar.setLeftImageResources(R.drawable.left);
		mTitleBar.setZhongjianText("考试结果");
		// Seconds are split into parts: 3725 gives 1小时2分5秒 (3725/3600 = 1, 125/60 = 2, 125%60 =
		// 5), 125 gives 2分5秒, and the default 0 gives 0秒.
		int time = getIntent().getIntExtra("SpandTime", 0); 
		String timeStr; 
		if(time >= 3600){ 
			timeStr = time/3600+"小时"+time%3600/60+"分"+time%60+"秒"; 
			}else if(time >= 60){ 
				timeStr = time/60+"分"+time%60+"秒"; 
		}else{ 
			timeStr = time+"秒"; 
		} 
		mTimeView.setText("使用时间"+timeStr); 
		mTiMuZongShu.setText("题目总数"+AppStore.answerList.size());
		// The attempt count arrives as a string and the view shows one less, e.g. "3" shows 2次.
		// When the extra is absent the text is left unset.
		if(getIntent().getStringExtra("KaoShiCiShu") != null){
			int kaoshicishu = Integer.parseInt(getIntent().getStringExtra("KaoShiCiShu"));
			mShengYuCiShu.setText("剩余考试次数"+(kaoshicishu-1)+"次");
		}
		mChongXinKaoShi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog("加载中");
				HttpTools.requestByGet(KaoShiChengJiActivity.this, new CharsetStringRequeset(Request.Method.POST, 
						"http://mobile.exam-service.example/ess/service/myexam/myExamAo!doComeExam.do", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("CYX", response);
						Gson mGson = new Gson();
						CanExamMode mmode = mGson.fromJson(response, CanExamMode.class);
						// Only code 200 starts a new attempt. The extras are copied forward with
						// KaoShiCiShu lowered, e.g. "3" becomes "2", so the count carries over
						// between attempts. finish() keeps back navigation from returning to this
						// result.
						if(mmode.code == 200){
							Intent examIntent = new Intent(KaoShiChengJiActivity.this, ExamMainActivity.class);
							examIntent.putExtra("ExamId", getIntent().getStringExtra("ExamId"));
							examIntent.putExtra("id", getIntent().getStringExtra("id"));
							if(getIntent().getStringExtra("KaoShiCiShu") != null){
								int num = Integer.parseInt(getIntent().getStringExtra("KaoShiCiShu"))-1;
								examIntent.putExtra("KaoShiCiShu", num+"");
							}
							examIntent.putExtra("RandomType", getIntent().getStringExtra("RandomType"));
							examIntent.putExtra("From", getIntent().getStringExtra("From"));
							examIntent.putExtra("Title", getIntent().getStringExtra("Title"));
							examIntent.putExtra("Time", getIntent().getIntExtra("Time",0));
							dismissDialog();
							startActivity(examIntent);
							finish();
						}else{
							// Any other code shows the server message and stays on this screen.
							Toast.makeText(KaoShiChengJiActivity.this, mmode.message, Toast.LENGTH_SHORT).show();
							dismissDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtils.showToast(MyApplication.getContext(), error);
						dismissDialog();
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("examId", getIntent().getStringExtra("ExamId"));
						map.put("userAccount", MyApplication.getUserInfo().userid);
						// The user's points are read from the "tpoint" entry of AppStore.userInfo.
						map.put("myPoint", AppStore.userInfo.get("tpoint"));
						return map;
					}
				});
			}
		});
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
		mJieShuKaoShi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(KaoShiChengJiActivity.this);
				builder.setMessage("确定要退出考试吗?");
				builder.setTitle("提示");
				// Confirming opens PadShouyeActivity without finishing this activity.
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i =new Intent(KaoShiChengJiActivity.this, PadShouyeActivity.class);
						startActivity(i);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		
	}
	/**
	 * Called once from onCreate after initView, so answers are submitted each time the screen is
	 * created. The dialog is closed on both the success and error paths.
	 */
	private void initData(){
		showDialog("数据加载中");
		Log.i("CYX", "http://mobile.exam-service.example/ess/service/myexam/myExamAo!doCommitExam.do ");
		HttpTools.requestByGet(this, new CharsetStringRequeset(Request.Method.POST, 
				"http://mobile.exam-service.example/ess/service/myexam/myExamAo!doCommitExam.do", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("CYX", response);
						Gson mGson = new Gson();
						mMode = mGson.fromJson(response, JiaoJuanMode.class);
						if(mMode.code == 200){
							// The score is formatted only on code 200; otherwise the message is
							// shown as a toast instead.
							handler.sendEmptyMessage(0);
							Toast.makeText(KaoShiChengJiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(KaoShiChengJiActivity.this, mMode.message, Toast.LENGTH_SHORT).show();
						}
						dismissDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtils.showToast(MyApplication.getContext(), error);
						dismissDialog();
					}
				}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("domainCode", AppStore.userInfo.get("domainCode"));
				map.put("examId", getIntent().getStringExtra("ExamId"));
				// getAnswerString reads the current AppStore state, and it runs again for the log
				// line below.
				map.put("myExamAnswer", getAnswerString());
				map.put("paperId", getIntent().getStringExtra("id"));
				// series carries AppStore.randomSize as a string.
				map.put("series", AppStore.randomSize+"");
				map.put("userAccount", AppStore.user.data.userAccount);
				Log.i("domainCode", AppStore.userInfo.get("domainCode"));
				Log.i("examId", getIntent().getStringExtra("ExamId"));
				Log.i("myExamAnswer", getAnswerString());
				Log.i("paperId", getIntent().getStringExtra("id"));
				Log.i("series", AppStore.randomSize+"");
				Log.i("userAccount", AppStore.user.data.userAccount);
				Log.i("CYX", "走了");
				return map;
			}
		});
	}
	
	/**
	 * 生成所提交的答案的字串
	 */
	private String getAnswerString(){
		// Builds a JSON array by concatenation, with one object per answerList entry. Entry i of
		// AppStore.ExamInfo is assumed to describe entry i of answerList. questionId is written
		// unquoted and answerNo quoted. A null selectId gives an empty answerNo.
		String answer = "[";
		for(int i=0; i < AppStore.answerList.size(); i++){
			if(AppStore.answerList.get(i).selectId == null){//如果没选择
				answer = answer+"{\"questionId\":"+AppStore.answerList.get(i).questionId+"," +
						"\"answerNo\":\"\"}";
			}else{
				String answerNo = "";
				// For type "1", the saved row index is mapped to its letter through itemNo: itemNo
				// "C,A,B,D" with selectId "1" gives "A". An empty selectId leaves "".
				if(AppStore.ExamInfo.get(i).type.trim().equals("1") && !AppStore.answerList.get(i).selectId.isEmpty()){
					answerNo = AppStore.ExamInfo.get(i).itemNo.split(",")[Integer.parseInt(AppStore.answerList.get(i).selectId)];
				}
				if(AppStore.ExamInfo.get(i).type.trim().equals("2")){
					// For type "2", each saved index is mapped the same way and joined with
					// commas, so "0,2" with the itemNo above gives "C,B".
					String[] duoxuanStr = AppStore.answerList.get(i).selectId.split(",");
					for (int i1 = 0; i1 < duoxuanStr.length; i1++) {
						if(i1 ==0){
							answerNo = AppStore.ExamInfo.get(i).itemNo.split(",")[Integer.parseInt(duoxuanStr[i1])];
						}else{
							answerNo += ","+AppStore.ExamInfo.get(i).itemNo.split(",")[Integer.parseInt(duoxuanStr[i1])];
						}
					}
				}
				if(AppStore.ExamInfo.get(i).type.trim().equals("3")){
					// For type "3", row 0 (the first panduan text) is sent as "1" and any other
					// row as "0".
					if(Integer.parseInt(AppStore.answerList.get(i).selectId) == 0){
						answerNo = "1";
					}else{
						answerNo = "0";
					}
				}
				answer +="{\"questionId\":"+AppStore.answerList.get(i).questionId+"," +
						"\"answerNo\":\""+ answerNo +"\"}";
			}
		}
		answer += "]";
		return answer;
	}

}
