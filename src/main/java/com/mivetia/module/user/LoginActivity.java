/*
 * Sign-in screen. The login button reads both fields, shows a dialog and sends a GET request with
 * the URL-encoded account and password. A response code of 200 with userType "1" saves the
 * credentials through MyApplication.Login, stores the response in AppStore.user and then calls
 * addPoint. Other user types and other codes show a message and dismiss the dialog. addPoint
 * reports a login point and, whether it succeeds or fails, opens PadShouyeActivity and finishes
 * this screen, so a failed point report never blocks login. The forgot-password link opens
 * ForgetPwdActivity, and tapping the background hides the keyboard.
 */
package com.mivetia.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.UserMode;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.GsonRequest;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarUI mTitleBar;
	private TextView mTitleTv;
	private TextView mForgetPwdBtn;
	private EditText mUseridEt, mPasswordEt;
	private Button mLoginBtn;
	private LinearLayout mLoginLayout;
	private String userid, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_activity_login);
		initView();
	}

	private void initView() {

		mTitleBar = (TitleBarUI) findViewById(R.id.login_titleBar);
		mTitleTv = (TextView) findViewById(R.id.login_title_tv);
		mUseridEt = (EditText) findViewById(R.id.login_userid_et);
		mPasswordEt = (EditText) findViewById(R.id.login_password_et);
		// Returning false from onCreateActionMode stops the text-selection action mode from
		// starting, so the password field shows no copy or cut menu.
		mPasswordEt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mForgetPwdBtn = (TextView) findViewById(R.id.forget_password_btn);
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		// Both views go to this activity's onClick, which tells them apart by view id.
		mLoginBtn.setOnClickListener(this);
		mForgetPwdBtn.setOnClickListener(this);
		
		mLoginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    //隐藏软键盘  
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
			}
		});

		// fromHtml renders the two bold lines of the heading, split by the line break tag.
		mTitleTv.setText(Html.fromHtml("<b>全国领导干部公职人员</b><br/><b>学法考试平台</b>"));
		mTitleBar.setZhongjianText("用户登录");
		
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
				
			// Kept in fields because the response callback later passes the same userid and
			// password to MyApplication.Login.
			userid = mUseridEt.getText().toString();
			password = mPasswordEt.getText().toString();
			
			showDialog("登录中");
			// The whole request is built inside the try because URLEncoder.encode declares
			// UnsupportedEncodingException; UTF-8 is always supported.
			try {
			HttpTools.requestByGet(LoginActivity.this,
					new GsonRequest<UserMode>(Request.Method.GET, "http://mobile.lawstudy.example/bss/service/userService!doLogin.do?userAccount=" + URLEncoder.encode(userid, "UTF-8") + "&userPassword=" + URLEncoder.encode(password, "UTF-8") + "&code=APP_CODE_PLACEHOLDER",
							 UserMode.class, new Response.Listener<UserMode>() {
								@Override
								public void onResponse(UserMode resultBean) {
									if(resultBean.code == 200) {
										// Only userType "1" may continue; any other value is told
										// that administrator accounts cannot log in on mobile.
										if(resultBean.data.userType.equals("1")) {
											Log.i("DBG", "登录成功帐号：" + userid);
											Toast.makeText(LoginActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();
											// If a non-"0" binding type is returned, the server's
											// userAccount is saved instead of what was typed; for
											// example, binding type "2" saves the server account,
											// while a null or "0" binding saves the typed userid.
											if (resultBean.data.userBindingType != null && !resultBean.data.userBindingType.equals("0")) {
												MyApplication.Login(resultBean.data.userAccount, password);
											} else {
												MyApplication.Login(userid, password);
											}
											// Must be set before addPoint, which reads userAccount
											// and domainCode from AppStore.user.
											AppStore.user = resultBean;
											// The dialog is left showing here; addPoint's
											// callbacks dismiss it after the home screen is
											// opened.
											addPoint();
										}
										else{
											Toast.makeText(LoginActivity.this, "管理员帐号不可登录移动端", Toast.LENGTH_SHORT).show();	
											dismissDialog();
										}
									}
									else{
										Toast.makeText(LoginActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();	
										dismissDialog();
									}
									
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									VolleyErrorUtils.showToast(MyApplication.getContext(), volleyError);
									dismissDialog();

								}
							}) {

						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> map=new HashMap<>();
							Log.i("DBG", "走了");
							return map;
						}

					});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.forget_password_btn:
			Intent i = new Intent(LoginActivity.this, ForgetPwdActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户登录积分
	 */
	private void addPoint() {
		HttpTools.requestByGet(LoginActivity.this,
				new CharsetStringRequeset(Request.Method.GET, "http://mobile.lawstudy.example/pss"
						+ "/service/postPoint?operateType=lpoint&userAccount=" + AppStore.user.data.userAccount + "&domainCode=" + AppStore.user.data.domainCode,
						new Response.Listener<String>() {
							// The response text is only logged; the next screen opens regardless
							// of what the server returned.
							@Override
							public void onResponse(String resultBean) {
								Log.i("DBG积分", resultBean);
								Intent i = new Intent(LoginActivity.this, PadShouyeActivity.class);
								startActivity(i);
								dismissDialog();
								finish();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// The error path does the same navigation as success, so login
								// completes even when the point report fails.
								startActivity(new Intent(LoginActivity.this, PadShouyeActivity.class));
								dismissDialog();
								finish();
							}
						}) {

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// An empty parameter map is returned; everything the request needs is in
						// the URL.
						Map<String, String> map=new HashMap<>();
						Log.i("DBG", "走了");
						return map;
					}
					
				});
	}

	// true 格式正确
	private boolean panDuanGeShi(String input) {
		Pattern pattern = Pattern.compile("^[0-9a-zA-z]{1,20}$");
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();
	}

}
