/*
 * Shows an editable profile form prefilled from the shared AppStore.userInfo map, checks the edits
 * when the button is pressed, and sends them to the user-update service through Volley. initView
 * must bind the widgets before initData writes the stored values into them. onClick validates the
 * fields in a fixed order and shows a toast for the first failure; otherwise it opens a progress
 * dialog and issues a GET whose query string mixes form fields, stored map values and
 * MyApplication's user info. On a 200 reply, addPoint sends a second request and the host
 * PadShouyeActivity is told to reload, and the host must be castable to BaseActivity and, on
 * success, PadShouyeActivity.
 */
package com.mivetia.module.user;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.mode.BaseMode;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.GsonRequest;
import com.mivetia.tools.HttpTools;
import core.app.shared.util.InputValidator;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XiuGaiXinXiActivity extends Fragment implements OnClickListener {
	private View view;
	private EditText mNameEt,mEmailEt,mAddressEt,mPhoneEt,mShenFenZhengHaoEt;
	private RadioGroup mGenderRg;
	private RadioButton mNanRb,mNvRb;
	private LinearLayout mLayout;
	private Button mBtn;
	/**
	 * 1 when the male button is checked and 0 otherwise; onClick sets it before the request is
	 * built, and both the query string and getParams read it.
	 */
	private int gender = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView has to run before initData, because initData writes into the EditText fields
		// that initView looks up.
		view = inflater.inflate(R.layout.activity_xiugaixinxi, null);
		initView();
		initData();
		return view;
	}
	
	private void initView(){
		mNameEt = (EditText) view.findViewById(R.id.xiugaixinxi_name);
		mEmailEt = (EditText) view.findViewById(R.id.xiugaixinxi_email);
		mAddressEt = (EditText) view.findViewById(R.id.xiugaixinxi_address);
		mPhoneEt = (EditText) view.findViewById(R.id.xiugaixinxi_phone);
		mShenFenZhengHaoEt = (EditText) view.findViewById(R.id.xiugaixinxi_shenfenzhenghao);
		mGenderRg = (RadioGroup) view.findViewById(R.id.xinxixiugai_radiogroup);
		mNanRb = (RadioButton) view.findViewById(R.id.xinxixiugai_nan_radio);
		mNvRb = (RadioButton) view.findViewById(R.id.xinxixiugai_nv_radio);
		mLayout = (LinearLayout) view.findViewById(R.id.xiugaixinxiLayout);
		mBtn = (Button) view.findViewById(R.id.xiugaixinxi_btn);
		// Tapping the background layout asks the host's singleton to hide the soft keyboard.
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PadShouyeActivity.getInstance().yinCangJianPan();
				
			}
		});
		mBtn.setOnClickListener(this);
	}
	
	private void initData(){
		mNameEt.setText(AppStore.userInfo.get("userName"));
		mEmailEt.setText(AppStore.userInfo.get("userEmail"));
		mAddressEt.setText(AppStore.userInfo.get("userAddress"));
		mPhoneEt.setText(AppStore.userInfo.get("userPhone"));
		mShenFenZhengHaoEt.setText(AppStore.userInfo.get("userIdCard"));
		// Only the stored value "0" selects female; null, "1", "" or any other value checks the
		// male button.
		if(AppStore.userInfo.get("userSex")!=null&&AppStore.userInfo.get("userSex").equals("0")){
			mNvRb.setChecked(true);
		}else{
			mNanRb.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		String url = "http://mobile.userservice.example/bss/service/userService!doUserUpdate.do?id="+AppStore.userInfo.get("id")+"&domainCode="
				+AppStore.userInfo.get("domainCode")+"&domainName="+AppStore.userInfo.get("domainName")+"&userAccount="
				+AppStore.userInfo.get("userAccount")+"&userName="+mNameEt.getText().toString()+"&userSex="+gender+"&userType="
				+AppStore.userInfo.get("userType")+"&userEmail="+mEmailEt.getText().toString()+"&userPhone="+mPhoneEt.getText().toString()
				+"&rankId="+AppStore.userInfo.get("rankId")+"&lockFlag="+AppStore.userInfo.get("lockFlag")+"&operator="
				+"doUpdate&userIdCard="+mShenFenZhengHaoEt.getText().toString()+"&userAddress="+mAddressEt.getText().toString()
				+"&userPassword=***"+"&areaCode="
				+AppStore.userInfo.get("areaCode")+"&roleId="+AppStore.userInfo.get("roleId")+"&createTime="+AppStore.userInfo.get("createTime");
		Log.i("CYX", url);
		if(mNanRb.isChecked()){
			gender=1;
		}else{
			gender=0;
		}
		// Only the first failing check shows a toast, so a one-character name stops here even if
		// the email is also bad; the 2–20 limit counts characters.
		if(!(mNameEt.getText().toString().length()>=2&&mNameEt.getText().toString().length()<=20)){
			Toast.makeText(getActivity(), "姓名长度应在2-20之间", Toast.LENGTH_SHORT).show();
		}else if(mEmailEt.getText().toString().equals("")){
			Toast.makeText(getActivity(), "邮箱不能为空", Toast.LENGTH_SHORT).show();
		}else if(!isEmail(mEmailEt.getText().toString())){
			Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
		}else if(mEmailEt.getText().toString().getBytes().length>50){
			Toast.makeText(getActivity(), "邮箱长度错误", Toast.LENGTH_SHORT).show();
		}else if(!isMobileNO(mPhoneEt.getText().toString())){
			Toast.makeText(getActivity(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}else if(!InputValidator.validateIdCard(mShenFenZhengHaoEt.getText().toString()).equals("")){
			Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
		}else{
			((BaseActivity)getActivity()).showDialog("数据加载中");
			// The address is encoded and decoded here only so both forms can be logged; the
			// request below encodes it again.
			String encodedFileName="";
			try {
				encodedFileName = URLEncoder.encode(mAddressEt.getText().toString(),"UTF-8");
				
				String decodedFileName = URLDecoder.decode(encodedFileName, "UTF-8");
				Log.i("CYX", encodedFileName);
				Log.i("CYX", decodedFileName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				// Name, email, address and password are URL-encoded as UTF-8, while phone, ID card
				// and the stored values are appended unchanged; userAccount is taken from
				// MyApplication and operator from the stored userAccount.
				HttpTools.requestByGet(getActivity(), new GsonRequest<BaseMode>(Method.GET, "http://mobile.userservice.example/bss/service/userService!doUserUpdate.do?id="
				+AppStore.userInfo.get("id")+"&domainCode="+AppStore.userInfo.get("domainCode")+"&domainName="+
				AppStore.userInfo.get("domainName")+"&userAccount="+MyApplication.getUserInfo().userid+"&userName="+
				URLEncoder.encode(mNameEt.getText().toString(),"UTF-8")+"&userSex="+gender+"&userType="+
				AppStore.userInfo.get("userType")+"&userEmail="+URLEncoder.encode(mEmailEt.getText().toString(),"UTF-8")+"&userPhone="+
				mPhoneEt.getText().toString()+"&rankId="+AppStore.userInfo.get("rankId")+"&lockFlag="+
				AppStore.userInfo.get("lockFlag")+"&operator="+AppStore.userInfo.get("userAccount")+"&userIdCard="+
				mShenFenZhengHaoEt.getText().toString()+"&userAddress="+URLEncoder.encode(
						mAddressEt.getText().toString(),"UTF-8")+"&userPassword="+URLEncoder.encode(MyApplication.getUserInfo().password,"UTF-8")
				+"&areaCode="+AppStore.userInfo.get("areaCode")+"&roleId="+AppStore.userInfo.get("roleId")+"&code=YOUR_APP_CODE",
				BaseMode.class , new Response.Listener<BaseMode>() {
					@Override
					public void onResponse(BaseMode resultBean) {
						// The response can arrive after the fragment has detached, so it returns
						// before any cast of getActivity.
						if(getActivity()==null){
							return;
						}
						// On 200 the progress dialog stays open until addPoint's callbacks close
						// it; other codes close it here. The server's msg is toasted in both
						// cases.
						if(resultBean.code==200){
							addPoint();
							((PadShouyeActivity)getActivity()).initData();
						}else{
							((BaseActivity)getActivity()).dismissDialog();
						}
						Toast.makeText(getActivity(), resultBean.msg, Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Uses the application context so the toast can still be shown when the
						// fragment has detached.
						VolleyErrorUtils.showToast(MyApplication.getContext(), volleyError);
						if(getActivity()!=null){
							((BaseActivity)getActivity()).dismissDialog();
						}
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						Log.i("CYX", "走了");
						map.put("id", AppStore.userInfo.get("id"));
						map.put("domainCode", AppStore.userInfo.get("domainCode"));
						map.put("domainName", AppStore.userInfo.get("domainName"));
						map.put("userAccount", AppStore.userInfo.get("userAccount"));
						map.put("userName", mNameEt.getText().toString());
						map.put("userSex", gender+"");
						map.put("userType", AppStore.userInfo.get("userType"));
						map.put("userEmail", mEmailEt.getText().toString());
						map.put("userPhone", mPhoneEt.getText().toString());
						map.put("rankId", AppStore.userInfo.get("rankId"));
						map.put("lockFlag", AppStore.userInfo.get("lockFlag"));
						map.put("operator", "doUpdate");
						map.put("userIdCard", mShenFenZhengHaoEt.getText().toString());
						map.put("userAddress", mAddressEt.getText().toString());
						map.put("userPassword", MyApplication.getUserInfo().password);
						map.put("areaCode", AppStore.userInfo.get("areaCode"));
						map.put("roleId", AppStore.userInfo.get("roleId"));
						map.put("createTime",AppStore.userInfo.get("createTime"));
						return map;
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/* 验证邮箱格式，空串视为合法 */
	private boolean isEmail(String email){
    	// An empty string returns true before the pattern is tried.
    	boolean flag = true ;
    	if(email.equals("")){
    		return true;
    	}else{
    		String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; 
            Pattern regex = Pattern.compile(check); 
            Matcher matcher = regex.matcher(email); 
            flag = matcher.matches(); 
	  }
	  return flag;
   }
	
	
	/* 验证手机号码格式，空串视为合法 */
	private boolean isMobileNO(String mobiles){
		boolean flag = true;
		if(mobiles.equals("")){
			return true;
		}else{
			// With matches() this needs exactly 11 digits, starting with 1 followed by 3–8;
			// "13812345678" passes, while "12812345678" or any 10-digit input fails.
			String check = "^[1][3-8]\\d{9}";
			Pattern regex = Pattern.compile(check); 
            Matcher matcher = regex.matcher(mobiles); 
            flag = matcher.matches(); 
		}
		 return flag;
	}
	
	
	/**
	 * Called only after a successful update, it sends a GET to the point service with the user id
	 * and AppStore.user's domainCode; the reply is only logged, and both callbacks close the
	 * dialog that onClick left open.
	 */
	private void addPoint() {
		String url = "http://mobile.userservice.example/pss/service/postPoint?operateType=ipoint&userAccount="+MyApplication.getUserInfo().userid+"&domainCode="+AppStore.user.data.domainCode;
		HttpTools.requestByGet(getActivity(), new CharsetStringRequeset(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resultBean) {
						Log.i("CYX积分",resultBean);
						if(getActivity()!=null){
							((BaseActivity)getActivity()).dismissDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(getActivity()!=null){
							((BaseActivity)getActivity()).dismissDialog();
						}
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// No parameters are added; the query string already carries the values.
				Map<String, String> map = new HashMap<String, String>();
				Log.i("CYX", "走了");
				return map;
			}
		});
	}
}
