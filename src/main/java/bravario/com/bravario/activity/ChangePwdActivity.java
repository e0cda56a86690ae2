/*
 * Lets the signed-in user change their password through three fields (old, new, repeated new),
 * each with an eye icon that toggles masking, and a confirm button. A shared text watcher enables
 * the button once both new-password fields hold text. On tap, onClick checks the input locally
 * and, if it passes, initTitleBar sends the old and new passwords with the user id read in
 * installApk. A "200" code opens ForgetPwdChangeOkActivity; any other reply writes a message into
 * the notice view. initViews must run before installApk, because installApk writes into a view
 * that initViews looks up.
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

import com.bumptech.glide.Glide;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends TitleBarActivity implements View.OnClickListener {
    private EditText oldPwdEt, newPwdEt, confirmPwdEt;
    private TextView notifyTv, userIdTv;
    private ImageView oldPwdImg, newPwdImg, confirmPwdImg;
    private Button sureBtn;
    /**
     * Read from the fields only when the confirm button is tapped, so they hold the text as of the
     * last tap; userId is set once in installApk and goes into the request URL unencoded.
     */
    private String oldPwd, newPwd, confirmPwd, userId;
    /**
     * One flag per password field, all false at start, each flipped by a tap on that field's eye
     * icon.
     */
    private boolean oldPwdVisible, newPwdVisible, confirmPwdVisible;
    private ImageView iconImg;
    /**
     * Attached to all three password fields, so an edit in any of them re-runs the same check;
     * only the new and repeated fields are examined, so an empty old-password field does not
     * disable the button.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The button is enabled, with the blue text colour, only when both new-password fields
            // are non-empty; for example, new "abc123" with an empty repeated field keeps it
            // disabled.
            if (newPwdEt.getText().toString().equals("") || confirmPwdEt.getText().toString().equals("")) {
                sureBtn.setEnabled(false);
                sureBtn.setTextColor(getResources().getColor(R.color.text_gree));
            } else {
                sureBtn.setEnabled(true);
                sureBtn.setTextColor(getResources().getColor(R.color.curse_text_blue));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_changepwd);
        initViews();
        installApk();
    }

    private void initViews() {
        notifyTv = findView(R.id.forget_change_notify_tv);
        userIdTv = findView(R.id.change_userid_tv);
        oldPwdEt = findView(R.id.oldpsw);
        newPwdEt = findView(R.id.new_pwd1_tv);
        confirmPwdEt = findView(R.id.new_pwd2_tv);
        iconImg = findView(R.id.my_icon_img);
        oldPwdImg = findView(R.id.oldpsw_img);
        newPwdImg = findView(R.id.new_change_pwd1_img);
        confirmPwdImg = findView(R.id.new_change_pwd2_img);
        sureBtn = findView(R.id.forget_change_sure_btn);
        setReturnImage(R.drawable.ic_back);
        setReturnClickListener(v -> {
            finish();
        });
        setTitle("修改密码");
        // The key value comes from TimeUtils.getCurrentDateString, so the URL Glide loads changes
        // whenever that string changes and is fetched anew instead of matching a load cached under
        // the older URL; with no stored image URL the icon view is left as laid out.
        if (!TextUtils.isEmpty(AppState.params.get("imageUrl"))) {
            Glide.with(this).load(AppState.params.get("imageUrl") + "?key=" + TimeUtils.getCurrentDateString()).into(iconImg);
        }
        oldPwdImg.setOnClickListener(this);
        newPwdImg.setOnClickListener(this);
        confirmPwdImg.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        oldPwdEt.addTextChangedListener(pwdWatcher);
        newPwdEt.addTextChangedListener(pwdWatcher);
        confirmPwdEt.addTextChangedListener(pwdWatcher);
        oldPwdEt.setHintTextColor(getResources().getColor(R.color.message_button_unselect));
        newPwdEt.setHintTextColor(getResources().getColor(R.color.message_button_unselect));
        confirmPwdEt.setHintTextColor(getResources().getColor(R.color.message_button_unselect));
    }

    @Override
    protected void installApk() {
        // The same id is shown on screen and later sent as the account in the update request.
        userId = MyApplication.getUserInfo().userid;
        userIdTv.setText(userId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_change_sure_btn:
                oldPwd = oldPwdEt.getText().toString();
                confirmPwd = confirmPwdEt.getText().toString();
                newPwd = newPwdEt.getText().toString();
                // Checks run in a fixed order and only the first failure is shown: same as old,
                // then the format rule, then the repeat match. Example: old "abc123", new
                // "abc124", repeated "abc125" passes the first two and stops at the mismatch
                // message.
                if (oldPwd.equals(newPwd)){
                    notifyTv.setText("新密码和旧密码不能一致！");
                }
                else if (isValidPassword(newPwd)){
                    if (newPwd.equals(confirmPwd)){
                        initTitleBar();
                    }
                    else {
                        notifyTv.setText("两次输入的密码不一致，请重新输入！");
                    }
                }
                else{
                    notifyTv.setText("请输入6-12位字母加数字的组合作为您的新密码");
                }
                break;
            case R.id.oldpsw_img:
                // The flag is flipped first and its new value picks the mode: true shows plain
                // text with the visible icon, false masks the text with the hidden icon.
                oldPwdVisible = !oldPwdVisible;
                if (oldPwdVisible) {
                    oldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPwdImg.setImageResource(R.mipmap.pwd_visible);
                } else {
                    oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPwdImg.setImageResource(R.mipmap.pwd_gone);
                }
                oldPwdEt.postInvalidate();
                // After the transformation changes, the selection is set to the end of the text so
                // the cursor sits after the last character.
                Editable etext2 = oldPwdEt.getText();
                if (etext2 instanceof Spannable) {
                    Selection.setSelection(etext2, etext2.length());
                }
                break;
            case R.id.new_change_pwd1_img:
                // Same toggle as the old-password icon, except that here the mode is picked from
                // the flag before it is flipped.
                if (newPwdVisible) {
                    newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdImg.setImageResource(R.mipmap.pwd_visible);
                } else {
                    newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdImg.setImageResource(R.mipmap.pwd_gone);
                }
                newPwdVisible = !newPwdVisible;
                newPwdEt.postInvalidate();
                Editable etext3 = newPwdEt.getText();
                if (etext3 instanceof Spannable) {
                    Selection.setSelection(etext3, etext3.length());
                }
                break;
            case R.id.new_change_pwd2_img:
                if (confirmPwdVisible) {
                    confirmPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwdImg.setImageResource(R.mipmap.pwd_visible);
                } else {
                    confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwdImg.setImageResource(R.mipmap.pwd_gone);
                }
                confirmPwdVisible = !confirmPwdVisible;
                confirmPwdEt.postInvalidate();

                Editable etext4 = confirmPwdEt.getText();
                if (etext4 instanceof Spannable) {
                    Selection.setSelection(etext4, etext4.length());
                }
                break;
        }
    }

    private void initTitleBar() {
        // Sent as a GET query. Both passwords pass through Uri.encode so characters such as & or =
        // cannot split the query, while userId is appended as is.
        String url = "http://mobile.service.example/bss/service/userService!doUpdatePasswd.do?userAccount=" + userId
                + "&userPassword=" + Uri.encode(newPwd) + "&oldPassword=" + Uri.encode(oldPwd);
        // The logged URL stops after the account, so the passwords are not written to the log.
        Log.i("doUpdatePasswd", "http://mobile.service.example/bss/service/userService!doUpdatePasswd.do?userAccount=" + userId);
        VolleyService.addToQueue(this, new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    // getString throws JSONException when a key is missing, so a body lacking
                    // code, or a failure body lacking msg, ends in the catch below just like
                    // malformed JSON.
                    String code = jsonObject.getString("code");
                    // Only code "200" counts as success; the success screen is started without
                    // finishing this activity, so this activity stays on the back stack.
                    if (code.equals("200")) {
                        Intent intent = new Intent(ChangePwdActivity.this, ForgetPwdChangeOkActivity.class);
                        startActivity(intent);
                    }
                    else {
                        String msg = jsonObject.getString("msg");
                        notifyTv.setText(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyTv.setText("修改密码失败，请稍后重试！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures show a toast built from the application context and leave the
                // notice view's text from any earlier attempt unchanged.
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        }));
    }

    private boolean isValidPassword(final String password) {
        Pattern pattern;
        Matcher matcher;
        // Six to twelve ASCII letters or digits, with the two lookaheads rejecting all-digit and
        // all-letter input. Examples: "abc123" matches, "123456" and "abcdef" each fail a
        // lookahead, "abc12" is too short, and "abc_123" fails the character class.
        final String PASSWORD_PATTERN = "^(?!^\\d+$)(?!^[a-zA-Z]+$)[0-9a-zA-Z]{6,12}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
