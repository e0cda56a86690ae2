/*
 * Runs the forgotten-password screen in two modes, phone and QQ, which share one number field, one
 * code field and one notice text. Both the code button and the next button first check the number
 * format in checkInput and then chain three requests. queryBindAccount finds the bound account,
 * loadUserDetail fetches profile fields, and the codeRequested flag then picks either
 * sendCodeMessage, which asks the server to send a code, or initTitleBar, which checks the typed
 * code and opens the change-password screen. A background thread started in onCreate counts both
 * per-mode countdowns down once a second and posts to countdownHandler, which redraws the code
 * button on the UI thread. switchMode swaps the visible tab and keeps each mode's typed text in
 * the two draft objects.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.listener.HintOnFocusListener;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import bravario.com.bravario.mode.ForgetPwdMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends TitleBarActivity implements View.OnClickListener {
    private final String logTag = ForgetPwdActivity.class.getSimpleName();
    /**
     * Each draft holds the typed text of the mode that is not showing; see switchMode for which
     * draft serves which mode.
     */
    private ForgetPwdMode phoneDraft, qqDraft;
    /**
     * Stays null until the bind-account lookup returns 200; after that it is sent with the code
     * request and passed to the next screen.
     */
    private String bindAccount;   //与手机号或QQ号绑定的账号
    private TextView phoneTab, qqTab, changeView, notifyText;
    private EditText accountInput, codeInput;
    private Button codeButton, nextButton;
    private View phoneLine, qqLine;
    private TextView noticeRedText;
    /**
     * True selects the phone rules for validation, the phone variant of the send request and the
     * phone countdown on the button.
     */
    private boolean isPhoneMode = true;
    private String inputNumber;
    /**
     * Set by the code button and cleared once the send request is queued; while false, the detail
     * callback checks the code instead of sending one.
     */
    private boolean codeRequested = false;
    /**
     * Seconds left before a new code may be requested in each mode. A successful send sets the
     * value to 60, the countdown thread takes one off each second, and the value may go below
     * zero. The text watcher re-enables the button only below zero; the handler does so at zero or
     * below.
     */
    private int phoneCountdown, qqCountdown;
    private Thread countdownThread;
    /**
     * Filled from the detail response and never cleared, so keys from an earlier response stay
     * unless a later one overwrites them.
     */
    private Map<String, String> responseParams = new HashMap<>();
    /**
     * Empty until the detail response is parsed; passed on to the change-password screen.
     */
    private String imageUrl = "";

    /**
     * A null value becomes the text "null" through String.valueOf before encoding. UTF-8 is
     * supported on every Java platform, so the catch only wraps the checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 校验验证码，通过后进入修改密码页面
     */
    private void initTitleBar() {
        // Runs only after queryBindAccount and loadUserDetail succeed, so bindAccount and imageUrl
        // are set by then. The number field and the typed code go into the query, the code under
        // the oldPassword parameter.
        String regUrl = "http://mobile.backend.example/bss/service/userService!validateCode.do?userAccount=" + encodeParam(accountInput.getText().toString()) + "&oldPassword=" + encodeParam(codeInput.getText().toString()) + "&serviceType=1";
        VolleyService.addToQueue(ForgetPwdActivity.this, new CharsetStringRequeset(regUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwdChangePwdActivity.class);
                        intent.putExtra("userAccont", bindAccount);
                        intent.putExtra("imgUrl",imageUrl);
                        startActivity(intent);
                    } else {
                        // Any code other than 200 shows the wrong-code message in red, and the
                        // user stays on this screen.
                        notifyText.setText("\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                        notifyText.setTextColor(getResources().getColor(R.color.red));
                    }

                } catch (JSONException e) {
                    // A body that is not JSON or has no code field is only logged, and the screen
                    // stays unchanged.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                notifyText.setText("\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e");
                notifyText.setTextColor(getResources().getColor(R.color.red));
            }
        }));

    }

    private void sendCodeMessage() {
        // The phone variant sends binding type 1 with the number itself. The QQ variant sends
        // binding type 2 and adds @qq.com to the number to form the mail address.
        String regUrl = isPhoneMode ? "http://mobile.backend.example/bss/service/userService!sendMsgForPwdNew.do?userBindingType=1&userAccount=" + encodeParam(bindAccount) + "&userEmail=" + encodeParam(inputNumber) :
                "http://mobile.backend.example/bss/service/userService!sendMsgForPwdNew.do?userBindingType=2&userAccount=" + encodeParam(bindAccount) + "&userEmail=" + encodeParam(inputNumber) + "@qq.com";
        VolleyService.addToQueue(ForgetPwdActivity.this, new CharsetStringRequeset(regUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("CYX",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // A code other than 200 leaves the notice text and the button as they were.
                    if (code.equals("200")) {
                        if (isPhoneMode) {
                            // checkInput has already matched exactly 11 digits, so both substring
                            // bounds are in range: 13812345678 shows as 138****5678.
                            String str = inputNumber.substring(0, 3) + "****" + inputNumber.substring(7);
                            notifyText.setText("\u5df2\u53d1\u9001\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5230\u60a8\u7684\u624b\u673a" + str);
                            // Setting the counter and sending message 0 at once disables the
                            // button without waiting for the next tick of the countdown thread.
                            phoneCountdown = 60;
                        } else {
                            // Drops the last three digits, so 123456789 shows as 123456***@qq.com.
                            String str = inputNumber.substring(0, inputNumber.length() - 3);
                            notifyText.setText("\u5df2\u53d1\u9001\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5230\u60a8\u7684QQ\u90ae\u7bb1" + str + "***@qq.com");
                            qqCountdown = 60;
                        }
                        countdownHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                notifyText.setText("\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e");
                notifyText.setTextColor(getResources().getColor(R.color.red));
            }
        }));

    }

    /**
     * Checks the number for the current mode and starts the lookup chain only when the check
     * passes. An empty number sets a message but not a colour, so the colour set last stays.
     */
    private void checkInput() {
        inputNumber = accountInput.getText().toString();
        if (isPhoneMode) {
            if (inputNumber.equals("")) {
                notifyText.setText("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            // Eleven digits: a 1, then a digit from 3 to 9, then nine more. 13812345678 passes and
            // 12812345678 fails.
            Pattern pattern = Pattern.compile("^[1][3-9]\\d{9}");
            Matcher matcher = pattern.matcher(inputNumber);
            if (!matcher.matches()) {
                notifyText.setText("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
                notifyText.setTextColor(getResources().getColor(R.color.red));
                return;
            }
        } else {
            if (inputNumber.equals("")) {
                notifyText.setText("QQ\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            // The first digit must be 1 to 9 and there must be at least five digits in all. 12345
            // passes; 01234 and 1234 fail.
            Pattern pattern = Pattern.compile("^[1-9]+\\d{4,9}");
            Matcher matcher = pattern.matcher(inputNumber);
            if (!matcher.matches()) {
                notifyText.setText("QQ\u53f7\u683c\u5f0f\u9519\u8bef");
                notifyText.setTextColor(getResources().getColor(R.color.red));
                return;
            }
        }
        // Clears any earlier error before the network request goes out.
        notifyText.setTextColor(getResources().getColor(R.color.black));
        notifyText.setText("");
        queryBindAccount();

    }

    /**
     * Attached to both inputs, so it also fires when switchMode writes the restored drafts into
     * the fields.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            // Next is enabled only while both fields hold text.
            if (!accountInput.getText().toString().equals("") && !codeInput.getText().toString().equals("")) {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.curse_text_blue));
            } else {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.text_gree));
            }

            // An empty number always disables the code button. A non-empty number re-enables it
            // only once the current mode's countdown is below zero; otherwise the button stays as
            // the handler left it.
            if (accountInput.getText().toString().equals("")) {
                codeButton.setEnabled(false);
            } else {
                if (isPhoneMode && phoneCountdown < 0)
                    codeButton.setEnabled(true);
                if (!isPhoneMode && qqCountdown < 0)
                    codeButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    };

    /**
     * Must run before startCountdown, because the handler that the thread drives uses codeButton
     * and accountInput.
     */
    private void initViews() {
        qqTab = findView(R.id.forgetpwd_qq);
        phoneTab = findView(R.id.forgetpwd_phone);
        accountInput = findView(R.id.forgetpwd_num_et);
        codeInput = findView(R.id.forgetpwd_code_et);
        codeButton = findView(R.id.forgetpwd_code_btn);
        nextButton = findView(R.id.forgetpwd_next_btn);
        qqLine = findView(R.id.forgetpwd_qq_line);
        phoneLine = findView(R.id.forgetpwd_phone_line);
        changeView = findView(R.id.forgetpwd_change_tv);
        notifyText = findView(R.id.forgetpwd_notify_tv);
        noticeRedText = (TextView) findViewById(R.id.forgetpwd_notify_red_tv);
        setReturnImage(R.drawable.ic_back);
        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.this.finish();
            }
        });

        accountInput.setOnFocusChangeListener(new HintOnFocusListener(accountInput.getHint().toString()));
        codeInput.setOnFocusChangeListener(new HintOnFocusListener(codeInput.getHint().toString()));
        // Gives the initial focus to the red notice so that neither input starts focused.
        noticeRedText.setFocusable(true);
        noticeRedText.setFocusableInTouchMode(true);
        noticeRedText.requestFocus();


        qqTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        changeView.setOnClickListener(this);

        accountInput.addTextChangedListener(inputWatcher);
        codeInput.addTextChangedListener(inputWatcher);
    }

    /**
     * First request of the chain: it looks up the account bound to the typed phone or QQ number.
     * On 200 it stores data.userAccount and moves on to loadUserDetail; otherwise it shows a
     * mode-specific not-found message.
     */
    private void queryBindAccount() {
        String regUrl = "http://mobile.backend.example/bss/service/userService!doGetBinDingAccount.do?userAccount=" + encodeParam(accountInput.getText().toString());
        VolleyService.addToQueue(ForgetPwdActivity.this, new CharsetStringRequeset(regUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        bindAccount = obj.getString("userAccount");
                        loadUserDetail(bindAccount);
                    } else {
                        if (isPhoneMode)
                            notifyText.setText("\u672a\u627e\u5230\u4fe1\u606f\uff0c\u8bf7\u786e\u8ba4\u60a8\u5df2\u7ecf\u7ed1\u5b9a\u624b\u673a\u53f7");
                        else
                            notifyText.setText("\u672a\u627e\u5230\u4fe1\u606f\uff0c\u8bf7\u786e\u8ba4\u60a8\u5df2\u7ecf\u7ed1\u5b9aQQ\u53f7");
                        notifyText.setTextColor(getResources().getColor(R.color.red));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                notifyText.setText("\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e");
                notifyText.setTextColor(getResources().getColor(R.color.red));
            }
        }));

    }

    /**
     * Runs for the life of the activity. Each second it takes one off both counters, whichever
     * mode is showing, so a countdown keeps running while the other tab is visible, and it posts
     * message 0 to redraw. An interrupted sleep ends the loop.
     */
    private void startCountdown() {
        countdownThread = new Thread() {
            public void run() {
                while (true) {
                    qqCountdown--;
                    phoneCountdown--;
                    countdownHandler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                }
            }
        };
        countdownThread.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown thread, which would otherwise keep posting redraws after the screen
        // is gone.
        countdownThread.interrupt();
        super.onDestroy();
    }

    /**
     * Created on the main thread while the activity is constructed, so the handler runs there and
     * can touch the views for the background thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isPhoneMode) {
                // Above zero, the button is disabled and shows the seconds left. At zero or below,
                // it shows the normal label and is enabled only when the number field has text.
                if (phoneCountdown > 0) {
                    codeButton.setEnabled(false);
                    codeButton.setText("\u91cd\u65b0\u83b7\u53d6\uff08" + phoneCountdown + "\uff09");
                } else {
                    codeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                    if (accountInput.getText().toString().equals("")) {
                        codeButton.setEnabled(false);
                    } else {
                        codeButton.setEnabled(true);
                    }
                }
            } else {
                if (qqCountdown > 0) {
                    codeButton.setEnabled(false);
                    codeButton.setText("\u91cd\u65b0\u83b7\u53d6\uff08" + qqCountdown + "\uff09");
                } else {
                    if (accountInput.getText().toString().equals("")) {
                        codeButton.setEnabled(false);
                    } else {
                        codeButton.setEnabled(true);
                    }
                    codeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetpwd_qq:
                // The QQ tab passes true, which selects QQ mode; the phone tab passes false.
                switchMode(true);
                break;
            case R.id.forgetpwd_phone:
                switchMode(false);
                break;
            case R.id.forgetpwd_code_btn:
                // Both buttons run the same checks and lookups; only this flag decides which
                // request comes last.
                codeRequested = true;
                checkInput();
                break;
            case R.id.forgetpwd_next_btn:
                checkInput();
                break;
            case R.id.forgetpwd_change_tv:
                // Passing the current isPhoneMode flips the mode: true means phone is showing, so
                // the screen switches to QQ.
                switchMode(isPhoneMode);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_forgetpwd);
        // The drafts are created before initViews and startCountdown, so switchMode never reads a
        // null draft.
        phoneDraft = new ForgetPwdMode();
        qqDraft = new ForgetPwdMode();
        initViews();
        startCountdown();
    }

    /**
     * When num is true QQ is selected; when false, phone. The default notice is written first, so
     * the notice saved into a draft is always that default text and not the one shown before.
     */
    private void switchMode(boolean num) {
        notifyText.setTextColor(getResources().getColor(R.color.black));
        notifyText.setText("\u60a8\u53ef\u4ee5\u8054\u7cfb\u5355\u4f4d\u7ba1\u7406\u5458\u627e\u56de\u5bc6\u7801\uff0c\u6216\u8fdb\u884c\u5982\u4e0b\u64cd\u4f5c\u81ea\u52a9\u627e\u56de\u5bc6\u7801");

        if (num) {
            qqTab.setTextColor(getResources().getColor(R.color.curse_text_blue));
            qqLine.setVisibility(View.VISIBLE);

            phoneLine.setVisibility(View.GONE);
            phoneTab.setTextColor(getResources().getColor(R.color.text_gree));

            isPhoneMode = false;
            qqTab.setEnabled(false);
            phoneTab.setEnabled(true);
            Log.i("CYX", "QQ\u53f7\u9009\u4e2d");
            accountInput.setHint("\u8bf7\u8f93\u5165QQ\u53f7");
            noticeRedText.setText("\u6ce8\uff1a\u8bf7\u4fdd\u6301\u8be5\u90ae\u7bb1\u6b63\u5e38\u4f7f\u7528\uff01");
            // The draft named for the target mode receives the fields being left, and the other
            // draft is loaded, so each draft holds the opposite mode's text. For example: type P
            // in phone mode and switch to QQ (qqDraft gets P, fields load from phoneDraft), type Q
            // and switch back (phoneDraft gets Q, fields load P from qqDraft).
            qqDraft.mNum = accountInput.getText().toString();
            qqDraft.mCode = codeInput.getText().toString();
            qqDraft.mNotify = notifyText.getText().toString();
            accountInput.setText(phoneDraft.mNum);
            codeInput.setText(phoneDraft.mCode);
            notifyText.setText(phoneDraft.mNotify);

        } else {
            phoneTab.setTextColor(getResources().getColor(R.color.curse_text_blue));
            phoneLine.setVisibility(View.VISIBLE);

            qqLine.setVisibility(View.GONE);
            qqTab.setTextColor(getResources().getColor(R.color.text_gree));

            isPhoneMode = true;
            qqTab.setEnabled(true);
            phoneTab.setEnabled(false);
            Log.i("CYX", "\u624b\u673a\u53f7\u9009\u4e2d");
            accountInput.setHint("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
            noticeRedText.setText("\u6ce8\uff1a\u8bf7\u4fdd\u6301\u8be5\u53f7\u7801\u6b63\u5e38\u4f7f\u7528\uff01");
            phoneDraft.mNum = accountInput.getText().toString();
            phoneDraft.mCode = codeInput.getText().toString();
            phoneDraft.mNotify = notifyText.getText().toString();
            accountInput.setText(qqDraft.mNum);
            codeInput.setText(qqDraft.mCode);
            notifyText.setText(qqDraft.mNotify);


        }
        // Redraws the code button at once for the countdown of the newly selected mode.
        countdownHandler.sendEmptyMessage(0);

    }

    /**
     * 查询用户信息
     */
    private void loadUserDetail(String account) {
        // Second request of the chain; its callback parses a flat key-value body and then chooses
        // the last request.
        String regUrl = "http://mobile.backend.example/kxapp/service/getdetail?userAccount=" + encodeParam(account);

        VolleyService.addToQueue(ForgetPwdActivity.this, new CharsetStringRequeset(regUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.i(logTag, response);
                    // Cuts off the first character and the last two, removes every quote and
                    // splits on commas. Consecutive tokens become key and value, so
                    // imageUrl,x,name,y gives two entries, and the length/2 bound drops an odd
                    // trailing token. Any failure, such as a body that is too short, is caught and
                    // logged.
                    String json = response.substring(1, response.length() - 2);
                    Log.i(logTag, "json:" + json);
                    json = json.replace("\"", "");
                    String[] strings = json.split(",");
                    for (int i = 0; i < strings.length / 2; i++) {
                        responseParams.put(strings[i * 2], strings[i * 2 + 1]);
                    }
                    imageUrl = responseParams.get("imageUrl");
                    // Clearing the flag after sending means a later press of the next button
                    // checks the code instead of sending a new one.
                    if (codeRequested) {
                        sendCodeMessage();
                        codeRequested=false;
                    } else {
                        initTitleBar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                notifyText.setText("\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e");
                notifyText.setTextColor(getResources().getColor(R.color.red));
            }
        }));
    }

    /**
     * Left empty, so this screen does nothing for this hook.
     */
    @Override
    protected void installApk() {

    }
}
