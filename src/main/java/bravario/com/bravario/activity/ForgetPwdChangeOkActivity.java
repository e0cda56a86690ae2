/*
 * Shows the password-changed screen and clears the stored login info as soon as it is created. The
 * login button, the title-bar return button and the back key all open LoginActivity.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mivetia.R;

import bravario.com.bravario.common.MyApplication;

public class ForgetPwdChangeOkActivity extends TitleBarActivity {
    private Button loginButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_forgetpwd_change_ok);
        MyApplication.clearLoginInfo();

        loginButton=findView(R.id.change_ok_login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        ForgetPwdChangeOkActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });
        setReturnImage(R.drawable.ic_back);
        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        ForgetPwdChangeOkActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Back opens LoginActivity and still passes the key on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(
                    ForgetPwdChangeOkActivity.this,
                    LoginActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty, so this screen does nothing for this hook.
     */
    @Override
    protected void installApk() {

    }

}
