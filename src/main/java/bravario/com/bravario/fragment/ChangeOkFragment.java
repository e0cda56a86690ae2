/*
 * Clears the saved login through MyApplication.clearLoginInfo as soon as the view is built, then
 * offers one button that opens LoginActivity so the user signs in again.
 */
package bravario.com.bravario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.mivetia.R;

import bravario.com.bravario.activity.LoginActivity;
import bravario.com.bravario.common.MyApplication;

public class ChangeOkFragment extends BaseContentFragment {
    private Button loginButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_forgetpwd_change_ok);
        // Runs on every view creation, so coming back to this screen clears the login again.
        MyApplication.clearLoginInfo();
        loginButton = (Button) findView(R.id.change_ok_login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LoginActivity on top of the current activity; the hosting activity is not
                // finished here.
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
