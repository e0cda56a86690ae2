/*
 * Lets the user set a new password after the forgotten-password flow, for the account passed in
 * the intent extra "userAccont" and shown at the top. A single TextWatcher enables the confirm
 * button only while both password fields are non-empty. The confirm click checks the format and
 * that the two entries match, then initTitleBar sends a Volley GET request. A "200" code opens
 * ForgetPwdChangeOkActivity, and any other code shows the server's message. onCreate must call
 * initViews before installApk, because installApk writes into userIdText, which initViews looks
 * up.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;

import com.bumptech.glide.Glide;

import app.listener.HintOnFocusListener;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdChangePwdActivity extends TitleBarActivity implements View.OnClickListener {

	private TextView notifyText;
	private TextView userIdText;
	private EditText pwd1Input;
	private EditText pwd2Input;
	private ImageView pwd1Toggle;
	private ImageView pwd2Toggle;
	private Button sureButton;
	/**
	 * Both flags start false, and each toggle click reads its flag before flipping it.
	 */
	private boolean pwd1Visible;
	private boolean pwd2Visible;

	/**
	 * userAccount is set by installApk; newPassword1 and newPassword2 are captured on the confirm
	 * click and read by initTitleBar when it builds the URL.
	 */
	private String userAccount;
	private String newPassword1;
	private String newPassword2;
	private ImageView iconImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_forget_changepwd);
		setTitle("忘记密码");
		initViews();
		// Runs after initViews so that userIdText is already bound when the account is written
		// into it.
		installApk();
	}

	/**
	 * Shared by both inputs, so each change re-checks both fields whichever one was typed in:
	 * "abc" in the first and nothing in the second keeps the button disabled and grey.
	 */
	private TextWatcher passwordWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(!pwd1Input.getText().toString().equals("")&&!pwd2Input.getText().toString().equals("")) {
			sureButton.setEnabled(true);
			sureButton.setTextColor(getResources().getColor(R.color.curse_text_blue));
		}else {
			sureButton.setEnabled(false);
			sureButton.setTextColor(getResources().getColor(R.color.text_gree));
		}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Only the account is passed through Uri.encode; the two password fields are appended after
	 * it.
	 */
	private void initTitleBar() {
		String API_Change="http://mobile.portal.example/bss/service/userService!doUpdatePasswd2.do?userAccount="+ Uri.encode(userAccount)+
				"&newPassword1="+newPassword1+"&newPassword2="+newPassword2;

			// the new passwords are left out of the log
			Log.i("DEV",API_Change.substring(0, API_Change.indexOf("&newPassword1=")));

		VolleyService.addToQueue(this, new CharsetStringRequeset(API_Change, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("DEV",response);
				try {
					JSONObject res=new JSONObject(response);
					String code=res.getString("code");
					// The code is compared as a string; Android's JSONObject.getString converts a
					// numeric 200 to "200", so either form matches.
					if(code.equals("200")) {
						Intent intent = new Intent(ForgetPwdChangePwdActivity.this, ForgetPwdChangeOkActivity.class);
						startActivity(intent);
					}else {
						String msg=res.get("msg").toString();
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("修改密码失败，请稍后重试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("修改密码失败，请稍后重试");
			}
		}));
	}



	private void initViews() {
		notifyText = (TextView) findView(R.id.forget_change_notify_tv);
		userIdText = (TextView) findView(R.id.forget_change_userid_tv);
		pwd1Input = (EditText) findView(R.id.forget_change_pwd1_tv);
		pwd2Input = (EditText) findView(R.id.forget_change_pwd2_tv);
		pwd1Toggle = (ImageView) findView(R.id.forget_change_pwd1_img);
		pwd2Toggle = (ImageView) findView(R.id.forget_change_pwd2_img);
		sureButton = (Button) findView(R.id.forget_change_sure_btn);

		iconImage=(ImageView)findViewById(R.id.forget_change_icon_img);
		setReturnImage(R.drawable.ic_back);
		setReturnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A null or empty "imgUrl" skips loading, and so does "man.png", which leaves the layout's
		// default icon in place.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("imgUrl")))
		{
			if(!getIntent().getStringExtra("imgUrl").equals("man.png")){
				Glide.with(ForgetPwdChangePwdActivity.this).load(getIntent().getStringExtra("imgUrl")).into(iconImage);}
		}

		pwd1Input.setOnFocusChangeListener(new HintOnFocusListener(pwd1Input.getHint().toString()));
		pwd2Input.setOnFocusChangeListener(new HintOnFocusListener(pwd2Input.getHint().toString()));

		// Focus goes to the account label so that neither password field holds focus when the
		// screen opens.
		userIdText.setFocusable(true);
		userIdText.setFocusableInTouchMode(true);
		userIdText.requestFocus();
		pwd1Toggle.setOnClickListener(this);
		pwd2Toggle.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		pwd1Input.addTextChangedListener(passwordWatcher);
		pwd2Input.addTextChangedListener(passwordWatcher);

	}




	private boolean isValidPassword(String password){
		// The lookaheads reject all-digit and all-letter strings. For example "abc123" passes,
		// "123456" and "abcdef" fail, "ab12" is too short, and any character outside ASCII letters
		// and digits fails.
		String pwdRegex = "^(?!^\\d+$)(?!^[a-zA-Z]+$)[0-9a-zA-Z]{6,12}$";//规则，密码6-12位由数字和字母组成，而不是纯数字或纯字母
		return Pattern.compile(pwdRegex).matcher(password).matches();
	}

	@Override
	protected void installApk() {
		userAccount = getIntent().getStringExtra("userAccont");

		userIdText.setText(userAccount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {



			case R.id.forget_change_pwd1_img:
				//隐藏/显示密码
				if (pwd1Visible) {
					pwd1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					pwd1Toggle.setImageResource(R.mipmap.pwd_visible);
				} else {
					pwd1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pwd1Toggle.setImageResource(R.mipmap.pwd_gone);
				}
				pwd1Visible = !pwd1Visible;
				pwd1Input.postInvalidate();
				// Changing the transformation can move the cursor, so it is put back at the end of
				// the text.
				Editable etable = pwd1Input.getText();
				if (etable instanceof Spannable) {
					Selection.setSelection(etable, etable.length());
				}
				break;
			case R.id.forget_change_pwd2_img:
				if (pwd2Visible) {
					pwd2Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					pwd2Toggle.setImageResource(R.mipmap.pwd_visible);
				} else {
					pwd2Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pwd2Toggle.setImageResource(R.mipmap.pwd_gone);
				}
				pwd2Visible = !pwd2Visible;
				pwd2Input.postInvalidate();
				Editable etable2 = pwd2Input.getText();
				if (etable2 instanceof Spannable) {
					Selection.setSelection(etable2, etable2.length());
				}
				break;
			case R.id.forget_change_sure_btn:

				// Only the first field is checked for format, and the second must then equal it.
				// notifyText shows the first rule that fails, and no request is sent.
				newPassword1 = pwd1Input.getText().toString();
				newPassword2 = pwd2Input.getText().toString();
				if(isValidPassword(newPassword1)){
					if(newPassword1.equals(newPassword2)){
						initTitleBar();
					}else{
						notifyText.setText("两次输入的密码不一致，请重新输入！");
					}
				}else{
					notifyText.setText("请输入6-12位字母加数字的组合作为您的新密码");
				}

				break;
			default:
				break;
		}
	}
}
