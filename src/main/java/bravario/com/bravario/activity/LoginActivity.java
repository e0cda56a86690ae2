/*
 * Login screen that takes an account and password, requires the agreement checkbox, and sends both
 * as a GET query to the login service. A successful reply (code 200, userType "1") stores the
 * account through MyApplication.saveLogin, keeps the reply in AppState.currentUser and then calls
 * installApk. installApk fetches an ssid and chains a detail request whose outcome goes to
 * LoginSuccessListener or LoginErrorListener. The trial link runs the same login with fixed
 * credentials after setting AppState.guestMode. One shared text watcher enables the login button
 * only while both fields hold text, and the agreement text carries clickable spans that open
 * WebActivity.
 */
package bravario.com.bravario.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;
import com.google.android.gms.common.api.GoogleApiClient;

import app.listener.HintOnFocusListener;
import com.mivetia.listener.TitleBarListener;
import app.state.AppState;
import app.util.JsonRequest;
import app.util.NetworkErrorHandler;
import app.util.PrefUtil2;
import app.util.ToastUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.UserMode;
import bravario.com.bravario.view.TitleBarUI;
import bravario.com.bravario.wangkai.activity.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends CommonActivity implements View.OnClickListener {

    final String TAG = LoginActivity.class.getSimpleName();

    private View rootView;
    private TitleBarUI titleBar;
    private EditText usernameField;
    private EditText passwordField;
    private TextView contactLinkView;
    private View notifyView;
    /**
     * Means "the next tap on the eye icon reveals the password": it starts true, so the first tap
     * shows plain text and flips it to false.
     */
    private boolean passwordVisible = true;
    private ImageView passwordToggle;
    private Button loginButton;
    private TextView forgetPwdView;
    private TextView trialView;
    private GoogleApiClient apiClient;
    private String username;
    private String password;
    private CheckBox agreementCheckBox;

    Map<String,String> params=new HashMap<>();


    /**
     * Second step of a login, called only from the success branch in login. It sends the userid
     * and password from MyApplication.getUserInfo() in the query string and takes the first line
     * of the reply as the ssid. That ssid is fed into the getdetail request. Volley method 0 is
     * GET, so the empty getParams map adds no body.
     */
    private void installApk(){
        String urlStr = "http://mobile.portal.example/useris/service/getusersidByUserAccount";
        urlStr = urlStr + "?userAccount=" + MyApplication.getUserInfo().userid + "&password=" + MyApplication.getUserInfo().password;
        CharsetStringRequeset request = new CharsetStringRequeset(0, urlStr, response -> {
            try {
                // split always yields at least one element, so index 0 exists even when the reply
                // has no newline; the whole reply then becomes the ssid.
                String ssid = response.split("\n")[0];
                Log.i(TAG, "ssid: " + ssid);
                VolleyService.addToQueue(LoginActivity.this,new CharsetStringRequeset("http://mobile.portal.example/useris/service/getdetail?userAccount=" + MyApplication.getUserInfo().userid + "&ssid=" + ssid,new LoginSuccessListener(LoginActivity.this),  new LoginErrorListener(LoginActivity.this)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On network failure the loading view shown by login is removed here; on success it
            // stays up while the chained request runs.
            NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
            removeLoadingView();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };

        VolleyService.addToQueue(LoginActivity.this,request);
    }

    /**
     * Registered on both fields, so an edit to either one re-checks both. Text is not trimmed
     * here, so a field holding only spaces still counts as filled and enables the button.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("DBG", "aaaaaaaaaa");
            if(!usernameField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initViews() {

        // The root view takes focus so that tapping outside the text fields pulls focus away from
        // them, which fires the listener below and hides the keyboard.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.requestFocus();
            }
        });

        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, which leaves the keyboard up
                    // if the user opened it explicitly.
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                }
            }
        });

        contactLinkView = findViewById(R.id.login_lianxi_tv);
        notifyView = findViewById(R.id.login_notify_view);
        loginButton = findViewById(R.id.login_button);
        titleBar = findViewById(R.id.login_titlebar);
        usernameField = findViewById(R.id.login_username_et);
        forgetPwdView = findViewById(R.id.login_forgetpwd_tv);
        passwordField = findViewById(R.id.login_password_et);
        passwordToggle = findViewById(R.id.login_password_img);
        trialView = findViewById(R.id.login_shiyong);
        agreementCheckBox = findViewById(R.id.cb_aggrement);

        // Below API 19 (KitKat) the notify view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            notifyView.setVisibility(View.GONE);
        }

        // Only when AppState.needRefresh is set does the title bar get a back icon; its left
        // callback finishes the activity either way.
        if(AppState.needRefresh){
            titleBar.setLeftImageResources(R.drawable.ic_back);
        }
        titleBar.setZhongjianText("登录");
        titleBar.setListener(new TitleBarListener() {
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

        passwordToggle.setOnClickListener((view) -> {
            if(passwordVisible){
                // HideReturnsTransformationMethod shows the characters, so this branch reveals the
                // password.
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordToggle.setImageResource(R.mipmap.pwd_visible);
            } else {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordToggle.setImageResource(R.mipmap.pwd_gone);
            }

            passwordVisible = !passwordVisible;
            passwordField.postInvalidate();
            Editable editable = passwordField.getText();

            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            if (editable instanceof Spannable) {
                Selection.setSelection(editable, editable.length());
            }


        });

        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        contactLinkView.setOnClickListener(this);
        trialView.setOnClickListener(this);

        // Both fields hand their current layout hint to HintOnFocusListener, so the hints must be
        // set in the layout before initViews runs.
        passwordField.setOnFocusChangeListener(new HintOnFocusListener(passwordField.getHint().toString()));
        usernameField.setOnFocusChangeListener(new HintOnFocusListener(usernameField.getHint().toString()));
        passwordField.addTextChangedListener(textWatcher);
        usernameField.addTextChangedListener(textWatcher);

        setAgreementText();
    }

    private void showUpdateDialog(){
        // Non-cancelable dialog. setContentView is called after show() so the custom layout
        // replaces the built dialog content, and the title view is then looked up inside that
        // layout.
        AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.dialog_updata);
        TextView title= (TextView) dialog.findViewById(R.id.updata_dialog_title);
        title.setText("biaoti");
    }

    /**
     * 设置协议文本
     */
    private void setAgreementText() {
        // Builds the checkbox label from one string resource and the three substrings inside it.
        // The whole text is gray, the first substring is blue but not clickable, and the second
        // and third become clickable spans. Each span is located with indexOf, so each substring
        // must appear verbatim in the agreement string.
        String agreement = getResources().getString(R.string.login_agreement_privacy);
        String agreementLink1 = getResources().getString(R.string.agreement_privacy_1);
        String agreementLink2 = getResources().getString(R.string.user_service_agreement);
        String agreementLink3 = getResources().getString(R.string.privacy_policy);

        int grayColor = getResources().getColor(R.color.color_999999);
        int blueColor = getResources().getColor(R.color.color_12A7E8);

        SpannableString spannableString = new SpannableString(agreement);
        spannableString.setSpan(new ForegroundColorSpan(grayColor), 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startIndex1 = agreement.indexOf(agreementLink1);
        spannableString.setSpan(new ForegroundColorSpan(blueColor), startIndex1, startIndex1 + agreementLink1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startIndex2 = agreement.indexOf(agreementLink2);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("用户服务协议", "http://web.portal.example/bps/mobile/t/yhfw_1_t.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Clickable spans draw underlined by default; this turns the underline off.
                ds.setUnderlineText(false);
            }
        }, startIndex2, startIndex2 + agreementLink2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startIndex3 = agreement.indexOf(agreementLink3);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("隐私条款", "http://web.portal.example/bps/mobile/t/ystk_1_t.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, startIndex3, startIndex3 + agreementLink3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight stops a tapped link from being tinted.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheckBox.setHighlightColor(getResources().getColor(R.color.transparent));
        agreementCheckBox.setText(spannableString);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_forgetpwd_tv:
                //忘记密码
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.login_lianxi_tv:
                //联系我们
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.login_shiyong:
                //试用账号登录
                AppState.guestMode = true;
                // Trial login skips the agreement check and the space check that the login button
                // enforces.
                login("appuser", "YOUR_TRIAL_PASSWORD");
                break;
            case R.id.login_button:

                InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

                // The agreement must be ticked before any request is sent; the method returns
                // without touching the fields.
                if (!agreementCheckBox.isChecked()) {
                    ToastUtils.showCustomToast(this, getString(R.string.please_read_and_agreement_toast));
                    return;
                }
                // The username is trimmed but the password is sent exactly as typed.
                final String usernamestr=usernameField.getText().toString().trim();
                username=usernamestr;
                password = passwordField.getText().toString();

                // After trimming, only inner spaces can match, so "ab cd" is rejected with a toast
                // while " abcd " is sent as "abcd".
                String str = "[ ]";
                Pattern pattern = Pattern.compile(str);
                Matcher m = pattern.matcher(username);

                if(m.find()){
                    Toast.makeText(LoginActivity.this,"您输入的用户名或密码有误，请核对后重新输入",Toast.LENGTH_SHORT).show();
                }else {

                    login(username, password);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated by hand and kept so initViews can make it focusable and attach
        // its click and focus listeners.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        setContentView(rootView);
        initViews();
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.appindexing.AppIndex.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Shows the loading view, then sends the URL-encoded account and password as a GET query.
     * Every failure branch in the listeners removes the loading view again; the success branch
     * hands off to installApk instead.
     */
    private void login(String username, String password) {
        try {
            showLoading();
            // Saved URL-encoded, the form in which it is sent again and which StrongPasswordActivity saves
            final String savedPassword = URLEncoder.encode(password, "UTF-8");
            String url = "http://mobile.portal.example/bss/service/userService!doUserLogin.do"
                    + "?userAccount=" + URLEncoder.encode(username, "UTF-8")
                    + "&userPassword=" + URLEncoder.encode(password, "UTF-8")
                    + "&code=YOUR_APP_CODE";
            JsonRequest<UserMode> request = new JsonRequest<UserMode>(0, url, UserMode.class, new Response.Listener<UserMode>() {
                @Override
                public void onResponse(UserMode response) {
                    // Three outcomes: a code other than 200 shows the server's msg, userType other
                    // than "1" shows the admin-account message, and only userType "1" proceeds.
                    if (response.code == 200) {
                        if (response.data.userType.equals("1")) {
                            Log.i("DBG", "登录成功帐号：" + username);
                            String userBindingType = response.data.userBindingType;
                            // A non-null userBindingType other than "0" saves the account the
                            // server returns. Otherwise the typed name must equal the server's
                            // account exactly, case included. For example, typed "Bob" against
                            // server "bob" shows the account-missing toast and nothing is saved.
                            if (userBindingType != null && !userBindingType.equals("0")) {
                                MyApplication.saveLogin(response.data.userAccount, savedPassword);
                            } else {
                                if (!username.equals(response.data.userAccount)) {
                                    Toast.makeText(LoginActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
                                    removeLoadingView();
                                    return;
                                }
                                MyApplication.saveLogin(username, savedPassword);
                            }
                            AppState.currentUser = response;
                            // Runs after saveLogin, so the ssid step is called with the login just
                            // stored.
                            installApk();
                        } else {
                            Toast.makeText(LoginActivity.this, "管理员帐号不可登录移动端", Toast.LENGTH_SHORT).show();
                            removeLoadingView();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                        removeLoadingView();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                    removeLoadingView();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> map = new HashMap<>();
                    Log.i("DBG", "走了");
                    return map;
                }
            };
            VolleyService.addToQueue(this, request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the whole string is 1 to 20 characters from the given character class.
     */
    private boolean isValidUsername(String username) {
        String pattern = "^[0-9a-zA-z]{1,20}$";
        return Pattern.compile(pattern).matcher(username).matches();
    }



    /**
     * Requests an ssid with the stored userid and password through the given context's queue. On
     * success it saves the first reply line under "sid", clears AppState.dirty and needRefresh,
     * and opens BaseActivity. It then closes the home page and this activity. On failure it only
     * removes the loading view.
     */
    public void autoLogin(Context context) {
        String urlStr = "http://mobile.portal.example/useris/service/getusersidByUserAccount";
        urlStr = urlStr + "?userAccount=" + MyApplication.getUserInfo().userid + "&password=" + MyApplication.getUserInfo().password;
        CharsetStringRequeset request = new CharsetStringRequeset(0, urlStr, response -> {
            try {
                String ssid = response.split("\n")[0];
                PrefUtil2.commitString("sid", ssid);
                Intent intent = new Intent(this, BaseActivity.class);
                AppState.dirty = false;
                AppState.needRefresh = false;
                startActivity(intent);
                HomePageActivity.finishHomePage();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            removeLoadingView();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };

        VolleyService.addToQueue(context,request);
    }
}
