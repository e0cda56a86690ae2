/*
 * Shows the user's phone and qq bindings and lets the user change them. On each resume it shows a
 * loading state, and initTitleBar requests the binding info with the user id and the stored
 * session id. A "200" reply fills qqNumber, phoneNumber and bindingTypeCode and calls installApk
 * to build the content. "300" shows the server message and later opens LoginActivity; anything
 * else shows the error state. installApk sets phoneBound and qqBound, and the click handlers read
 * them to choose between binding directly and confirming an unbind first. The change itself
 * happens in BindActivity.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.state.AppState;
import app.util.DialogUtils;
import app.util.PrefUtil2;
import app.util.ToastUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSecurityActivity extends TitleBarActivity{

    private TextView phoneText, qqText, phoneBindButton, qqBindButton;
    /**
     * Set only by installApk; they decide whether a tap opens BindActivity with rows 1 (unbind) or
     * rows 0 (bind).
     */
    private boolean phoneBound = false, qqBound = false;
    private int bindingMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReturnImage(R.drawable.ic_back);//设置为本页面的返回键样式
        setTitle("账户安全");//设置标题为 账户安全
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the bindings reload after BindActivity or
        // ChangePwdActivity closes.
        super.onResume();
        showContentLoading();//显示加载提示
        initTitleBar();
    }

    /**
     * These start empty and change only on a "200" reply. installApk falls back to AppState.params
     * for any that are still empty.
     */
    String qqNumber="";//qq号码
    String phoneNumber="";//手机号码
    String bindingTypeCode="";//绑定类型码

    //初始化绑定信息
    private void initTitleBar() {
        // The query carries the current user id and the session id stored in PrefUtil2 under the
        // key "sid".
        String urlstr="http://mobile.service.example/bss/service/userService!validateUserBinDing.do?userAccount="+MyApplication.getUserInfo().userid+"&ssid="+ PrefUtil2.getString("sid");
        VolleyService.addToQueue(this ,new CharsetStringRequeset(urlstr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json=null;
                        try {
                            json = new JSONObject(response);
                            // The code is compared as a string. "200" is success, "300" leads to
                            // the login screen, and any other value shows the error state.
                            String codeString =json.getString("code");
                            if(codeString.equals("200")){
                                //成功
                                JSONObject dataJson = json.getJSONObject("data");
                                qqNumber = dataJson.getString("userQQ");
                                phoneNumber = dataJson.getString("userPhone");
                                bindingTypeCode =dataJson.getString("userBindingType");
                                // The content is built only after all three fields are set,
                                // because installApk reads them.
                                installApk();
                            }else if(codeString.equals("300")){
                                String msgString=json.getString("msg");
                                // TextUtils.isEmpty already covers null. An empty message only
                                // skips the toast; the login redirect still runs.
                                if(msgString!=null&& !TextUtils.isEmpty(msgString)){
                                    ToastUtils.showShort(msgString);
                                }
                                Handler handler=new Handler();
                                final Runnable runnable = new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(AccountSecurityActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                };
                                // LoginActivity opens 1500 ms later, and this activity is not
                                // finished here.
                                handler.postDelayed(runnable, 1500);
                            }else{
                                showOtherError();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks the code or data keys, ends here
                            // and shows the error state, as a network error does below.
                            e.printStackTrace();
                            showOtherError();
                        }

                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showOtherError();
                    }
                }
        ));

    }

    @Override
    protected void installApk() {
        // Swaps the loading content for the real layout; the findViewById calls below must come
        // after this.
        setContentLayout(R.layout.activity_account_security);//设置内容为 账户安全页
        phoneText = (TextView) findViewById(R.id.teltext);
        qqText= (TextView) findViewById(R.id.qqtext);
        phoneBindButton= (TextView) findViewById(R.id.phonebindtx);
        qqBindButton= (TextView) findViewById(R.id.qqbindtx);
        if(TextUtils.isEmpty(qqNumber)){
            qqNumber= AppState.params.get("userQQ");
        }
        if(TextUtils.isEmpty(phoneNumber)){
            phoneNumber= AppState.params.get("userPhone");
        }
        if(TextUtils.isEmpty(bindingTypeCode)){
            bindingTypeCode= AppState.params.get("userBindingType");
        }

        // Both flags are cleared first so that a true value from an earlier load cannot survive.
        // The code maps "0" to none, "1" to phone, "2" to qq and "3" to both. An unlisted code
        // leaves both flags false.
        phoneBound = false;
        qqBound = false;
        if(bindingTypeCode.equals("0")) {//未绑定任何信息

            phoneText.setText("");
            qqText.setText("");
            phoneBound = false;
            qqBound = false;
            phoneBindButton.setText("未绑定");
            qqBindButton.setText("未绑定");
            phoneBindButton.setTextColor(getResources().getColor(R.color.text_gree));
            qqBindButton.setTextColor(getResources().getColor(R.color.text_gree));
        }else if(bindingTypeCode.equals("1")) {//已绑定手机

            phoneText.setText(phoneNumber);
            phoneText.setVisibility(View.VISIBLE);
            phoneBindButton.setText("解绑");
            phoneBindButton.setTextColor(getResources().getColor(R.color.main_blue));
            phoneBound = true;
        }else if(bindingTypeCode.equals("2")) {//已绑定QQ

            qqText.setText(qqNumber);
            qqText.setVisibility(View.VISIBLE);
            qqBindButton.setText("解绑");
            qqBindButton.setTextColor(getResources().getColor(R.color.main_blue));
            qqBound = true;
        }else if(bindingTypeCode.equals("3")) {//手机QQ都有绑定

            qqText.setText(qqNumber);
            qqText.setVisibility(View.VISIBLE);
            qqBindButton.setText("解绑");
            qqBindButton.setTextColor(getResources().getColor(R.color.main_blue));
            qqBound = true;

            phoneText.setText(phoneNumber);
            phoneText.setVisibility(View.VISIBLE);
            phoneBindButton.setText("解绑");
            phoneBindButton.setTextColor(getResources().getColor(R.color.main_blue));
            phoneBound = true;
        }

        // Whatever the code, both buttons are shown and any non-empty number is displayed. So a
        // number can appear while its flag stays false.
        qqBindButton.setVisibility(View.VISIBLE);
        phoneBindButton.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(qqNumber)){
            qqText.setText(qqNumber);
            qqText.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(phoneNumber)){
            phoneText.setText(phoneNumber);
            phoneText.setVisibility(View.VISIBLE);
        }
    }

    public void ChangePhone(View v) {//点击手机号
        // A bound phone needs confirmation in a two-button dialog before BindActivity opens in
        // unbind mode; the cancel action is null. An unbound phone opens bind mode directly.
        if (phoneBound) {//如已绑定手机
            DialogUtils.showTwoButtonDialog(this, "解除绑定会影响您的账户安全，请谨慎操作", getString(R.string.continuebtn), getString(R.string.cancel), new Runnable() {
                @Override
                public void run() {
                    startBindActivity("phone", 1);
                }
            }, null);
        } else {//未绑定手机
            startBindActivity("phone", 0);
        }
    }

    public void ChangePsw(View v) {//点击密码按钮
        startActivity(new Intent(AccountSecurityActivity.this, ChangePwdActivity.class));//跳转至修改密码

    }

    public void ChangeQQ(View v) {//点击QQ号
        // Same flow as ChangePhone, driven by qqBound.
        if (qqBound) {//已有绑定QQ号
            DialogUtils.showTwoButtonDialog(this, "解除绑定会影响您的账户安全，请谨慎操作", getString(R.string.continuebtn), getString(R.string.cancel), new Runnable() {
                @Override
                public void run() {
                    startBindActivity("qq", 1);
                }
            }, null);
        } else {
            startBindActivity("qq", 0);//跳转绑定界面
        }
    }

    /**
     * @param type 点击的按钮对应的操作类型 qq/phone
     * @param rows 当前跳转的绑定状态 0 未绑定,1 已绑定
     */
    public void startBindActivity(String type, int rows) {
        Intent intent = new Intent(AccountSecurityActivity.this, BindActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("rows", rows);
        // The qq type always passes qqNumber. The phone type passes phoneNumber only when rows is
        // 1, so binding a new phone starts with no "num" extra.
        if(type.equals("qq")){
            intent.putExtra("num", qqNumber);
        }else{
            if(rows==1){
                intent.putExtra("num", phoneNumber);
            }
        }
        startActivity(intent);
    }

}
