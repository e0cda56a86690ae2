/*
 * Shows the user's points screen: today's points per category, each category's daily limit and the
 * tasks still open, all-time totals, and an expandable per-category history. Loading runs as a
 * chain. loadData fetches the user's point lines into pointValues and posts message 1, whose
 * handler fetches per-domain limits into pointMap and posts message 0, which parses both and fills
 * the views. The limits request moves up the domain code three characters at a time until a
 * response has more than one line. The history list loads on the first switch to the details tab
 * and reuses the totals parsed by message 0.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.gridlayout.widget.GridLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.adapter.PointDetailsAdapter;
import app.state.AppState;
import app.util.DensityUtils;
import app.util.NetworkErrorHandler;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.PointData;
import bravario.com.bravario.mode.PointList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的积分界面
 */
public class MyPointActivity extends TitleBarActivity {

    private TextView allPointView;
    private TextView todayPointView;
    private TextView taskView; //任务
    private ExpandableListView detailList;
    private GridLayout todayGrid;

    public PointDetailsAdapter pointAdapter;
    private PointList.DataBean pointData;

    /**
     * Daily limits per category, parsed from pointMap in message 0. The today and total fields
     * below come from fixed pointValues slots in the same step and stay 0 until it succeeds, and
     * buildPointData relies on them for its group values.
     */
    int loginLimit;             //最大额度
    int exerciseLimit;
    int courseLimit;
    int personInfoLimit;
    int activeLimit;
    int loginTodayPoint;         //今日积分
    int exerciseTodayPoint;
    int courseTodayPoint;
    int personInfoTodayPoint;
    int activeTodayPoint;
    int loginTotal;
    int exerciseTotal;
    int courseTotal;
    int personInfoTotal;
    int activeTotal;
    private TextView loginGetView;
    private TextView studyGetView;
    private TextView infoGetView;
    private TextView practiseGetView;
    private TextView activeGetView;
    private TextView loginMaxView;
    private TextView studyMaxView;
    private TextView infoMaxView;
    private TextView practiseMaxView;
    private TextView activeMaxView;

    /**
     * Lines of the getpoint response, read by fixed index in message 0; loadData sets it before
     * message 1 is first posted.
     */
    private String[] pointValues;
    /**
     * Gains one "000" per upward retry so the code sent keeps its length as domainCode shrinks;
     * e.g. domainCode "110105" with suffix "" retries as "110" + "000", sending
     * targetDomainCode=110000.
     */
    private String pointSuffix = "";
    private String domainCode = "";
    /**
     * Limit values keyed by the name lines of the getBasepoint response; message 1's callback
     * fills it before posting message 0, which reads it.
     */
    private Map<String, String> pointMap = new HashMap<>();
    /**
     * The Handler is created on the thread that constructs the activity, so both messages run on
     * the main thread and may touch views; what 1 requests limits and what 0 renders.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0) {
                try {
                    Log.i("CYX今日积分",pointValues[8]);
                    // Today's slots in pointValues are 8 login, 6 course, 12 personal info, 10
                    // exercise and 4 activity; the totals for the same categories are at 20, 18,
                    // 24, 22 and 16. These positions count the "0" lines that loadData inserts
                    // after each line containing "-1".
                    int todayPoint = Integer.parseInt(pointValues[8].trim()) //登录
                            + Integer.parseInt(pointValues[6].trim()) //课程
                            + Integer.parseInt(pointValues[12].trim()) //个人信息
                            + Integer.parseInt(pointValues[10].trim()) //练习
                            + Integer.parseInt(pointValues[4].trim());
                    // The big points label gets the sum of the five all-time totals, not today's
                    // sum.
                    int allPoint = Integer.parseInt(pointValues[20].trim())
                            + Integer.parseInt(pointValues[18].trim())
                            + Integer.parseInt(pointValues[24].trim())
                            + Integer.parseInt(pointValues[22].trim())
                            + Integer.parseInt(pointValues[16].trim());
                    showTodayPoints(allPoint);
                    Log.i("CYX今日积分1",pointValues[8]);
                    todayPointView.setText("今日积分：" + todayPoint);

                    // Integer.parseInt throws on a missing key, and the empty catch then skips
                    // every later step. The total and today labels are already set, but the task
                    // text and per-category labels stay unchanged.
                    loginLimit = Integer.parseInt(pointMap.get("loginvalb"));
                    exerciseLimit = Integer.parseInt(pointMap.get("exevalb"));
                    courseLimit = Integer.parseInt(pointMap.get("courseval2"));
                    personInfoLimit = Integer.parseInt(pointMap.get("personinfob"));
                    activeLimit = Integer.parseInt(pointMap.get("activevalb"));

                    Log.i("CYX今日积分2",pointValues[8]);
                    Log.i("CYX今日",pointValues[8]);

                    loginTodayPoint = Integer.parseInt(pointValues[8].trim());
                    exerciseTodayPoint = Integer.parseInt(pointValues[10].trim());
                    courseTodayPoint = Integer.parseInt(pointValues[6].trim());
                    personInfoTodayPoint = Integer.parseInt(pointValues[12].trim());
                    activeTodayPoint = Integer.parseInt(pointValues[4].trim());

                    loginTotal = Integer.parseInt(pointValues[20].trim());
                    exerciseTotal = Integer.parseInt(pointValues[22].trim());
                    courseTotal = Integer.parseInt(pointValues[18].trim());
                    personInfoTotal = Integer.parseInt(pointValues[24].trim());
                    activeTotal = Integer.parseInt(pointValues[16].trim());

                    //显示本日任务积分，积分上限
                    int taskCount = 0;
                    // A category counts as an open task only while today's points are strictly
                    // below its limit; e.g. limits of 10 each with today's points 10, 0, 5, 0, 0
                    // give taskCount 4.
                    if(loginTodayPoint<loginLimit)taskCount++;
                    if(exerciseTodayPoint<exerciseLimit)taskCount++;
                    if(courseTodayPoint<courseLimit)taskCount++;
                    if(personInfoTodayPoint<personInfoLimit)taskCount++;
                    if(activeTodayPoint<activeLimit)taskCount++;

                    // Remaining points are the sum of the limits minus the sum earned today; with
                    // the example above, 50 - 15 = 35. Nothing is clamped per category, so a
                    // category above its limit lowers the figure.
                    int getPoint = loginLimit+exerciseLimit+courseLimit+personInfoLimit+activeLimit -
                            (loginTodayPoint+ exerciseTodayPoint+ courseTodayPoint+ personInfoTodayPoint+ activeTodayPoint);
                    taskView.setText("您今天还可以完成"+taskCount+"个每日积分任务，再获取"
                            +getPoint+"个积分");

                    // The "get" labels show today's points with a plus sign, while the "max"
                    // labels below show each category's all-time total rather than its limit.
                    loginGetView.setText("+"+loginTodayPoint);
                    studyGetView.setText("+"+courseTodayPoint);
                    infoGetView.setText("+"+personInfoTodayPoint);
                    practiseGetView.setText("+"+exerciseTodayPoint);
                    activeGetView.setText("+"+activeTodayPoint);

                    loginMaxView.setText(""+loginTotal);
                    studyMaxView.setText(""+courseTotal);
                    infoMaxView.setText(""+personInfoTotal);
                    practiseMaxView.setText(""+exerciseTotal);
                    activeMaxView.setText(""+activeTotal);
                }catch (Exception e){

                }
            }

            if (msg.what==1) {
                // targetDomainCode is the current domainCode followed by pointSuffix, so each
                // retry sends a coarser area code padded back to full length.
                String url = "http://mobile.example/pss/service/getBasepoint?targetDomainCode="+domainCode
                        +pointSuffix;
                Log.i("CYX",url);
                VolleyService.addToQueue(MyPointActivity.this, new CharsetStringRequeset(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("CYXgetBasepoint",response);
                                // A single-line response is taken as no limits for this domain and
                                // triggers the upward retry instead of rendering.
                                if(response.split("\n").length>1){
                                    String[] values=response.split("\n");
                                    int i = 0;
                                    // Records span four lines: the key is at i*4+2 and its value
                                    // at i*4+4, and a record is read only while its value line
                                    // exists. E.g. 9 lines give keys 2 and 6 with values 4 and 8,
                                    // and the loop stops at i=2 because 9 > 12 fails.
                                    while(values.length>i*4+4){
                                        Log.i(values[i*4+2],values[i*4+4]);
                                        pointMap.put(values[i*4+2].trim(),values[i*4+4].trim());
                                        i++;
                                    }
                                    handler.sendEmptyMessage(0);
                                }else{
                                    // 上级区域重试：去掉区域码末三位，补 "000"
                                    if(domainCode.length()>=3) {
                                        domainCode = domainCode.substring(0, domainCode.length() - 3);
                                        pointSuffix = pointSuffix + "000";
                                        handler.sendEmptyMessage(1);
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only shows a toast; message 0 is never posted.
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                    }
                }));
            }
        }
    };

    private void initViews() {
        allPointView = findView(R.id.mypoint_allpoint_tv);
        todayPointView = findView(R.id.mypoint_todaypoint_tv);
        taskView = findView(R.id.mypoint_renwu_tv);

        loginGetView = findView(R.id.mypoint_loginpoint_get);
        studyGetView = findView(R.id.mypoint_studypoint_get);
        infoGetView = findView(R.id.mypoint_infopoint_get);
        practiseGetView = findView(R.id.mypoint_practisepoint_get);
        loginMaxView = findView(R.id.mypoint_loginpoint_max);
        studyMaxView = findView(R.id.mypoint_studypoint_max);
        infoMaxView = findView(R.id.mypoint_infopoint_max);
        practiseMaxView = findView(R.id.mypoint_practisepoint_max);
        activeGetView = findView(R.id.mypoint_activepoint_get);
        activeMaxView = findView(R.id.mypoint_activepoint_max);

        RadioGroup group = findViewById(R.id.point_radiogroup);
        todayGrid = findViewById(R.id.today_gl);
        detailList = findViewById(R.id.details_rl);

        setReturnImage(R.drawable.ic_back);
        setTitle("我的积分");
        setRightImage(R.mipmap.my_pointrule);
        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPointActivity.this, PointRuleActivity.class);
                startActivity(intent);
            }
        });
        setRightImage2(R.mipmap.point_rank);
        setRightImage2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPointActivity.this, PointRankActivity.class);
                startActivity(intent);
            }
        });

        // The today tab shows the grid; any other tab shows the history list and requests it only
        // while no data has loaded, so a failed or non-200 load is retried on the next switch.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.today_radiobutton) {
                    todayGrid.setVisibility(View.VISIBLE);
                    detailList.setVisibility(View.GONE);
                } else {
                    todayGrid.setVisibility(View.GONE);
                    detailList.setVisibility(View.VISIBLE);
                    if (pointData == null) {
                        loadPointList();
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The response carries no keys, so each point line's meaning comes only from its position.
        String url = "http://mobile.example/pss/service/getpoint?type=mypoint&userAccount="
                + MyApplication.getUserInfo().userid;
        Log.i("CYX",url);
        VolleyService.addToQueue(this, new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("CYXgetpoint",response);
                response = response.trim();
                // The response is trimmed before splitting on CRLF, so blank lines at either end
                // do not shift the indices.
                pointValues = response.split("\r\n");
                // 每个 "-1" 项后补一个 "0"
                if(response.contains("-1")){
                    List<String> values = new ArrayList<>();
                    for(String item:pointValues){
                        values.add(item);
                        if(item.contains("-1"))values.add("0");
                    }
                    pointValues = new String[values.size()];
                    for(int i=0;i<values.size();i++){
                        pointValues[i] = values.get(i);
                    }
                }
                // Limits are requested only after pointValues is set, so message 0 reached through
                // this chain reads a filled array.
                handler.sendEmptyMessage(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
            }
        }));
    }

    /**
     * 加载积分列表
     */
    public void loadPointList() {
        String url = "http://apps.example/appbss/service/appPointService!getUserPointList.do?" +
                "userAccount=" + MyApplication.getUserInfo().userid;
        VolleyService.addToQueue(this, new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PointList pointList;
                try {
                    // A body that is not valid JSON is dropped without a message, and only code
                    // 200 builds the adapter.
                    pointList = new Gson().fromJson(response, PointList.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (pointList != null && pointList.getCode() == 200) {
                    pointData = pointList.getData();
                    // buildPointData reads the pointData set on the previous line and the totals
                    // from message 0, which are still 0 if that step has not run.
                    pointAdapter = new PointDetailsAdapter(MyPointActivity.this, buildPointData());
                    detailList.setAdapter(pointAdapter);
                    detailList.setGroupIndicator(null);
                    detailList.setChildDivider(null);
                    detailList.setDivider(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
            }
        }));
    }

    /**
     * 构建积分列表数据
     */
    public List<PointData> buildPointData() {
        // Builds five groups in a fixed order (login, personal info, course, exercise, activity).
        // Each gets a label, the matching total from message 0 and the history list from the
        // matching pointData getter.
        List<PointData> pointList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PointData pointData = new PointData();
            switch (i) {
                case 0:
                    pointData.key = "登录系统积分";
                    pointData.value = "" + loginTotal;
                    // this.pointData is the field set by loadPointList, while the local of the
                    // same name is the group being built; the field must be non-null before this
                    // method is called.
                    pointData.childlist = this.pointData.getLpoint();
                    break;
                case 1:
                    pointData.key = "修改个人资料积分";
                    pointData.childlist = this.pointData.getIpoint();
                    pointData.value = "" + personInfoTotal;
                    break;
                case 2:
                    pointData.key = "学习课程积分";
                    pointData.value = "" + courseTotal;
                    pointData.childlist = this.pointData.getSpoint();
                    break;
                case 3:
                    pointData.key = "练习习题积分";
                    pointData.value = "" + exerciseTotal;
                    pointData.childlist = this.pointData.getEpoint();
                    break;
                case 4:
                    pointData.key = "参与活动积分";
                    pointData.value = "" + activeTotal;
                    pointData.childlist = this.pointData.getApoint();
                    break;
            }
            pointList.add(pointData);
        }
        return pointList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mypoint);
        // domainCode must be read before loadData because message 1 builds its URL from it. Views
        // must be bound before any response reaches the handler.
        domainCode = AppState.params.get("domainCode");
        initViews();
        loadData();
    }

    /**
     * 设置积分显示，指定“积分”字大小
     *
     * @param point
     */
    private void showTodayPoints(int point) {
        // The label "积分" is the last two characters; e.g. 120 gives "120\n积分" (length 6), so
        // indexes 0–4, newline included, are 30dp and 4–6 are 15dp.
        String pointStr = point + "\n积分";
        Spannable span = new SpannableString(pointStr);
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 30.0F)), 0, pointStr.length() - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 15.0F)), pointStr.length() - 2,
                pointStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        allPointView.setText(span);
    }

}
