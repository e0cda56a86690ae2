/*
 * Hosts the tablet home screen: a left column of six clickable items swaps fragments into one
 * container, and the title bar's left button and the back key step out of sub-pages. On creation
 * it loads the user's details over HTTP and parses them into a string map. A main-thread handler
 * then fills the name, gender and phone labels, publishes the map to AppStore and, the first time
 * only, opens the home item. The nowPage field ties navigation together: setSelectItem resets it
 * to 0, the two-argument translationFragment records a sub-page code, and both back paths read it
 * to choose the fragment to return to or to finish the activity.
 */
package com.mivetia.module.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import bravario.com.bravario.mode.examNotifyListMode;
import com.mivetia.module.exam.ExamActivity;
import com.mivetia.module.study.StudyActivity;
import com.mivetia.overall.AppStore;
import com.mivetia.point.MyPointActivity;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平板首页activity，左侧栏切换各功能页面
 * 
 *
 */
@SuppressLint("HandlerLeak")
public class PadShouyeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and returned by getInstance so fragments can reach this activity, for
	 * example to hide the keyboard; it is null until the first onCreate runs.
	 */
	private static PadShouyeActivity instance;
	private LinearLayout mShouYeLayout;
	private LinearLayout mZhangHuGuanLiLayout;
	private LinearLayout mWoDeXueXiLayout;
	private LinearLayout mWoDeKaoShiLayout;
	private LinearLayout mWoDeJiFenLayout;
	private LinearLayout mPingTaiJieShaoLayout;
	private TitleBarUI mTitleBar;
	private Button mExitLogin;
	private FragmentTransaction transaction;
	private TextView mNameTv;
	private TextView mGenderTv;
	private TextView mPhoneTv;
	private List<examNotifyListMode> mList=new ArrayList<examNotifyListMode>();
	private RequestQueue mQueue;
	private LinearLayout mShouyeAllLayout;
	/**
	 * Filled from the user-detail response as key/value strings; the same map object is then
	 * assigned to AppStore.userInfo, so later puts are visible there too.
	 */
	private Map<String, String> mMap=new HashMap<>();
	/**
	 * Lets only the first completed user-detail load open the home item, so a later initData call
	 * does not reset the page the user is on.
	 */
	private boolean isFirstOpen=true;
	/**
	 * Sub-page codes stored in nowPage; back from code 1 returns to the home fragment.
	 */
	public static final int PAINT_RULE = 1;
	//修改密码
	public static final int XIUGAI_MIMA = 2;
	//修改信息
	public static final int XIUGAI_XINXI = 3;
	//通告详情
	public static final int NOTIFY_DETAIL = 4;
	//个人积分详情
	public static final int MYPOINT_RULE = 5;
	/**
	 * Current page code: -1 before any item is chosen, 0 on a top-level item, 1 to 5 on a sub-page
	 * entered through translationFragment(bean, page).
	 */
	private int nowPage=-1;

	public static PadShouyeActivity getInstance() {
		return instance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_shouye);
		instance=this;
		initView();
		initData();
	}

	private void initView() {
		mTitleBar = (TitleBarUI) findViewById(R.id.pad_shouye_title);
		mNameTv = (TextView) findViewById(R.id.pad_shouye_name_tv);
		mGenderTv = (TextView) findViewById(R.id.pad_shouye_gender_tv);
		mPhoneTv = (TextView) findViewById(R.id.pad_shouye_phone_tv);
		mShouYeLayout = (LinearLayout) findViewById(R.id.pad_shouye_shouye_layout);
		mZhangHuGuanLiLayout = (LinearLayout) findViewById(R.id.pad_shouye_zhanghuguanli_layout);
		mWoDeXueXiLayout = (LinearLayout) findViewById(R.id.pad_shouye_xuexi_layout);
		mWoDeKaoShiLayout = (LinearLayout) findViewById(R.id.pad_shouye_kaoshi_layout);
		mWoDeJiFenLayout = (LinearLayout) findViewById(R.id.pad_shouye_jifen_layout);
		mPingTaiJieShaoLayout = (LinearLayout) findViewById(R.id.pad_shouye_pingtaijieshao_layout);
		mExitLogin=(Button) findViewById(R.id.pad_shouye_exitLogin);
		mShouyeAllLayout=(LinearLayout) findViewById(R.id.padshouye_quanju_layout);

		mTitleBar.setLeftImageResources(R.drawable.left);
		mShouYeLayout.setOnClickListener(this);
		mZhangHuGuanLiLayout.setOnClickListener(this);
		mWoDeXueXiLayout.setOnClickListener(this);
		mWoDeKaoShiLayout.setOnClickListener(this);
		mWoDeJiFenLayout.setOnClickListener(this);
		mPingTaiJieShaoLayout.setOnClickListener(this);
		mExitLogin.setOnClickListener(this);
		mTitleBar.setListener(new TitleBarListener() {
			@Override
			public void zuobian() {
				// Mirrors onKeyDown: each sub-page code swaps back to its parent fragment and
				// resets nowPage to 0; any other value, including 0 and -1, closes the activity.
				if(nowPage==PAINT_RULE){
					//点击返回回到首页
					translationFragment(new PadShouYeFragement());
					nowPage=0;
				}else if(nowPage==XIUGAI_XINXI||nowPage==XIUGAI_MIMA){
					//如果是在修改信息或修改密码页面，点击返回回到账号管理页面
					translationFragment(new ZhangHaoGuanLiActivity());
					nowPage=0;
				}else if(nowPage==NOTIFY_DETAIL){
					//如果在通告详情界面，点返回回到首页
					translationFragment(new PadShouYeFragement());
					nowPage=0;
				}else if(nowPage==MYPOINT_RULE){
					//如果在个人积分详情界面，点返回回到我的积分页面
					translationFragment(new MyPointActivity());
					nowPage=0;
				}else{
					//如果是在首页，点返回正常回退
					finish();
				}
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
	 * 隐藏键盘
	 */
	public void yinCangJianPan(){
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The window token comes from the currently focused view; the HIDE_NOT_ALWAYS flag leaves
		// a keyboard that was shown with SHOW_FORCED in place.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 联网获得用户信息
	 */
	public void initData() {
		// The loading dialog is dismissed in both the success and the error callback.
		showDialog("数据加载中");
		mQueue=HttpTools.getQueen(this);
		// The request goes through the queue obtained from HttpTools, and the listener receives
		// the whole body as one String.
		mQueue.add(new CharsetStringRequeset("http://mobile.padservice.example/useris/service/getdetail?userAccount="+MyApplication.getUserInfo().userid, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("CYX", response);
				// Drops the first character and the last two, leaving the quoted tokens; e.g. the
				// body ("userName","Li","userPhone","123"); becomes
				// "userName","Li","userPhone","123". A body shorter than three characters makes
				// substring throw.
				String json=response.substring(1, response.length()-2);
				Log.i("CYX", "json:"+json);
				// Splits only on commas followed by an even number of quote marks up to the end,
				// i.e. commas outside quoted text, so a quoted value containing a comma stays one
				// token.
				String[] jsonArry=json.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
				// Consecutive tokens pair up as key then value, with quotes removed; the example
				// yields userName=Li and userPhone=123, and with an odd token count the last token
				// is ignored.
				for (int i = 0; i < jsonArry.length/2; i++) {
					mMap.put(jsonArry[i*2].replace("\"", ""), jsonArry[i*2+1].replace("\"", ""));
				}
				// The map is complete before the message is sent, so the handler reads a fully
				// parsed result.
				handler.sendEmptyMessage(0);
				dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				VolleyErrorUtils.showToast(MyApplication.getContext(),
						arg0);
				dismissDialog();
			}
		}));
	}
	/**
	 * Created on the activity's thread during construction, so handleMessage runs there and may
	 * update the views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mNameTv.setText(mMap.get("userName"));
			// A missing or empty userSex leaves the gender label unchanged; after trimming, "0"
			// shows 女 and any other value shows 男.
			if(mMap.get("userSex")!=null&&!mMap.get("userSex").equals("")){
				mGenderTv.setText(mMap.get("userSex").trim().equals("0")?"女":"男");
			}
			mPhoneTv.setText(mMap.get("userPhone"));
			//把用户数据赋值给全局变量
			AppStore.userInfo=mMap;

			//第一次打开切换到首页
			if(isFirstOpen){
				setSelectItem(0);
				isFirstOpen=false;
			}

		};
	};
	@Override
	public void onClick(View v) {
		// Sidebar items map to indices 0 to 5 of setSelectItem; the exit button asks for
		// confirmation first.
		switch (v.getId()) {
		case R.id.pad_shouye_shouye_layout:
			setSelectItem(0);
			break;
		case R.id.pad_shouye_zhanghuguanli_layout:
			setSelectItem(1);
			break;
		case R.id.pad_shouye_xuexi_layout:
			setSelectItem(2);
			break;
		case R.id.pad_shouye_kaoshi_layout:
			setSelectItem(3);
			break;
		case R.id.pad_shouye_jifen_layout:
			setSelectItem(4);
			break;
		case R.id.pad_shouye_pingtaijieshao_layout:
			setSelectItem(5);
			break;

		case R.id.pad_shouye_exitLogin:
			//点击退出登陆
            AlertDialog.Builder dialog=new AlertDialog.Builder(this);
            dialog.setMessage("确定要退出吗?");
            dialog.setTitle("提示");
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Confirming logs out through MyApplication and closes this activity;
					// cancelling only closes the dialog.
					arg0.dismiss();
					MyApplication.Logout();
					new Intent();
					finish();
				}
			});
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
            dialog.create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets nowPage to 0, replaces the container with the fragment for index i and highlights
	 * only that item with pad_shouye_sred; every other item gets pad_shouye_red. An index outside
	 * 0 to 5 clears all highlights and keeps the current fragment.
	 */
	private void setSelectItem(int i) {
		nowPage=0;
		if(i==0){
			mShouYeLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
			translationFragment(new PadShouYeFragement());
		}else{
			mShouYeLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==1){
			translationFragment(new ZhangHaoGuanLiActivity());
			mZhangHuGuanLiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mZhangHuGuanLiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==2){
			translationFragment(new StudyActivity());
			mWoDeXueXiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mWoDeXueXiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==3){
			translationFragment(new ExamActivity());
			mWoDeKaoShiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mWoDeKaoShiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==4){
			translationFragment(new MyPointActivity());
			mWoDeJiFenLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mWoDeJiFenLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==5){
			translationFragment(new PingTaiJianJieFragment());
			mPingTaiJieShaoLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mPingTaiJieShaoLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		
	}
	/**
	 * fragment转换
	 * 
	 * @param bean
	 */
	public void translationFragment(Fragment bean) {
		// Each call starts a new transaction and replaces whatever fragment is in the container;
		// nothing is added to the back stack, so stepping back relies on nowPage.
		transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.pad_shouye_fragmentLayout, bean);
		transaction.commit();
	}
	/**
	 * Used for sub-pages: swaps the fragment, then stores the page code that back handling reads;
	 * e.g. page 2 makes back return to ZhangHaoGuanLiActivity.
	 */
	public void translationFragment(Fragment bean,int page) {
		translationFragment(bean);
		nowPage=page;
	}
	public void yinCangRuanJianPan() {
	}

	 /**
	  * Holds a value for other code to set and read; nothing here reads it besides the getter.
	  */
	 private int notifyItem;
	public void setNotifyItem(int item){
		notifyItem =item;
	}
	public int getNotifyItem(){
		return notifyItem;
	}
	/**
	 * 变更左侧栏选择项
	 * @param i
	 */
	public void changeSelectItem(int i){
		// Recolors the sidebar like setSelectItem but swaps no fragment and leaves nowPage
		// unchanged, for when the content was already replaced elsewhere.
		if(i==0){
			mShouYeLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mShouYeLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==1){
			mZhangHuGuanLiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mZhangHuGuanLiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==2){
			mWoDeXueXiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mWoDeXueXiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==3){
			mWoDeKaoShiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mWoDeKaoShiLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==4){
			mWoDeJiFenLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mWoDeJiFenLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
		if(i==5){
			mPingTaiJieShaoLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_sred));
		}else{
			mPingTaiJieShaoLayout.setBackgroundColor(getResources().getColor(R.color.pad_shouye_red));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// For a sub-page code the back key swaps to the parent fragment and returns true so
			// the event is consumed; at the top level it finishes the activity and still passes
			// the key to the superclass.
			if(nowPage==PAINT_RULE){
				//点击返回回到首页
				translationFragment(new PadShouYeFragement());
				nowPage=0;
				return true;
			}else if(nowPage==XIUGAI_XINXI||nowPage==XIUGAI_MIMA){
				//如果是在修改信息或修改密码页面，点击返回回到账号管理页面
				translationFragment(new ZhangHaoGuanLiActivity());
				nowPage=0;
				return true;
			}else if(nowPage==NOTIFY_DETAIL){
				//如果在通告详情界面，点返回回到首页
				translationFragment(new PadShouYeFragement());
				nowPage=0;
				return true;
			}else if(nowPage==MYPOINT_RULE){
				//如果在个人积分详情界面，点返回回到我的积分页面
				translationFragment(new MyPointActivity());
				nowPage=0;
				return true;
			}else{
				//如果是在首页，点返回正常回退
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
