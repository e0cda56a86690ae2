/*
 * Lets the signed-in user bind or unbind a phone number or QQ number through a code-verification
 * flow against a remote user service. onCreate reads the "type", "rows" and "num" extras, and
 * setupType then fixes the mode, hint and title. The code button runs a binding-status check
 * which, when it passes, calls sendCode; the next button runs the same check and then
 * initTitleBar, which verifies the entered code and, on success, calls submitBinding. The account
 * field carries the number between these steps. The countdown field is shared by a background
 * timer thread, the handler and the text watcher to decide when the code button is enabled.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;

import app.util.DialogUtils;
import app.util.NetworkErrorHandler;
import app.util.PrefUtil2;
import app.util.ToastUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Set by setupType; chooses between the phone and QQ variants of every URL, validation rule
     * and message.
     */
    private boolean isPhone;
    private EditText accountInput;
    private EditText codeInput;
    private Button codeButton;
    private Button nextButton;
    private TextView changeTextView;
    private TextView notifyText;
    private String bindType;
    /**
     * Taken from the "rows" extra. setupType treats 0 as bind and any other value as unbind, while
     * the click and request paths test for 1.
     */
    private int bindMode;
    /**
     * The number the status, send, verify and submit requests act on. validateInput fills it in
     * bind mode, and the unbind paths copy it from initialNum.
     */
    private String account;
    private String resultMessage;
    private String initialNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bind_qq);
        setReturnImage(R.drawable.ic_back);

        // Parse intent parameters
        bindType = getIntent().getStringExtra("type");
        // Defaults to 0 (bind mode) when the extra is absent.
        bindMode = getIntent().getIntExtra("rows", 0);
        initialNum = getIntent().getStringExtra("num");

        // initViews must run first so the views exist and the text watcher is attached; the
        // prefill below then fires the watcher and enables the code button.
        initViews();

        if (!TextUtils.isEmpty(initialNum)) {
            accountInput.setText(initialNum);
        }
        // Runs after the prefill. In unbind mode it rereads the extra and sets the field text
        // itself.
        setupType(bindType);
    }

    private void initViews() {
        accountInput = (EditText) findView(R.id.forgetpwd_num_et);
        codeInput = (EditText) findView(R.id.forgetpwd_code_et);
        codeButton = (Button) findView(R.id.forgetpwd_code_btn);
        nextButton = (Button) findView(R.id.forgetpwd_next_btn);
        changeTextView = (TextView) findView(R.id.forgetpwd_change_tv);
        notifyText = (TextView) findView(R.id.forgetpwd_notify_tv);

        setReturnImage(R.drawable.ic_back);
        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindActivity.this.finish();
            }
        });
        codeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        changeTextView.setOnClickListener(this);

        accountInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
    }

    /**
     * Configure UI based on bind/unbind mode and bind type (qq / phone)
     */
    private void setupType(String type) {
        // Bind mode leaves the account field editable, so the user types the number.
        if (bindMode == 0) {
            // Bind mode
            if (type.equals("qq")) {
                isPhone = false;
                accountInput.setHint("请输入QQ号");
                setTitle("绑定QQ号");
            } else {
                isPhone = true;
                accountInput.setHint("请输入手机号");
                setTitle("绑定手机号");
            }
        } else {
            // Unbind mode
            initialNum = getIntent().getStringExtra("num");
            // In unbind mode the number comes only from the extra and cannot be edited.
            accountInput.setEnabled(false);

            if (type.equals("qq")) {
                // A QQ number only fills the field and sets the title when it is longer than three
                // characters. Otherwise the hint and title stay unchanged, and isPhone keeps its
                // default of false.
                if (initialNum.length() > 3) {
                    accountInput.setText(initialNum);
                    isPhone = false;
                    accountInput.setHint("请输入QQ号");
                    setTitle("解绑QQ号");
                }
            } else {
                accountInput.setText(initialNum);
                isPhone = true;
                accountInput.setHint("请输入手机号");
                setTitle("解绑手机号");
            }
            // The same next button submits with rows=1, which submitBinding sends as the unbind
            // flag.
            nextButton.setText("解绑");
        }
    }

    private void initTitleBar() {
        // Verifies the code the user typed: the contents of codeInput are sent as the oldPassword
        // parameter, alongside account.
        String url = "http://app.example/service/userService!validateCode.do?userAccount=" +
                account + "&oldPassword=" + codeInput.getText().toString();

        CharsetStringRequeset request = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    String code = json.getString("code");

                    // Only code "200" moves on to submitBinding. Any other code shows the red
                    // wrong-code text, and a malformed body is only logged.
                    if (code.equals("200")) {
                        submitBinding();
                    } else {
                        notifyText.setText("验证码错误，请重新输入！");
                        notifyText.setTextColor(getResources().getColor(R.color.red));
                        notifyText.setVisibility(View.VISIBLE);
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
        VolleyService.addToQueue(this, request);
    }

    private void sendCode() {
        // In bind mode, account was already set by validateInput before checkBinding led here.
        if (bindMode == 1) {
            account = initialNum;
        }

        // Phone requests use binding type 1 and pass the number as userEmail. QQ requests use type
        // 2 and append "@qq.com", so the code is sent to that QQ mailbox.
        String url = isPhone ?
                "http://app.example/bss/service/userService!sendMsgNew.do?userBindingType=1&userAccount=" + MyApplication.getUserInfo().userid + "&userEmail=" + account :
                "http://app.example/bss/service/userService!sendMsgNew.do?userBindingType=2&userAccount=" + MyApplication.getUserInfo().userid + "&userEmail=" + account + "@qq.com";

        CharsetStringRequeset request = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String code = json.getString("code");
                    if (code.equals("200")) {
                        if (isPhone) {
                            // Masks the middle of the number: "13812345678" gives "138" + "****" +
                            // "5678".
                            String maskedPhone = account.substring(0, 3) + "****" + account.substring(7);
                            notifyText.setText("已发送短信验证码到您的手机" + maskedPhone);
                        } else {
                            // Drops the last three digits before adding the mask: "123456789"
                            // gives "123456", shown as "123456***@qq.com".
                            String maskedQQ = account.substring(0, account.length() - 3);
                            notifyText.setText("已发送验证码到您的QQ邮箱" + maskedQQ + "***@qq.com");
                        }
                        notifyText.setVisibility(View.VISIBLE);
                        notifyText.setTextColor(getResources().getColor(R.color.text_gree));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyText.setText("当前网络连接不可用，请检查你的网络设置");
                notifyText.setTextColor(getResources().getColor(R.color.red));
                notifyText.setVisibility(View.VISIBLE);
            }
        });
        VolleyService.addToQueue(this, request);

        // The countdown starts as soon as the request is queued, whatever the response turns out
        // to be.
        countdown = 60;
        codeButton.setEnabled(false);
        // Each pass decrements first and then posts message 0, so the first tick shows 59. When
        // countdown reaches 0, the handler restores the label; the loop then runs once more to -1
        // and stops, about 61 seconds after the start.
        new Thread() {
            @Override
            public void run() {
                while (countdown >= 0) {
                    countdown--;
                    handler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void submitBinding() {
        // Unbinding always uses the number from the intent; binding uses whatever is currently in
        // the field.
        if (bindMode == 1) {
            account = initialNum;
        } else {
            account = accountInput.getText().toString();
        }

        // rows=bindMode tells the service whether this is a bind (0) or an unbind (1).
        String url = isPhone ?
                "http://app.example/bss/service/userService!doBinDingUser.do?userAccount=" + MyApplication.getUserInfo().userid + "&userPassword=&userBindingType=1&userPhone=" + account + "&rows=" + bindMode :
                "http://app.example/bss/service/userService!doBinDingUser.do?userAccount=" + MyApplication.getUserInfo().userid + "&userPassword=&userBindingType=2&userQQ=" + account + "&rows=" + bindMode;

        CharsetStringRequeset request = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String code = json.getString("code");
                    String data = json.getString("data");

                    // Success needs both code "200" and data equal to the string "true". Anything
                    // else falls through silently.
                    if (code.equals("200") && data.equals("true")) {
                        // Kept in a field because the dialog runnables read it later, after this
                        // callback returns.
                        resultMessage = "";
                        if (bindMode == 0) {
                            resultMessage = "绑定成功！";
                        } else {
                            resultMessage = "解绑成功！";
                        }

                        // fetchDetail receives a callback that shows the same success dialog once
                        // it completes.
                        VolleyService.fetchDetail(BindActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showResultDialog(BindActivity.this, R.drawable.ok,
                                        resultMessage, getString(R.string.ok), new Runnable() {
                                            @Override
                                            public void run() {
                                                BindActivity.this.finish();
                                            }
                                        });
                            }
                        }, false);

                        // The OK action of the dialog finishes the activity and returns to the
                        // previous screen.
                        DialogUtils.showResultDialog(BindActivity.this, R.drawable.ok,
                                resultMessage, getString(R.string.ok), new Runnable() {
                                    @Override
                                    public void run() {
                                        BindActivity.this.finish();
                                    }
                                });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyText.setText("当前网络连接不可用，请检查你的网络设置");
            }
        });
        VolleyService.addToQueue(this, request);
    }

    /**
     * Asks the service whether the number is already bound, sending the session id stored under
     * "sid". When the number is free, num selects the next step: 1 sends a code, 0 verifies the
     * typed code.
     */
    private void checkBinding(int num) {
        String url;
        if (isPhone) {
            url = "http://app.example/bss/service/userService!validateUserBinDing.do?userAccount=" +
                    MyApplication.getUserInfo().userid + "&userPhone=" + account + "&ssid=" + PrefUtil2.getString("sid");
        } else {
            url = "http://app.example/bss/service/userService!validateUserBinDing.do?userAccount=" +
                    MyApplication.getUserInfo().userid + "&userQQ=" + account + "&ssid=" + PrefUtil2.getString("sid");
        }

        CharsetStringRequeset request = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String code = json.getString("code");
                    String data = json.has("data") ? json.getString("data") : "";
                    String msg = json.has("msg") ? json.getString("msg") : "";

                    // "300" with data "true" means the number is free to bind. "300" with any
                    // other data shows msg as a toast and opens LoginActivity after 1500 ms.
                    if (code.equals("300")) {
                        if (data.equals("true")) {
                            // Continue with sending or verifying the code
                            if (num == 1) {
                                sendCode();
                            } else {
                                initTitleBar();
                            }
                        } else {
                            showToast(msg);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(BindActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }, 1500);
                        }
                    } else if (code.equals("200")) {
                        // Already bound
                        if (!TextUtils.isEmpty(data)) {
                            // Code "200" means already bound. Non-empty data shows the fixed
                            // already-bound text, otherwise a non-empty msg is shown, and if both
                            // are empty nothing is shown.
                            String errorMsg = isPhone ? "该手机号码已经被绑定！" : "该QQ号码已经被绑定！";
                            notifyText.setText(errorMsg);
                            notifyText.setTextColor(getResources().getColor(R.color.red));
                            notifyText.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(msg)) {
                            notifyText.setText(msg);
                            notifyText.setTextColor(getResources().getColor(R.color.red));
                            notifyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other code, and a body that fails to parse, show the same
                        // network-unavailable text.
                        notifyText.setText("当前网络连接不可用，请检查你的网络设置");
                        notifyText.setTextColor(getResources().getColor(R.color.red));
                        notifyText.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyText.setText("当前网络连接不可用，请检查你的网络设置");
                    notifyText.setTextColor(getResources().getColor(R.color.red));
                    notifyText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors get both a toast from NetworkErrorHandler and the inline red
                // text.
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                notifyText.setText("当前网络连接不可用，请检查你的网络设置");
                notifyText.setTextColor(getResources().getColor(R.color.red));
                notifyText.setVisibility(View.VISIBLE);
            }
        });
        VolleyService.addToQueue(this, request);
    }

    /**
     * Uses the same status endpoint as checkBinding with the outcomes reversed: code "200" means
     * the number is currently bound, so unbinding may continue.
     */
    private void checkUnbinding(int num) {
        String url;
        if (isPhone) {
            url = "http://app.example/bss/service/userService!validateUserBinDing.do?userAccount=" +
                    MyApplication.getUserInfo().userid + "&userPhone=" + account + "&ssid=" + PrefUtil2.getString("sid");
        } else {
            url = "http://app.example/bss/service/userService!validateUserBinDing.do?userAccount=" +
                    MyApplication.getUserInfo().userid + "&userQQ=" + account + "&ssid=" + PrefUtil2.getString("sid");
        }

        CharsetStringRequeset request = new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    String code = json.getString("code");
                    String data = json.has("data") ? json.getString("data") : "";
                    String msg = json.has("msg") ? json.getString("msg") : "";

                    if (code.equals("300")) {
                        // With code "300", a non-empty msg takes priority and leads back to login
                        // after 1500 ms. Otherwise a non-empty data shows the not-bound text.
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            // Show the message, then return to login
                            ToastUtils.showShort(msg);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(BindActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }, 1500);
                        } else if (!TextUtils.isEmpty(data)) {
                            String errorMsg = isPhone ? "该账号未绑定手机号码！" : "该账号未绑定QQ号码！";
                            notifyText.setText(errorMsg);
                            notifyText.setTextColor(getResources().getColor(R.color.red));
                            notifyText.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(msg)) {
                            notifyText.setText(msg);
                            notifyText.setTextColor(getResources().getColor(R.color.red));
                            notifyText.setVisibility(View.VISIBLE);
                        }
                    } else if (code.equals("200")) {
                        // Already bound, proceed with unbinding
                        if (num == 1) {
                            // num 1 comes from the code button and sends a new code; num 0 comes
                            // from the next button and verifies the typed code.
                            sendCode();
                        } else {
                            initTitleBar();
                        }
                    } else {
                        notifyText.setText("当前网络连接不可用，请检查你的网络设置");
                        notifyText.setTextColor(getResources().getColor(R.color.red));
                        notifyText.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyText.setText("当前网络连接不可用，请检查你的网络设置");
                    notifyText.setTextColor(getResources().getColor(R.color.red));
                    notifyText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                notifyText.setText("当前网络连接不可用，请检查你的网络设置");
                notifyText.setTextColor(getResources().getColor(R.color.red));
                notifyText.setVisibility(View.VISIBLE);
            }
        });
        VolleyService.addToQueue(this, request);
    }

    /**
     * Validate account number for phone or QQ
     */
    private String validateInput() {
        // Returns an empty string when the input is acceptable, otherwise the error text to show.
        // Unbind mode skips validation entirely.
        String result = "";
        if (bindMode == 1) {
            return result;
        }

        // Also sets account as a side effect; the status and send requests depend on this.
        account = accountInput.getText().toString();
        if (isPhone) {
            account.equals("手机号不能为空");
            // matches() must cover the whole input, giving exactly 11 digits that start with 1 and
            // then 3–9. "13812345678" passes, while "12812345678" and a 10-digit number fail.
            Pattern pattern = Pattern.compile("^[1][3-9]\\d{9}");
            Matcher matcher = pattern.matcher(account);
            boolean valid = matcher.matches();
            if (!valid) {
                result = "您输入的是一个无效的手机号码，请重新填写";
            }
        } else {
            if (account.equals("")) {
                result = "QQ号不能为空";
            }
            // The first digit must be 1–9 and there must be at least five digits: "12345" passes,
            // "01234" fails.
            Pattern pattern = Pattern.compile("^[1-9]+\\d{4,9}");
            Matcher matcher = pattern.matcher(account);
            boolean valid = matcher.matches();
            // The length check is needed because [1-9]+ has no upper bound, so only inputs shorter
            // than 12 characters are accepted.
            if (!valid || account.length() >= 12) {
                result = "您输入的是一个无效的QQ号码，请重新填写";
            }
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Both buttons go through the same status check first. The code button passes 1 to request
        // a code, and the next button passes 0 to verify it.
        switch (v.getId()) {
            case R.id.forgetpwd_code_btn:
                if (bindMode == 1) {
                    // Unbind mode takes the number from the intent and skips the format checks.
                    account = initialNum;
                    checkUnbinding(1);
                } else {
                    String input = validateInput();
                    if (TextUtils.isEmpty(input)) {
                        checkBinding(1);
                    } else {
                        notifyText.setText(input);
                        notifyText.setTextColor(getResources().getColor(R.color.red));
                        notifyText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.forgetpwd_next_btn:
                if (bindMode == 1) {
                    account = initialNum;
                    checkUnbinding(0);
                } else {
                    String input = validateInput();
                    if (TextUtils.isEmpty(input)) {
                        checkBinding(0);
                    } else {
                        notifyText.setText(input);
                        notifyText.setTextColor(getResources().getColor(R.color.red));
                        notifyText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.forgetpwd_change_tv:
                // The change link opens ContactUsActivity and leaves this screen on the back
                // stack.
                Intent intent = new Intent(BindActivity.this, ContactUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Seconds left before another code can be requested; any value above 0 keeps the code button
     * disabled. The timer thread writes it, and the watcher and handler read it.
     */
    private int countdown = 0;

    /**
     * Attached to both input fields. It only acts in onTextChanged and recomputes both buttons
     * from the current contents of the fields.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing during a running countdown cannot re-enable the code button. It needs account
            // text and countdown at or below 0.
            if (!accountInput.getText().toString().equals("") && countdown <= 0) {
                codeButton.setEnabled(true);
            } else {
                codeButton.setEnabled(false);
            }

            // The next button is enabled and coloured only when both the account field and the
            // code field hold text.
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

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there. This lets
     * the background timer update the button through message 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, countdown 42 shows the retry label with 42 in parentheses.
            if (countdown > 0) {
                codeButton.setText("重新获取（" + countdown + "）");
            } else {
                codeButton.setText("获取验证码");
                // At the end of the countdown, the button is only re-enabled if the account field
                // still holds text, matching the rule in the watcher.
                if (accountInput.getText().toString().equals("")) {
                    codeButton.setEnabled(false);
                } else {
                    codeButton.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void installApk() {

    }

}
