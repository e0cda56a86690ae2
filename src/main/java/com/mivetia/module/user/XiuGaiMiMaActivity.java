/*
 * Lets the user change the password: the submit button checks three conditions in order and shows
 * a toast for the first that fails. The checks are that the old password matches the stored one,
 * that both new entries match, and that the new password fits the format rule. When all pass, it
 * sends a GET request carrying the new and old passwords and, on a 200 reply, stores the new
 * password through MyApplication.Login; the server's message is shown whatever the code. Tapping
 * the background layout hides the soft keyboard through the host activity.
 */
package com.mivetia.module.user;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.mode.BaseMode;
import com.mivetia.tools.GsonRequest;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码界面fragment
 *
 *
 */
public class XiuGaiMiMaActivity extends Fragment {
    private View view;
    private EditText mYuanMiMaEt;
    private EditText mXinMiMaEt;
    private EditText mQueRenMiMaEt;
    private LinearLayout mLayout;
    private Button mTiJiaoBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_xiugaimima, null);
        initView();
        return view;
    }

    private void initView() {
        mYuanMiMaEt = (EditText) view.findViewById(R.id.xiugaimima_yuanmima_et);
        mXinMiMaEt = (EditText) view.findViewById(R.id.xiugaimima_xinmima_et);
        mQueRenMiMaEt = (EditText) view.findViewById(R.id.xiugaimima_querenmima_et);
        mLayout = (LinearLayout) view.findViewById(R.id.xiugaimima_layout);
        // Reaches the host through PadShouyeActivity's static instance, so this fragment expects
        // that activity to have been created already.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击layout时，隐藏软键盘
                PadShouyeActivity.getInstance().yinCangJianPan();
            }
        });
        mTiJiaoBtn = (Button) view.findViewById(R.id.xiugaimima_queren);
        mTiJiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The typed old password must equal the locally stored one before any request is
                // made; a mismatch stops here.
                if (MyApplication.getUserInfo().password.equals(mYuanMiMaEt.getText().toString())) {
                    //旧密码输入正确
                    if (mXinMiMaEt.getText().toString().equals(mQueRenMiMaEt.getText().toString())) {
                        //新密码输入两次保持一致
                        if (panDuanGeShi(mXinMiMaEt.getText().toString())) {
                            ((BaseActivity) getActivity()).showDialog("数据加载中");

                            Log.i("CYX", "http://mobile.padservice.example/bss/service/userService!doUpdatePasswd.do?userAccount=" + MyApplication.getUserInfo().userid);
                            // Both passwords are URI-encoded, so characters such as & or = cannot
                            // break the query; the account id is inserted as stored and sent as
                            // both userAccount and operator.
                            HttpTools.requestByGet(getActivity(), new GsonRequest<BaseMode>(Request.Method.GET, "http://mobile.padservice.example/bss/service/userService!doUpdatePasswd.do?userPassword=" + Uri.encode(mXinMiMaEt.getText().toString()) + "&oldPassword=" + Uri.encode(mYuanMiMaEt.getText().toString()) + "&userAccount=" + MyApplication.getUserInfo().userid + "&operator=" + MyApplication.getUserInfo().userid, BaseMode.class,
                                    new Response.Listener<BaseMode>() {
                                        @Override
                                        public void onResponse(BaseMode resultBean) {
                                            // On code 200 the stored credentials are replaced, so
                                            // the next old-password check compares against the new
                                            // one; any other code leaves them as they were.
                                            if (resultBean.code == 200) {
                                                //修改用户名密码成功
                                                MyApplication.Login(MyApplication.getUserInfo().userid, mXinMiMaEt.getText().toString());
                                            }
                                            // The server's msg is shown for success and failure
                                            // alike.
                                            Toast.makeText(MyApplication.getContext(), resultBean.msg , Toast.LENGTH_SHORT).show();
                                            // getActivity can be null if the fragment was detached
                                            // before the reply arrived.
                                            if (getActivity() != null) {
                                                ((BaseActivity) getActivity()).dismissDialog();
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    //请求异常与错误
                                    VolleyErrorUtils.showToast(MyApplication
                                            .getContext(), arg0);
                                    if (getActivity() != null) {
                                        ((BaseActivity) getActivity()).dismissDialog();
                                    }
                                }
                            }) {
                                // Returns an empty map, so the request adds no form parameters of
                                // its own; every value it needs is already in the URL.
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> map = new HashMap<>();
                                    Log.i("CYX", "走了");
                                    return map;
                                }
                            });
                        } else {
                            Toast.makeText(getActivity(), "新密码应由6-12位数字和字母组成", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "旧密码不正确", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 判断字符格式
     *
     * @param password
     */
    private boolean panDuanGeShi(String password) {
        // Two negative lookaheads reject all-digit and all-letter strings, then 6 to 12 ASCII
        // letters or digits must fill the whole input: abc123 passes, 123456 and abcdef fail, ab12
        // is too short and abc_12 fails on the underscore.
        String strPattern = "^(?!^\\d+$)(?!^[a-zA-Z]+$)[0-9a-zA-Z]{6,12}$";

        //字母数字组成的6-12位密码
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(password);
        return m.matches();
    }

}
