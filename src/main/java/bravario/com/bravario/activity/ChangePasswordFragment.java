/*
 * Lets the signed-in user change their password. onCreateView sets up three password fields, their
 * show/hide icons and a confirm button, and shows the user id from MyApplication's user info. One
 * shared TextWatcher enables the button only while both new-password fields hold text. Pressing
 * the button runs local checks, and then requestPasswordChange sends the account, new password and
 * old password as a GET query through Volley. On a "200" code it opens ForgetPwdChangeOkActivity.
 * The input strings and userAccount are copied into fields first, so the URL builder can read
 * them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.BaseContentFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseContentFragment implements View.OnClickListener {
    private EditText oldPwdEt;
    private EditText newPwd1Et;
    private EditText newPwd2Et;
    /**
     * Snapshots of the three inputs, taken when the confirm button is pressed and read later by
     * requestPasswordChange when it builds the URL.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    /**
     * Filled by setUserIdText during onCreateView and sent as the userAccount query parameter.
     */
    private String userAccount;
    private TextView notifyTv;
    private Button sureBtn;
    private ImageView avatarImg;
    private ImageView oldPwdImg;
    private ImageView newPwd1Img;
    private ImageView newPwd2Img;
    /**
     * One visibility flag per password field, each flipped by a tap on that field's eye icon.
     */
    private boolean oldPwdVisible = false;
    private boolean pwd1Visible = false;
    private boolean pwd2Visible = false;
    private TextView userIdTv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set first because initViews and setUserIdText look up and fill views
        // inside it.
        setContentLayout(R.layout.activity_changepwd);
        initViews();
        setUserIdText();

        return rootView;
    }

    private void initViews() {
        notifyTv = findView(R.id.forget_change_notify_tv);
        userIdTv = findView(R.id.change_userid_tv);
        oldPwdEt = findView(R.id.oldpsw);
        newPwd1Et = findView(R.id.new_pwd1_tv);
        newPwd2Et = findView(R.id.new_pwd2_tv);
        avatarImg = findView(R.id.my_icon_img);
        oldPwdImg = findView(R.id.oldpsw_img);
        newPwd1Img = findView(R.id.new_change_pwd1_img);
        newPwd2Img = findView(R.id.new_change_pwd2_img);
        sureBtn = findView(R.id.forget_change_sure_btn);

        getTitleBar().setRightText("修改密码");
        // The avatar loads only when AppState holds a non-empty imageUrl. The current date string
        // is appended as a key parameter, so the URL changes whenever that string changes. Glide
        // caches by URL, so it then fetches the image again instead of reusing a cached copy.
        if(!TextUtils.isEmpty(AppState.params.get("imageUrl"))){
            Glide.with(this).load(AppState.params.get("imageUrl")+"?key="+TimeUtils.getCurrentDateString())
                    .into(avatarImg);
        }

        oldPwdImg.setOnClickListener(this);
        newPwd1Img.setOnClickListener(this);
        newPwd2Img.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        // One watcher serves all three fields, so edits to the old password also re-run the check,
        // but only the two new-password fields decide the result.
        oldPwdEt.addTextChangedListener(passwordWatcher);
        newPwd1Et.addTextChangedListener(passwordWatcher);
        newPwd2Et.addTextChangedListener(passwordWatcher);

    }

    protected void setUserIdText(){
        String userid = MyApplication.getUserInfo().userid;
        userAccount = userid;
        userIdTv.setText(userid);
    }

    /**
     * Created as a field initializer, so it already exists when initViews registers it on the
     * three EditTexts.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, new fields "abc123" and "" leave the button disabled and coloured
            // text_gree. Filling both enables it and colours it curse_text_blue.
            if (!newPwd1Et.getText().toString().equals("") &&
                    !newPwd2Et.getText().toString().equals("")) {
                sureBtn.setEnabled(true);
                sureBtn.setTextColor(getResources().getColor(R.color.curse_text_blue));
            } else {
                sureBtn.setEnabled(false);
                sureBtn.setTextColor(getResources().getColor(R.color.text_gree));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_change_sure_btn:
                // The checks run in order, and each failure breaks out right after setting
                // notifyTv, so only the first failing rule is reported. With old "abc123" and new
                // "abc123", the same-password message appears even though the new value would pass
                // validation.
                oldPassword = oldPwdEt.getText().toString();
                confirmPassword = newPwd2Et.getText().toString();
                newPassword = newPwd1Et.getText().toString();

                if (oldPassword.equals(newPassword)) {
                    notifyTv.setText("新密码和旧密码不能一致！");
                    break;
                }
                if (!isValidPassword(newPassword)) {
                    notifyTv.setText("请输入6-12位字母加数字的组合作为您的新密码");
                    break;
                }
                // The request is sent only when all three checks pass, and notifyTv keeps whatever
                // message it showed before.
                if (newPassword.equals(confirmPassword)) {
                    requestPasswordChange();
                } else {
                    notifyTv.setText("两次输入的密码不一致，请重新输入！");
                }
                break;
            case R.id.oldpsw_img:
                // The flag flips first, so the first tap shows the old password as plain text and
                // the next tap masks it again.
                oldPwdVisible = !oldPwdVisible;
                if (oldPwdVisible) {
                    oldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPwdImg.setImageResource(R.mipmap.pwd_visible);
                } else {
                    oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPwdImg.setImageResource(R.mipmap.pwd_gone);
                }
                oldPwdEt.postInvalidate();
                // Changing the transformation method can move the cursor, so the selection is
                // placed back at the end of the text.
                CharSequence charSequence0 = oldPwdEt.getText();
                if (charSequence0 instanceof Spannable) {
                    Selection.setSelection((Spannable) charSequence0, charSequence0.length());
                }
                break;

            case R.id.new_change_pwd1_img:
                // Here the transform is picked from pwd1Visible before the flag flips; then the
                // field redraws and the cursor moves to the end.
                if (pwd1Visible) {
                    newPwd1Et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwd1Img.setImageResource(R.mipmap.pwd_visible);
                } else {
                    newPwd1Et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwd1Img.setImageResource(R.mipmap.pwd_gone);
                }
                pwd1Visible = !pwd1Visible;
                newPwd1Et.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence1 = newPwd1Et.getText();
                if (charSequence1 instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence1;
                    Selection.setSelection(spanText, charSequence1.length());
                }

                break;

            case R.id.new_change_pwd2_img:
                // Same sequence as for the first new-password field, using pwd2Visible and the
                // second field's icon.
                if (pwd2Visible) {
                    newPwd2Et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwd2Img.setImageResource(R.mipmap.pwd_visible);
                } else {
                    newPwd2Et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwd2Img.setImageResource(R.mipmap.pwd_gone);
                }
                pwd2Visible = !pwd2Visible;
                newPwd2Et.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence2 = newPwd2Et.getText();
                if (charSequence2 instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence2;
                    Selection.setSelection(spanText, charSequence2.length());
                }

                break;
        }
    }

    private void requestPasswordChange() {
        String url = "http://mobile.backend.example/bss/service/userService!doUpdatePasswd.do?";
        url = url + "userAccount=" + userAccount;
        // the passwords are kept out of the log
        Log.i("doUpdatePasswd", url);
        // Uri.encode percent-escapes each password so characters such as & or + cannot break the
        // query string. For example, an old password "a&b" is sent as a%26b.
        url = url + "&userPassword=" + Uri.encode(newPassword) + "&oldPassword=" + Uri.encode(oldPassword);
        VolleyService.addToQueue(getActivity(), new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null activity means the fragment was detached before the reply arrived, so
                // nothing is shown or started.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString returns the code as text even when the server sends a number, so
                    // both 200 and "200" match this string comparison.
                    String code = jsonObject.getString("code");
                    if(code.equals("200")){
                        Intent intent = new Intent(getActivity(), ForgetPwdChangeOkActivity.class);
                        startActivity(intent);
                    }else{
                        // Any other code shows the server's msg field. If msg is missing,
                        // getString throws and control goes to the catch block.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyApplication.getContext(), "修改密码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }

            }
        }, (VolleyError e) ->
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), e)));
    }

    // 验证字母、数字6-12位,
    private boolean isValidPassword(String pwd) {
        // Requires 6 to 12 ASCII letters or digits, and the two lookaheads reject strings made
        // only of digits or only of letters. "abc123" passes; "123456" and "abcdef" fail; "abc12"
        // is too short; "abc_123" fails on the underscore.
        String regex = "^(?!^\\d+$)(?!^[a-zA-Z]+$)[0-9a-zA-Z]{6,12}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }
}
