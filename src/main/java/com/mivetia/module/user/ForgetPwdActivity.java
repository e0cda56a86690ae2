/*
 * Screen for requesting a new password for an account name. The button click passes through
 * ClickUtils, is refused with a toast when the field is empty, and otherwise runs initData.
 * initData URL-encodes the account, shows a loading dialog and sends one GET request. A response
 * code of 200 shows a message saying the new password was mailed, any other code shows the
 * server's msg, and a network error is shown via VolleyErrorUtils. Each of these outcomes
 * dismisses the dialog. Tapping the background layout hides the soft keyboard, and the title bar's
 * left icon closes the screen.
 */
package com.mivetia.module.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.UserMode;
import com.mivetia.tools.ClickUtils;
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

public class ForgetPwdActivity extends BaseActivity {

	private TitleBarUI mTitleBar;
	private EditText mEt;
	private Button mBtn;
	private LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		initView();
	}

	private void initView() {
		mTitleBar = (TitleBarUI) findViewById(R.id.forgetpwd_titleBar);
		mEt = (EditText) findViewById(R.id.forgetpwd_et);
		mBtn = (Button) findViewById(R.id.forgetpwd_btn);
		mLayout = (LinearLayout) findViewById(R.id.forget_pwd_layout);
		mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    //隐藏软键盘  
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
			}
		});
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When ClickUtils.onClick returns false the click is dropped with no check or
				// request.
				if (!ClickUtils.onClick()) {
					return;
				}
				// An empty field only shows a toast, so no request is sent for a blank account.
				if (mEt.getText() == null || mEt.getText().toString().equals("")) {
					Toast.makeText(ForgetPwdActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				} else {
					initData();
				}
			}
		});

		mTitleBar.setLeftImageResources(R.drawable.left);
		mTitleBar.setZhongjianText("忘记密码");
		// Only the left callback acts, closing this screen; the middle and right callbacks do
		// nothing.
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
		String userid;
		try {
			// Encoding keeps characters such as spaces, & or = in the account from breaking the
			// query string; UTF-8 is always available, so the catch only logs and returns.
			userid = URLEncoder.encode(mEt.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// The dialog is shown before the request and stays up until one of the callbacks below
		// dismisses it.
		showDialog("数据加载中");
		HttpTools.requestByGet(ForgetPwdActivity.this,
				new GsonRequest<UserMode>(Request.Method.GET, "http://mobile.lawstudy.example/bss/service/userService!doForgetPasswd.do?userAccount=" + userid,
						 UserMode.class, new Response.Listener<UserMode>() {
							@Override
							public void onResponse(UserMode resultBean) {
								if(resultBean.code == 200) {
									Toast.makeText(ForgetPwdActivity.this, "密码已发送至邮箱，请登录邮箱查看发送的新密码", Toast.LENGTH_SHORT).show();
									dismissDialog();
								}
								else{
									Toast.makeText(ForgetPwdActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();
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
						// An empty parameter map is returned; the account is already carried in
						// the URL query.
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
