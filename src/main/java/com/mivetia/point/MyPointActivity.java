/*
 * A fragment that shows the user's points for today and in total. onCreateView inflates the
 * layout, binds the text views, then starts a Volley request for the point data. The reply is
 * split into lines, and when enough lines arrive a handler message fills each field and sums each
 * group into a total. If MyApplication.isGetPoint() is true, the handler then sends a follow-up
 * request. A loading dialog from the host BaseActivity covers the wait and is dismissed on success
 * or error. Tapping the rule row switches to PointRuleActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.module.user.PadShouyeActivity;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;

/**
 * 个人积分详情
 */
public class MyPointActivity extends Fragment {

    private View view;

    private TextView TodayLoginPoint;//今日登录积分
    private TextView TodayStudyPoint;//今日学习积分
    private TextView TodayInfoPoint;//今日个人信息完善积分
    private TextView TodayLianXiPoint;//今日练习积分
    private TextView TodayActivityPoint;//今日获得活动积分

    private TextView AllLoginPoint;//累计登录积分
    private TextView AllStudyPoint;//累计学习积分
    private TextView AllInfoPoint;//累计个人信息完善积分
    private TextView AllLianXiPoint;//累计练习积分
    private TextView AllActivityPoint;//累计获得活动积分

    private TextView TodayPoint;//今日综合积分
    private TextView AllPoint;//总综合积分
    private RelativeLayout mRuleLayout;//积分规则页入口

    private RequestQueue mQueue;

    /**
     * Lines of the last response. onResponse writes them and the handler reads them later at
     * indexes 4 through 24.
     */
    private String[] pointValues;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pad_activity_mypoint, null);

        // Order matters: initView needs the inflated view, and the handler started by initData
        // writes into the views that initView binds.
        initView();
        initData();
        return view;
    }

    private void initView() {
        TodayLoginPoint = (TextView) view.findViewById(R.id.login_point_today);
        TodayStudyPoint = (TextView) view.findViewById(R.id.study_point_today);
        TodayInfoPoint = (TextView) view.findViewById(R.id.info_point_today);
        TodayLianXiPoint = (TextView) view.findViewById(R.id.lianxi_point_today);
        TodayActivityPoint = (TextView) view.findViewById(R.id.activity_point_today);

        AllLoginPoint = (TextView) view.findViewById(R.id.login_point_all);
        AllStudyPoint = (TextView) view.findViewById(R.id.study_point_all);
        AllInfoPoint = (TextView) view.findViewById(R.id.info_point_all);
        AllLianXiPoint = (TextView) view.findViewById(R.id.lianxi_point_all);
        AllActivityPoint = (TextView) view.findViewById(R.id.activity_point_all);

        TodayPoint = (TextView) view.findViewById(R.id.mypoint_today_all);
        AllPoint = (TextView) view.findViewById(R.id.mypoint_all);

        mRuleLayout = (RelativeLayout) view.findViewById(R.id.mypoint_rule_layout);//积分规则页
        mRuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation goes through the PadShouyeActivity singleton, which gets a new
                // PointRuleActivity and the MYPOINT_RULE tag.
                PadShouyeActivity.getInstance().translationFragment(new PointRuleActivity(), PadShouyeActivity.MYPOINT_RULE);
            }
        });
    }

    private void initData() {
        ((BaseActivity) getActivity()).showDialog("数据加载中");
        // Uses the app-wide queue held by HttpTools, which is created on first use.
        mQueue = HttpTools.getQueen(getActivity());
        // The account is taken from MyApplication.getUserInfo().userid and sent as a query
        // parameter.
        mQueue.add(new CharsetStringRequeset("http://mobile.points.example/pss/service/getpoint?type=mypoint&userAccount="
                + MyApplication.getUserInfo().userid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("CYX", response);
                // The body is handled as plain text with one value per line.
                pointValues = response.split("\n");
                // Index 24 is the highest one the handler reads, so at least 25 lines are needed.
                // With fewer lines nothing is updated, but the dialog below still closes.
                if (pointValues.length > 24) {
                    Log.i("CYX", pointValues[4]);
                    handler.sendEmptyMessage(0);
                }
                // The fragment may be detached by the time the reply arrives. getActivity() then
                // returns null, and the dismiss is skipped.
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application context, which does not depend on this fragment still being
                // attached.
                VolleyErrorUtils.showToast(MyApplication.getContext(), error);
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).dismissDialog();
            }
        }));
    }

    /**
     * 按照数据顺序按键设置
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Each field reads a fixed line index. Today's values are at 4, 6, 8, 10 and 12
            // (activity, study, login, practice, info), and the totals sit 12 lines later at 16 to
            // 24 in the same order.
            TodayLoginPoint.setText(pointValues[8]);
            TodayStudyPoint.setText(pointValues[6]);
            TodayInfoPoint.setText(pointValues[12]);
            TodayLianXiPoint.setText(pointValues[10]);
            TodayActivityPoint.setText(pointValues[4]);

            AllLoginPoint.setText(pointValues[20]);
            AllStudyPoint.setText(pointValues[18]);
            AllInfoPoint.setText(pointValues[24]);
            AllLianXiPoint.setText(pointValues[22]);
            AllActivityPoint.setText(pointValues[16]);

            // Each total adds the same five lines shown above, so today values of 1, 2, 3, 0 and 5
            // give "今日总积分:11". If any line is not an integer after trim, both totals stay unset,
            // while the single fields still show the raw text.
            try {
                int todayp = Integer.parseInt(pointValues[8].trim()) + Integer.parseInt(pointValues[6].trim()) + Integer.parseInt(pointValues[12].trim())
                        + Integer.parseInt(pointValues[10].trim()) + Integer.parseInt(pointValues[4].trim());
                int allp = Integer.parseInt(pointValues[20].trim()) + Integer.parseInt(pointValues[18].trim()) + Integer.parseInt(pointValues[24].trim())
                        + Integer.parseInt(pointValues[22].trim()) + Integer.parseInt(pointValues[16].trim());
                TodayPoint.setText("今日总积分:" + todayp);
                AllPoint.setText("个人总积分:" + allp);
            } catch (NumberFormatException e) {
                Log.w("CYX", e);
            }

            /**
             * 刷新界面发送成功消息给服务端
             */
            if (MyApplication.isGetPoint()) {
                Log.i("CYX", "获取了每日一次的积分");
                // The account and domain code come from AppStore.user, so login data must already
                // be stored. The reply is only logged, and errors are ignored.
                HttpTools.requestByGet(getActivity(), new CharsetStringRequeset(Request.Method.GET,
                        "http://mobile.points.example/pss/service/postPoint?operateType=plpoint&userAccount=" + AppStore.user.data.userAccount + "&domainCode=" + AppStore.user.data.domainCode,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String resultBean) {
                                Log.i("CYX积分", resultBean);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) { }
                }));
            }
        }

        ;
    };

}
