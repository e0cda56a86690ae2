/*
 * A fragment that shows the point rules loaded from the server. initView binds the text view and
 * sends a Gson GET request that carries the domain code from AppStore.userInfo. On success the
 * parsed PointRuleMode is stored, and a handler message builds the four rule sentences. On failure
 * the text turns into a tap-to-retry prompt that runs initView again.
 */
package com.mivetia.point;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.mode.PointRuleMode;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.GsonRequest;
import com.mivetia.tools.HttpTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分规则页
 */
public class PointRuleActivity extends Fragment {

    private TextView mTv;
    private View view;
    private PointRuleMode mData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pad_activity_pointrule, null);

        initView();
        return view;
    }

    private void initView() {
        mTv = (TextView) view.findViewById(R.id.pointrule_content);


        // AppStore.userInfo must be filled before this page opens, because the domain code is read
        // from it here.
        HttpTools.requestByGet(getActivity(), new GsonRequest<PointRuleMode>(GsonRequest.Method.GET,
                "http://mobile.points.example/pss/service/pointService!getBasePoint.do?targetDomainCode=" + AppStore.userInfo.get("domainCode"), PointRuleMode.class,
                new Response.Listener<PointRuleMode>() {
                    @Override
                    public void onResponse(PointRuleMode resultBean) {
                        // Kept in a field because the handler reads it later instead of getting it
                        // through the message.
                        mData = resultBean;
                        handler.sendEmptyMessage(0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CYX", "积分规则加载失败", error);
                mTv.setText("积分规则加载失败，点击重试");
                mTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is cleared first, so more taps do nothing while the retry
                        // runs. initView then rebinds mTv and sends a new request.
                        mTv.setOnClickListener(null);
                        mTv.setText("");
                        initView();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                Log.i("CYX", "走了");
                return map;
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            StringBuffer sb = new StringBuffer();
            // Each sentence places PointRuleMode values in a fixed order. For example, loginvala=2
            // and loginvalb=10 give "每次登陆系统得2积分，每日上限为10分".
            sb.append("登录赚积分：用户每次登陆系统得" + mData.loginvala + "积分，每日上限为" + mData.loginvalb + "分");
            sb.append("\n");

            // For practice, exevalc is the minimum score, exevala the points awarded and exevalb
            // the daily cap.
            sb.append("做题赚积分：每天做一套练习分数不少于" + mData.exevalc + "分,可得" + mData.exevala + "积分,每日上限为" + mData.exevalb + "积分");
            sb.append("\n");

            sb.append("完善信息赚积分：每修改一次个人信息获得" + mData.personinfoa + "积分，每日上限为" + mData.personinfob + "积分");
            sb.append("\n");

            // For courses, ext1 is the minutes threshold, courseval1 the points and courseval2 the
            // daily cap.
            sb.append("课程学习赚积分：每学习课件" + mData.ext1 + "分钟以上获得" + mData.courseval1 + "积分，每日上限为" + mData.courseval2 + "积分");
            sb.append("\n");

            mTv.setText(sb.toString());
        }
    };
}
