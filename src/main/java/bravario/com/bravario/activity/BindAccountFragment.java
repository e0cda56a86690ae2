/*
 * Drives a screen that binds a phone number or QQ number to the signed-in user, or unbinds the one
 * already bound, using a verification code. The title bar supplies the bind type, the mode (0
 * binds, 1 unbinds) and any bound value. Either button first asks the server whether the account
 * may be bound or unbound. Step 1 then sends a code, and step 0 checks the typed code and then
 * performs the bind or unbind. A background thread counts 60 seconds down through a handler that
 * relabels the code button, and the text watcher keeps the code button disabled while that count
 * is above zero.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import com.mivetia.tools.ClickUtils;
import app.util.DialogUtils;
import app.util.NetworkErrorHandler;
import app.util.PrefUtil2;
import app.util.ToastUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.BaseContentFragment;
import bravario.com.bravario.fragment.ContactUsFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request URLs are built from the shared field account, so every path sets account before calling
 * a check method. Callbacks later read account and phoneMode again when they format hints.
 */
public class BindAccountFragment extends BaseContentFragment implements View.OnClickListener {
    private String bindType;
    private Button codeButton, nextButton;
    private EditText accountInput, codeInput;
    private TextView changeTextView, notifyTextView;
    private String account, boundAccount, resultMessage;
    /**
     * Mode 0 binds and any other value unbinds, judging by the titles and result messages chosen
     * from it.
     */
    private int mode;
    private final String tag = BindAccountFragment.class.getSimpleName();
    /**
     * Set only by configureType and false until then. It selects the userPhone/type 1 parameters
     * over the userQQ/type 2 parameters in every request.
     */
    private boolean phoneMode;
    /**
     * Written by the countdown thread and read on the handler's thread and by the text watcher.
     * Values at or below zero mean the code button may be re-enabled.
     */
    private int countdown = 0;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs for edits in either field. The code button needs a non-empty account and a finished
        // countdown. The next button needs both fields non-empty, and its colour follows that
        // state.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!accountInput.getText().toString().equals("") && countdown <= 0) {
                codeButton.setEnabled(true);
            } else {
                codeButton.setEnabled(false);
            }

            if (!accountInput.getText().toString().equals("") && !codeInput.getText().toString().equals("")) {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.curse_text_blue));
            } else {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.text_gree));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        // Both buttons share one flow and differ only in the step passed on: 1 requests a code and
        // 0 verifies the entered one.
        switch (v.getId()) {
            case R.id.forgetpwd_code_btn:
                // When unbinding, the input is disabled and already holds the bound value, so
                // validation is skipped and boundAccount is used directly.
                if (mode == 1) {
                    account = boundAccount;
                    checkUnbindable(1);
                } else {
                    String error = validateInput();
                    // validateInput returns an empty string for valid input, so any text is an
                    // error to show in red.
                    if (!TextUtils.isEmpty(error)) {
                        notifyTextView.setText(error);
                        notifyTextView.setTextColor(getResources().getColor(R.color.red));
                        notifyTextView.setVisibility(View.VISIBLE);
                    } else {
                        checkBindable(1);
                    }
                }
                break;
            case R.id.forgetpwd_change_tv:
                ContactUsFragment changeTel = new ContactUsFragment();
                getTitleBar().switchFragment(changeTel);
                break;
            case R.id.forgetpwd_next_btn:
                // The next button proceeds only when ClickUtils.onClick() returns true.
                if (ClickUtils.onClick()) {
                    if (mode == 1) {
                        account = boundAccount;
                        checkUnbindable(0);
                    } else {
                        String error = validateInput();
                        if (!TextUtils.isEmpty(error)) {
                            notifyTextView.setText(error);
                            notifyTextView.setTextColor(getResources().getColor(R.color.red));
                            notifyTextView.setVisibility(View.VISIBLE);
                        } else {
                            checkBindable(0);
                        }
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before configureType, which writes to accountInput and nextButton.
        setContentLayout(R.layout.activity_bind_qq);
        bindType = getTitleBar().loginType;
        mode = getTitleBar().loginFlag;
        boundAccount = getTitleBar().loginValue;
        initViews();
        if (!TextUtils.isEmpty(boundAccount)) {
            accountInput.setText(boundAccount);
        }
        configureType(bindType);

        return rootView;
    }

    /**
     * Asks the server whether account may be bound for this user, with the session id read from
     * PrefUtil2 under key "sid". Step 1 continues to sendCode and step 0 continues to verifyCode.
     */
    private void checkBindable(final int step) {

        // Returns without a request once the fragment is detached, because the request queue needs
        // the activity.
        if (getActivity() == null) {
            return;
        }
        String url;
        if (phoneMode) {
            url = "http://mobile.app.example/bss/service/userService!validateUserBinDing.do?userAccount="
                    + MyApplication.getUserInfo().userid + "&userPhone=" + account + "&ssid=" + PrefUtil2.getString("sid");
        } else {
            url = "http://mobile.app.example/bss/service/userService!validateUserBinDing.do?userAccount="
                    + MyApplication.getUserInfo().userid + "&userQQ=" + account + "&ssid=" + PrefUtil2.getString("sid");
        }
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    String data = object.has("data") ? object.getString("data") : "";
                    String msg = object.has("msg") ? object.getString("msg") : "";
                    // Code "300" with data "true" is the only outcome that continues the flow.
                    if (code.equals("300")) {
                        if (data.equals("true")) {

                            if (step == 1) {

                                sendCode();
                            } else {

                                verifyCode();
                            }
                        } else {
                            ToastUtils.showShort(msg);
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }, 1500);
                        }
                    } else if (code.equals("200")) {
                        if (data != null && !TextUtils.isEmpty(data)) {
                            String hint = phoneMode ? "该手机号码已经被绑定！" : "该QQ号码已经被绑定！";
                            notifyTextView.setText(hint);
                            notifyTextView.setTextColor(getResources().getColor(R.color.red));
                            notifyTextView.setVisibility(View.VISIBLE);
                        } else if (msg != null && !TextUtils.isEmpty(msg)) {
                            notifyTextView.setText(msg);
                            notifyTextView.setTextColor(getResources().getColor(R.color.red));
                            notifyTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        notifyTextView.setText("当前网络连接不可用，请检查你的网络设置");
                        notifyTextView.setTextColor(getResources().getColor(R.color.red));
                        notifyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyTextView.setText("当前网络连接不可用，请检查你的网络设置");
                    notifyTextView.setTextColor(getResources().getColor(R.color.red));
                    notifyTextView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                notifyTextView.setText("当前网络连接不可用，请检查你的网络设置");
                notifyTextView.setTextColor(getResources().getColor(R.color.red));
                notifyTextView.setVisibility(View.VISIBLE);
            }
        });
        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    /**
     * Calls the same validation endpoint as checkBindable but reads the reply the other way round:
     * "200" allows unbinding and continues with step 1 or 0, while "300" is refused.
     */
    private void checkUnbindable(final int step) {


        if (getActivity() == null) {
            return;
        }
        String url;
        if (phoneMode) {
            url = "http://mobile.app.example/bss/service/userService!validateUserBinDing.do?userAccount="
                    + MyApplication.getUserInfo().userid + "&userPhone=" + account + "&ssid=" + PrefUtil2.getString("sid");
        } else {
            url = "http://mobile.app.example/bss/service/userService!validateUserBinDing.do?userAccount="
                    + MyApplication.getUserInfo().userid + "&userQQ=" + account + "&ssid=" + PrefUtil2.getString("sid");
        }
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    String data = object.has("data") ? object.getString("data") : "";
                    String msg = object.has("msg") ? object.getString("msg") : "";
                    // For "300", a non-empty msg wins and sends the user to LoginActivity after
                    // 1.5 seconds. Only when msg is empty is the not-bound hint shown from data.
                    if (code.equals("300")) {
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort(msg);
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }, 1500);
                        } else if (data != null && !TextUtils.isEmpty(data)) {
                            String hint = phoneMode ? "该账号未绑定手机号码！" : "该账号未绑定QQ号码！";
                            notifyTextView.setText(hint);
                            notifyTextView.setTextColor(getResources().getColor(R.color.red));
                            notifyTextView.setVisibility(View.VISIBLE);
                        } else if (msg != null && !TextUtils.isEmpty(msg)) {
                            notifyTextView.setText(msg);
                            notifyTextView.setTextColor(getResources().getColor(R.color.red));
                            notifyTextView.setVisibility(View.VISIBLE);
                        }
                    } else if (code.equals("200")) {
                        if (step == 1) {
                            sendCode();
                        } else {
                            verifyCode();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                notifyTextView.setText("当前网络连接不可用，请检查你的网络设置");
                notifyTextView.setTextColor(getResources().getColor(R.color.red));
                notifyTextView.setVisibility(View.VISIBLE);
            }
        });
        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    //验证
    private void verifyCode() {
        // Sends the account text as userAccount and the typed code as oldPassword with
        // serviceType=1. It reads accountInput directly rather than the account field.
        String url = "http://mobile.app.example/bss/service/userService!validateCode.do?userAccount="
                + accountInput.getText().toString() + "&oldPassword=" + codeInput.getText().toString() + "&serviceType=1";
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    // Only code "200" accepts the code and leads to the final bind or unbind
                    // request.
                    if (code.equals("200")) {
                        bindAccount();
                    } else {
                        notifyTextView.setText("验证码错误，请重新输入！");
                        notifyTextView.setTextColor(getResources().getColor(R.color.red));
                        notifyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    //发送验证码
    private void sendCode() {
        if (getActivity() == null) {
            return;
        }

        // Unbinding always targets the bound value, whatever is in the input field.
        if (mode == 1) {
            account = boundAccount;
        }

        String url;
        // A phone number is passed as userEmail with binding type 1. A QQ number is sent as its
        // "@qq.com" mailbox with binding type 2.
        if (phoneMode) {
            url = "http://mobile.app.example/bss/service/userService!sendMsgNew.do?userBindingType=1&userAccount="
                    + MyApplication.getUserInfo().userid + "&userEmail=" + account;
        } else {
            url = "http://mobile.app.example/bss/service/userService!sendMsgNew.do?userBindingType=2&userAccount="
                    + MyApplication.getUserInfo().userid + "&userEmail=" + account + "@qq.com";
        }
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    if (code.equals("200")) {
                        String phone;
                        if (phoneMode) {
                            // Masks the middle of an 11-digit number, so 13912345678 is shown as
                            // 139****5678.
                            phone = account.substring(0, 3) + "****" + account.substring(7);
                            notifyTextView.setText("已发送短信验证码到您的手机" + phone);
                        } else {
                            // Drops the last three characters and appends "***@qq.com", so
                            // 123456789 is shown as 123456***@qq.com.
                            phone = account.substring(0, account.length() - 3);
                            notifyTextView.setText("已发送验证码到您的QQ邮箱" + phone + "***@qq.com");
                        }

                        notifyTextView.setVisibility(View.VISIBLE);
                        notifyTextView.setTextColor(getResources().getColor(R.color.text_gree));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyTextView.setText("当前网络连接不可用，请检查你的网络设置");
                notifyTextView.setTextColor(getResources().getColor(R.color.red));
                notifyTextView.setVisibility(View.VISIBLE);
            }
        });
        VolleyService.addToQueue(getActivity(), stringRequest);

        // The count starts at 60 and the code button stays disabled until the handler sees zero.
        countdown = 60;
        codeButton.setEnabled(false);

        // 每秒递减倒计时并通知按钮刷新
        new Thread() {
            @Override
            public void run() {
                // Decrements before each message, so the first label reads 59. When the count
                // reaches 0 the button is restored. One more pass takes it to -1, sends a second
                // restore message and ends the loop.
                while (countdown >= 0) {
                    countdown--;
                    countdownHandler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * The no-argument Handler is tied to the looper of the thread that constructs the fragment, so
     * handleMessage runs there rather than on the counting thread.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Shows the remaining seconds while the count is positive. At zero or below it
            // restores the label and re-enables the button.
            if (countdown > 0) {
                codeButton.setText("重新获取（" + countdown + "）");
            } else {
                codeButton.setText("获取验证码");
                codeButton.setEnabled(true);
            }
        }
    };

    /**
     * Returns the error text to show, or an empty string when input is acceptable. It also copies
     * the input into account, which the check methods then use.
     */
    private String validateInput() {
        if (mode == 1) {
            return "";
        }
        account = accountInput.getText().toString();
        String code = "";
        if (phoneMode) {
            if (account.equals("手机号不能为空")) {
                code = "您输入的是一个无效的手机号码，请重新填写";
            }
            // matches() requires the whole string to fit: 11 digits starting with 1 and then 3 to
            // 9. So 13912345678 passes and 12912345678 fails.
            Pattern regex = Pattern.compile("^[1][3-9]\\d{9}");
            Matcher matcher = regex.matcher(account);
            // This check runs after the literal comparison above, so its message replaces any
            // earlier one.
            if (!matcher.matches()) {
                code = "您输入的是一个无效的手机号码，请重新填写";
            }
        } else {
            if (account.equals("")) {
                code = "QQ号不能为空";
            }
            // Needs a leading run of 1–9 digits followed by 4 to 9 digits. For example, 10001
            // passes and 1234 fails.
            Pattern regex = Pattern.compile("^[1-9]+\\d{4,9}");
            Matcher matcher = regex.matcher(account);

            // The length cap rejects 12 or more characters even when the pattern matches. An empty
            // input also fails the pattern, so the invalid-number text replaces the empty-field
            // text.
            if (!matcher.matches() || account.length() >= 12)
            {
                code = "您输入的是一个无效的QQ号码，请重新填写";
            }
        }
        return code;
    }

    private void initViews() {
        accountInput = (EditText) findView(R.id.forgetpwd_num_et);
        codeInput = (EditText) findView(R.id.forgetpwd_code_et);
        codeButton = (Button) findView(R.id.forgetpwd_code_btn);
        nextButton = (Button) findView(R.id.forgetpwd_next_btn);
        changeTextView = (TextView) findView(R.id.forgetpwd_change_tv);
        notifyTextView = (TextView) findView(R.id.forgetpwd_notify_tv);

        // One click listener and one text watcher serve all the views, with onClick dispatching by
        // view id.
        codeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        changeTextView.setOnClickListener(this);
        accountInput.addTextChangedListener(inputWatcher);
        codeInput.addTextChangedListener(inputWatcher);
    }

    /**
     * Sends the final bind or unbind request. The mode travels as the rows parameter and
     * userPassword is left empty.
     */
    private void bindAccount() {

        if (getActivity() == null) {
            return;
        }

        // Unbinding uses the bound value. Binding re-reads the input, so edits made after the
        // checks are what gets bound.
        if (mode == 1) {
            account = boundAccount;
        } else {
            account = accountInput.getText().toString();
        }
        String url;
        if (phoneMode) {
            url = "http://mobile.app.example/bss/service/userService!doBinDingUser.do?userAccount="
                    + MyApplication.getUserInfo().userid + "&userPassword=&userBindingType=1&userPhone=" + account
                    + "&rows=" + mode;
        } else {
            url = "http://mobile.app.example/bss/service/userService!doBinDingUser.do?userAccount="
                    + MyApplication.getUserInfo().userid + "&userPassword=&userBindingType=2&userQQ=" + account
                    + "&rows=" + mode;
        }
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    // getString throws JSONException when "data" or "msg" is absent. In that case
                    // the catch below only prints the stack trace and nothing is shown.
                    String data = object.getString("data");
                    if (code.equals("200") && data.equals("true")) {
                        resultMessage = "";
                        if (mode == 0) {
                            resultMessage = "绑定成功！";
                        } else {
                            resultMessage = "解绑成功！";
                        }
                        // Refreshes user details through VolleyService.fetchDetail first. Only
                        // then does it show the result dialog, whose OK action opens
                        // AccountSecurityFragment.
                        VolleyService.fetchDetail(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showResultDialog(getActivity(), R.drawable.ok,
                                        resultMessage, getString(R.string.ok), new Runnable() {
                                            @Override
                                            public void run() {
                                                getTitleBar().switchFragment(new AccountSecurityFragment());
                                            }
                                        });
                            }
                        }, false);

                    } else {
                        String msg = object.getString("msg");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyTextView.setText("当前网络连接不可用，请检查你的网络设置");
            }
        });
        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    /**
     * Any type other than "qq" is treated as a phone number. In unbind mode the input is locked to
     * the bound value and the next button is relabelled for unbinding.
     */
    private void configureType(String type) {
        if (mode == 0) {
            if (type.equals("qq")) {
                phoneMode = false;
                accountInput.setHint("请输入QQ号");
                getActivity().setTitle("绑定QQ号");
            } else {
                phoneMode = true;
                accountInput.setHint("请输入手机号");
                getActivity().setTitle("绑定手机号");
            }
        } else {
            // Re-reads the bound value from the title bar, the same source onCreateView used.
            boundAccount = getTitleBar().loginValue;
            accountInput.setEnabled(false);
            if (type.equals("qq")) {
                // A bound QQ value of three characters or fewer leaves the field, hint and title
                // unchanged. phoneMode then stays at its default of false.
                if (boundAccount.length() > 3) {
                    accountInput.setText(boundAccount);
                    phoneMode = false;
                    accountInput.setHint("请输入QQ号");
                    getActivity().setTitle("解绑QQ号");
                }
            } else {
                accountInput.setText(boundAccount);
                phoneMode = true;
                accountInput.setHint("请输入手机号");
                getActivity().setTitle("解绑手机号");
            }
            nextButton.setText("解绑");
        }

    }
}
