/*
 * Shows an account-security screen that reports whether a phone number and a QQ account are bound
 * to the logged-in user, and lets the user start binding, unbinding or a password change. Each
 * time the fragment resumes, and whenever execute is called back, it asks a remote service for the
 * binding status. It copies userQQ, userPhone and userBindingType from the reply into fields, and
 * updateBindingUi turns them into label text, colors and the phoneIsBind/qqIsBind flags. Those
 * flags decide what a tap does: a bound account first needs confirmation in a dialog, while an
 * unbound one goes straight to binding.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivetia.R;

import app.listener.ActionCallback;
import app.state.AppState;
import app.util.PrefUtil2;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.ToastUtils;
import app.util.DialogUtils;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.BaseContentFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSecurityFragment extends BaseContentFragment implements ActionCallback {
    private TextView phoneText;
    private TextView qqText;
    private TextView phoneBindText;
    private TextView qqBindText;
    private RelativeLayout changePswLayout;//修改密码
    private RelativeLayout qqLayout;//qq绑定/解绑
    private RelativeLayout phoneLayout;//手机绑定/解绑
    /**
     * Written only by updateBindingUi and read by the click handlers to choose between the unbind
     * dialog and direct binding.
     */
    private boolean phoneIsBind = false;//true: 已绑定
    private boolean qqIsBind = false;
    private int rows = 0;//0: 绑定 1: 解绑
    /**
     * These three fields are filled from the status reply; updateBindingUi falls back to
     * AppState.params for any that are empty, and the account values are also passed on as the
     * "num" extra.
     */
    String userQQ = "";
    String userPhone = "";
    String userBindingType = "";

    /**
     * 检查绑定信息
     */
    private void loadBindingStatus(){
        // The query carries the current user id and the session id saved under the "sid"
        // preference.
        String url = "http://mobile.portal.example/bss/service/userService!validateUserBinDing.do?userAccount="
                + MyApplication.getUserInfo().userid+"&ssid="+PrefUtil2.getString("sid");
        CharsetStringRequeset mStringRequest = new CharsetStringRequeset(url, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");

                    // Code 200 carries the binding data, 300 is answered with a message and a
                    // redirect, and any other code, malformed JSON or a network error shows the
                    // retry error.
                    if (code.equals("200")) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        userQQ = json.getString("userQQ");
                        userPhone = json.getString("userPhone");
                        // All three keys are required: if any is missing, getString throws, so the
                        // catch shows the retry error and the UI is not updated.
                        userBindingType = json.getString("userBindingType");
                        updateBindingUi();
                    } else if(code.equals("300")){
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort(msg);
                        }
                        // The redirect runs 1500 ms later, after the server message has been
                        // toasted.
                        new Handler().postDelayed(new LoginRedirectTask(AccountSecurityFragment.this),1500);
                    }
                    else {
                        showRetryError(AccountSecurityFragment.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRetryError(AccountSecurityFragment.this);
                }
        }, error -> showRetryError(AccountSecurityFragment.this));
        // The request runs asynchronously and its result arrives only through the callbacks above.
        VolleyService.addToQueue(getActivity(), mStringRequest);
    }

    /**
     * 点击手机绑定/解绑按钮
     */
    public void ChangePhone(View view) {
        // Unbinding (rows 1) starts only if the user presses continue; the cancel action is null,
        // so nothing runs on cancel.
        if (phoneIsBind) {
            DialogUtils.showTwoButtonDialog(getActivity(), "解除绑定会影响您的账户安全，请谨慎操作", getString(R.string.continuebtn), getString(R.string.cancel), new Runnable() {
                @Override
                public void run() {
                    startBindingActivity("phone", 1);
                }
            }, null);
        } else {
            startBindingActivity("phone", 0);
        }

    }

    public void ChangePsw(View view) {
        startActivity(new Intent(getActivity(), ChangePasswordFragment.class));
    }

    public void ChangeQQ(View view) {
        if (qqIsBind) {
            DialogUtils.showTwoButtonDialog(getActivity(), "解除绑定会影响您的账户安全，请谨慎操作", getString(R.string.continuebtn), getString(R.string.cancel), new Runnable() {
                @Override
                public void run() {
                    startBindingActivity("qq", 1);
                }
            }, null);
        } else {
            startBindingActivity("qq", 0);
        }

    }

    /**
     * Binding type codes as handled here: "0" means neither account is bound, "1" phone only, "2"
     * QQ only and "3" both. For example, "1" marks QQ as 未绑定, shows the phone number with 解绑 in
     * main_blue and sets phoneIsBind to true.
     */
    protected void updateBindingUi() {
        if (TextUtils.isEmpty(userQQ)) {
            userQQ = AppState.params.get("userQQ");
        }
        if (TextUtils.isEmpty(userPhone)) {
            userPhone = AppState.params.get("userPhone");
        }
        if (TextUtils.isEmpty(userBindingType)) {
            userBindingType = AppState.params.get("userBindingType");
        }
        if (userBindingType.equals("0")) {
            phoneText.setText("");
            qqText.setText("");
            phoneIsBind = false;
            qqIsBind = false;
            phoneBindText.setText("未绑定");
            qqBindText.setText("未绑定");
            // Returning early when the fragment is detached avoids getResources; in the branches
            // below, it also leaves the flag that follows unset and skips the visibility block at
            // the end.
            if (getActivity() == null) {
                return;
            }
             phoneBindText.setTextColor(getResources().getColor(R.color.text_gree));
            qqBindText.setTextColor(getResources().getColor(R.color.text_gree));

        } else if (userBindingType.equals("1")) {
            qqIsBind = false;
            qqBindText.setText("未绑定");
            phoneText.setText(userPhone);
            phoneText.setVisibility(View.VISIBLE);
            phoneBindText.setText("解绑");
            if (getActivity() == null) {
                return;
            }
            phoneBindText.setTextColor(getResources().getColor(R.color.main_blue));
            phoneIsBind = true;

        } else if (userBindingType.equals("2")) {
            phoneIsBind = false;
            phoneBindText.setText("未绑定");
            qqText.setText(userQQ);
            qqText.setVisibility(View.VISIBLE);
            qqBindText.setText("解绑");
            if (getActivity() == null) {
                return;
            }
            qqBindText.setTextColor(getResources().getColor(R.color.main_blue));
             qqIsBind = true;

        } else if (userBindingType.equals("3")) {
            qqText.setText(userQQ);
            qqText.setVisibility(View.VISIBLE);
            qqBindText.setText("解绑");
            if (getActivity() == null) {
                return;
            }
            qqBindText.setTextColor(getResources().getColor(R.color.main_blue));
            qqIsBind = true;
            phoneText.setText(userPhone);
            phoneText.setVisibility(View.VISIBLE);
            phoneBindText.setText("解绑");
            if (getActivity() == null) {
                return;
            }
            phoneBindText.setTextColor(getResources().getColor(R.color.main_blue));
            phoneIsBind = true;

        }
        // Both status labels are always made visible, and any non-empty QQ or phone value is shown
        // even when the type says it is unbound; for example, type "0" clears qqText but a
        // non-empty userQQ is written back here.
        qqBindText.setVisibility(View.VISIBLE);
        phoneBindText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(userQQ)) {
            qqText.setText(userQQ);
            qqText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(userPhone)) {
            phoneText.setText(userPhone);
            phoneText.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_account_security);
        getTitleBar().setTitle("账户安全");
        phoneText = (TextView) findView(R.id.teltext);
        qqText = (TextView) findView(R.id.qqtext);
        phoneBindText = (TextView) findView(R.id.phonebindtx);
        qqBindText = (TextView) findView(R.id.qqbindtx);
        changePswLayout = (RelativeLayout) findView(R.id.change_psw_layout);
        qqLayout = (RelativeLayout) findView(R.id.qq_layout);
        phoneLayout = (RelativeLayout) findView(R.id.phone_layout);
        // The password row swaps in ChangePasswordFragment through the title bar, whereas
        // ChangePsw uses an Intent.
        changePswLayout.setOnClickListener(v -> getTitleBar().switchFragment(new ChangePasswordFragment()));
        // A bound QQ runs QqLoginTask only after the user confirms; an unbound QQ goes straight to
        // setLoginInfo with rows 0.
        qqLayout.setOnClickListener(v -> {
            if (qqIsBind) {
                DialogUtils.showTwoButtonDialog(getActivity(), "解除绑定会影响您的账户安全，请谨慎操作", getString(R.string.continuebtn), getString(R.string.cancel), new QqLoginTask(this), null);
            } else {
                getTitleBar().setLoginInfo("qq", 0, userQQ);
            }
        });
        // Same pattern for the phone row, with PhoneLoginTask after confirmation.
        phoneLayout.setOnClickListener(v -> {
            if (phoneIsBind) {
                DialogUtils.showTwoButtonDialog(getActivity(), "解除绑定会影响您的账户安全，请谨慎操作", getString(R.string.continuebtn), getString(R.string.cancel), new PhoneLoginTask(this), null);
            } else {
                getTitleBar().setLoginInfo("phone", 0, userPhone);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets changes made on the binding screens show up when the user
        // returns.
        loadBindingStatus();
    }

    /**
     * The rows argument shadows the field of the same name. The "num" extra is always set for QQ,
     * even when binding, but for the phone only when unbinding (rows 1).
     */
    public void startBindingActivity(String account, int rows) {
        Intent bindIntent = new Intent(getActivity(), BindAccountFragment.class);
        bindIntent.putExtra("type", account); //qq> 绑定qq; phone> 绑定手机
        bindIntent.putExtra("rows", rows); //0: 未绑定 1: 已绑定
        if (account.equals("qq")) {
            bindIntent.putExtra("num", userQQ); //qq账户
        } else {
            if (rows == 1) {
                bindIntent.putExtra("num", userPhone);  //电话
            }
        }
        startActivity(bindIntent);
    }

    @Override
    public void execute() {
        // The ActionCallback hook simply reloads the binding status from the server.
        loadBindingStatus();
    }
}
