/*
 * Home screen: onCreate binds five image buttons and the title, then asks the update service
 * whether a newer version exists, using the installed version name. Button clicks are debounced
 * and routed in onClick. Three buttons open the article list with column ids 869, 867 and 868, and
 * one opens the detail page with id 870. The exam button either replays a stored login or sends
 * the user to LoginActivity. Back is intercepted to confirm exit.
 */
package com.mivetia.module.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.bean.UserInfo;
import com.mivetia.common.BaseActivity;
import com.mivetia.mode.UpdateMode;
import com.mivetia.mode.UserMode;
import com.mivetia.module.user.LoginActivity;
import com.mivetia.module.user.PadShouyeActivity;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.GsonRequest;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import app.util.TimeUtils;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;

import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎页面
 */

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarUI mTitleBar;
	private ImageView welcomeBtnZiXun;
	private ImageView welcomeBtnSuDi;
	private ImageView welcomeBtnAnLi;
	private ImageView welcomeBtnZhangHao;
	private ImageView welcomeBtnKaoShi;
	/**
	 * While ReturnCode is 0, onKeyDown shows the exit confirmation for the back key; any other
	 * value lets the default back handling run.
	 */
	private int ReturnCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_activity_welcome);

		initView();
		initTitleBar();
		initVersionInfo();
	}

	private void initVersionInfo() {
		GsonRequest<UpdateMode> gson = new GsonRequest<UpdateMode>(Method.GET,
				"http://mobile.lawapp.example/adapp/service/adAo!doUpdateInfo.do?versionCode="
						+ getVersionName() + "&type=2", UpdateMode.class,
				new Response.Listener<UpdateMode>() {

					@Override
					public void onResponse(final UpdateMode resultBean) {
						// Only code 200 shows a dialog; any other code, and any network error,
						// leaves the screen unchanged.
						if (resultBean.code == 200) {
							// isforce 0 offers an optional update that can be postponed. Any other
							// value shows a mandatory update whose two buttons both close this
							// activity.
							if (resultBean.isforce == 0) {
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
										WelcomeActivity.this);
								builder.setMessage("发现新版本啦！");
								// The dialog is non-cancelable, so Back or an outside tap cannot
								// dismiss it; the user must choose a button.
								builder.setCancelable(false);
								builder.setPositiveButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent();
												// A VIEW intent on the download URL hands the link
												// to whichever app handles it, such as a browser.
												intent.setAction("android.intent.action.VIEW");
												Uri content_url = Uri
														.parse(resultBean.downloadUrl);
												Log.i("CYX", "下载文件了");
												intent.setData(content_url);
												startActivity(intent);
												dialog.dismiss();
											}
										});
								builder.setNegativeButton("以后再说",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							} else {
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
										WelcomeActivity.this);
								builder.setMessage("有重大更新啦！");
								builder.setCancelable(false);
								builder.setPositiveButton("马上升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent();
												intent.setAction("android.intent.action.VIEW");
												Uri content_url = Uri
														.parse(resultBean.downloadUrl);
												Log.i("CYX", "下载文件了");
												intent.setData(content_url);
												startActivity(intent);
												dialog.dismiss();
												// Finishing after starting the download leaves no
												// way to keep using this screen without updating.
												finish();
											}
										});
								builder.setNegativeButton("退出",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												finish();
											}
										});
								builder.create().show();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("CYX", "异常情况");
					}
				});
		HttpTools.requestByGet(this, gson);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mTitleBar = (TitleBarUI) findViewById(R.id.welcome_titleBar);
		welcomeBtnZiXun = (ImageView) findViewById(R.id.welcome_btn_zixun);
		welcomeBtnSuDi = (ImageView) findViewById(R.id.welcome_btn_sudi);
		welcomeBtnAnLi = (ImageView) findViewById(R.id.welcome_btn_anli);
		welcomeBtnZhangHao = (ImageView) findViewById(R.id.welcome_btn_zhanghao);// 试用帐号
		welcomeBtnKaoShi = (ImageView) findViewById(R.id.welcome_btn_kaoshi);
		// 监听
		welcomeBtnZiXun.setOnClickListener(this);
		welcomeBtnSuDi.setOnClickListener(this);
		welcomeBtnAnLi.setOnClickListener(this);
		welcomeBtnZhangHao.setOnClickListener(this);
		welcomeBtnKaoShi.setOnClickListener(this);
	}

	/**
	 * 标题栏初始化
	 */
	private void initTitleBar() {
		mTitleBar.setZhongjianText(getString(R.string.shouye_title));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		// Clicks within 200 ms of the last accepted one are ignored, and ClickTime moves only when
		// a click passes. For example, if a click was accepted at t=1000, one at 1150 is dropped
		// and one at 1250 passes.
		if (TimeUtils.getServerTimeMillis() - ClickTime > 200) {
			ClickTime = TimeUtils.getServerTimeMillis();
			switch (view.getId()) {
			case R.id.welcome_btn_zixun: {
				Intent i = new Intent(WelcomeActivity.this,
						DianXingAnLiActivity.class);
				i.putExtra("from", 869);
				startActivity(i);
				break;
			}
			case R.id.welcome_btn_kaoshi: {// 点击考试，直接执行登录请求。
				// With stored credentials the app logs in again silently; otherwise the else
				// branch goes straight to LoginActivity.
				if (MyApplication.isLogin()) {
					UserInfo user = MyApplication.getUserInfo();
					String url = "http://mobile.lawapp.example/bss/service/userService!doLogin.do?userAccount="
							+ user.userid
							+ "&userPassword="
							+ Uri.encode(user.password)
							+ "&code="
							+ "YOUR_APP_CODE";
					showDialog("个人信息加载中");
					GsonRequest<UserMode> gson = new GsonRequest<UserMode>(
							Method.GET, url, UserMode.class,
							new Response.Listener<UserMode>() {

								@Override
								public void onResponse(UserMode resultBean) {
									// A 200 code stores the returned user in AppStore.user and
									// opens PadShouyeActivity; any other code, or a network error,
									// opens LoginActivity instead.
									if (resultBean.code == 200) {
										Log.i("CYX", "跳转登录完成界面");
										AppStore.user = resultBean;
										Intent i = new Intent(
												WelcomeActivity.this,
												PadShouyeActivity.class);
										startActivity(i);
									} else {
										Intent i = new Intent(
												WelcomeActivity.this,
												LoginActivity.class);
										startActivity(i);
									}
									// The loading dialog shown before the request is dismissed on
									// every outcome.
									dismissDialog();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									Intent i = new Intent(WelcomeActivity.this,
											LoginActivity.class);
									startActivity(i);
									VolleyErrorUtils.showToast(
											MyApplication.getContext(),
											volleyError);
									dismissDialog();
								}
							}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							// Returns an empty map; all login parameters are in the URL.
							Map<String, String> map = new HashMap<String, String>();
							Log.i("CYX", "走了");
							return map;
						}
					};
					HttpTools.requestByGet(this, gson);
				} else {
					Intent i = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
				break;
			}
			case R.id.welcome_btn_sudi: {
				Intent i = new Intent(WelcomeActivity.this,
						DianXingAnLiActivity.class);
				i.putExtra("from", 867);
				startActivity(i);
				break;
			}
			case R.id.welcome_btn_anli: {
				Intent i = new Intent(WelcomeActivity.this,
						DianXingAnLiActivity.class);
				i.putExtra("from", 868);
				startActivity(i);
				break;
			}
			case R.id.welcome_btn_zhanghao: {
				Intent i = new Intent(WelcomeActivity.this,
						AnLiDetailActivity.class);
				i.putExtra("from", 870);
				// The trial-account page is fetched as a single page, so 870 is sent both as the
				// column id and as the Sid value.
				i.putExtra("Nid", "870");
				startActivity(i);
				break;
			}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity does not close until the user confirms;
		// other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && ReturnCode == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗?");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
							return;
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取APP的版本号
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		// The name starts empty so a failed lookup still returns a non-null string.
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
