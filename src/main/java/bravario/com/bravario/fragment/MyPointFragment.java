/*
 * Shows the user's points: the total, today's total, each category's earnings against its daily
 * limit, and an expandable history per category. fetchMyPoints loads a line-based point record
 * into pointValues and posts message 1 to the handler. Message 1 fetches the domain's daily limits
 * into valueMap, widening the domain code until the server returns data, and then posts message 0,
 * which parses both into the int fields and fills the views. The radio group switches between
 * today's grid and the detail list, and loadPointList fills the detail list on the first switch,
 * using the totals that message 0 stored.
 */
package bravario.com.bravario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.mivetia.R;

import app.adapter.PointDetailsAdapter;
import app.state.AppState;
import app.util.DensityUtils;
import app.util.NetworkErrorHandler;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.PointRankActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.PointData;
import bravario.com.bravario.mode.PointList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPointFragment extends BaseContentFragment {
    private TextView totalPointView;
    private TextView todayPointView;
    private TextView taskView;
    private TextView loginGetView;
    private TextView studyGetView;
    private TextView infoGetView;
    private TextView practiseGetView;
    private TextView activeGetView;
    private TextView loginTotalView;
    private TextView studyTotalView;
    private TextView infoTotalView;
    private TextView practiseTotalView;
    private TextView activeTotalView;
    /**
     * codeSuffix and domainCode together form the targetDomainCode query value. Each retry removes
     * three characters from the end of domainCode and appends "000" to codeSuffix, so the combined
     * length stays the same.
     */
    private String codeSuffix="";
    private String domainCode="";
    private GridLayout todayGrid;
    /**
     * Stays null until loadPointList gets a code-200 reply, and the radio listener uses that to
     * keep requesting the list until one load succeeds.
     */
    private PointList.DataBean pointData;

    public PointDetailsAdapter adapter;
    private ExpandableListView detailList;
    /**
     * Holds the lines of the mypoint reply after the "-1" padding in fetchMyPoints. Message 0
     * reads today's values at indexes 4, 6, 8, 10 and 12 and the totals at 16, 18, 20, 22 and 24.
     */
    private  String[] pointValues;
    /**
     * Maps each key from the getBasepoint reply to its daily limit; message 0 reads the loginvalb,
     * exevalb, courseval2, personinfob and activevalb entries.
     */
    private Map<String ,String > valueMap=new HashMap<>();
    /**
     * Uses the looper of the thread that created the fragment. Message 1 fetches the limits and
     * message 0 renders, and the Volley callbacks chain them by posting here.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                try{
                    // Today's points are the sum of the category earnings at indexes 8, 6, 12, 10
                    // and 4. The totals below use 20, 18, 24, 22 and 16, in the same order: login,
                    // study, info, practise, active.
                    int todayFixed=0;
                    Log.i("DBG今日积分",pointValues[8]);
                    todayFixed=Integer.parseInt(pointValues[8].trim())
                            +Integer.parseInt(pointValues[6].trim())
                            +Integer.parseInt(pointValues[12].trim())
                            +Integer.parseInt(pointValues[10].trim())+
                            Integer.parseInt(pointValues[4].trim());
                    int totalFixed=0;
                    totalFixed=Integer.parseInt(pointValues[20].trim())
                            +Integer.parseInt(pointValues[18].trim())
                            +Integer.parseInt(pointValues[24].trim())
                            +Integer.parseInt(pointValues[22].trim())
                            +Integer.parseInt(pointValues[16].trim());
                    showTotalPoint(totalFixed);
                    Log.i("DBG今日积分1",pointValues[8]);
                    todayPointView.setText("今日积分："+todayFixed);
                    // A missing key gives parseInt a null, which throws NumberFormatException and
                    // ends the block in the catch. Views already updated above keep their new
                    // text.
                    loginLimit=Integer.parseInt(valueMap.get("loginvalb"));
                    practiseLimit=Integer.parseInt(valueMap.get("exevalb"));
                    studyLimit=Integer.parseInt(valueMap.get("courseval2"));
                    infoLimit=Integer.parseInt(valueMap.get("personinfob"));
                    activeLimit=Integer.parseInt(valueMap.get("activevalb"));
                    Log.i("DBG今日积分2",pointValues[8]);
                    Log.i("DBG今日",pointValues[8]);
                    loginGet=Integer.parseInt(pointValues[8].trim());
                    practiseGet=Integer.parseInt(pointValues[10].trim());
                    studyGet=Integer.parseInt(pointValues[6].trim());
                    infoGet=Integer.parseInt(pointValues[12].trim());
                    activeGet=Integer.parseInt(pointValues[4].trim());
                    loginTotal=Integer.parseInt(pointValues[20].trim());
                    practiseTotal=Integer.parseInt(pointValues[22].trim());
                    studyTotal=Integer.parseInt(pointValues[18].trim());
                    infoTotal=Integer.parseInt(pointValues[24].trim());
                    activeTotal=Integer.parseInt(pointValues[16].trim());
                    // less counts the categories still under today's limit, and scoreToGet is the
                    // sum of the limits minus the sum earned. For login, practise, study, info and
                    // active, limits 5, 10, 10, 5, 5 and earnings 5, 4, 10, 0, 0 give less = 3 and
                    // scoreToGet = 35 - 19 = 16. Earnings above a limit lower scoreToGet.
                    int less=0;
                    if(loginGet<loginLimit){
                        less++;
                    }
                    if(practiseGet<practiseLimit){
                        less++;
                    }
                    if(studyGet<studyLimit){
                        less++;
                    }
                    if(infoGet<infoLimit){
                        less++;
                    }
                    if(activeGet<activeLimit)
                        less++;
                    int scoreToGet=  loginLimit+practiseLimit+studyLimit+infoLimit+activeLimit - loginGet - practiseGet - studyGet-infoGet-activeGet;
                    taskView.setText("您今天还可以完成"+less+"个每日积分任务，再获取"+scoreToGet+"个积分");
                    loginGetView.setText("+"+loginGet);
                    studyGetView.setText("+"+studyGet);
                    infoGetView.setText("+"+infoGet);
                    practiseGetView.setText("+"+practiseGet);
                    activeGetView.setText("+"+activeGet);
                    loginTotalView.setText(""+loginTotal);
                    studyTotalView.setText(""+studyTotal);
                    infoTotalView.setText(""+infoTotal);
                    practiseTotalView.setText(""+practiseTotal);
                    activeTotalView.setText(""+activeTotal);
                }catch (Exception e){

                }
            }
            if(msg.what==1){
                // targetDomainCode is the trimmed domain code followed by the zeros added by
                // earlier retries.
                String url="http://mobile.app-service.example/pss/service/getBasepoint?targetDomainCode="+domainCode+codeSuffix;
                Log.i("DBG",url);
                VolleyService.addToQueue(getActivity(),new CharsetStringRequeset(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        Log.i("DBGgetBasepoint",response1);
                        // A one-line reply means there are no limits for this code; a longer reply
                        // is parsed.
                        if(response1.split("\n").length>1){
                            String[] split =response1.split("\n");
                            // 每4行一组：第3行为键，第5行为值
                            for (int i=0;split.length>i*4+4;i++){
                                Log.i(split[i*4+2],split[i*4+4]);
                                valueMap.put(split[i*4+2].trim(),split[i*4+4].trim());
                            }
                            handler.sendEmptyMessage(0);
                        }else{
                            // Falls back to a broader code: domainCode "123456" is retried as
                            // "123" + "000", then as "" + "000000". Once fewer than three
                            // characters remain, no further request is sent and the views keep
                            // their initial text.
                            if(domainCode.length()>=3){
                                domainCode=domainCode.substring(0,domainCode.length()-3);
                                codeSuffix+="000";
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(),error);
                    }
                }
                ));
            }
        }
    };
    /**
     * Message 0 fills these from valueMap and pointValues, and buildPointItems later reads the
     * totals.
     */
    int loginLimit;
    int practiseLimit;
    int studyLimit;
    int infoLimit;
    int activeLimit;
    int loginGet;
    int practiseGet;
    int studyGet;
    int infoGet;
    int activeGet;
    int loginTotal;
    int practiseTotal;
    int studyTotal;
    int infoTotal;
    int activeTotal;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_mypoint);
        // Read before fetchMyPoints because message 1 builds its request from it.
        domainCode=AppState.params.get("domainCode");
        initViews();
        fetchMyPoints();
        return rootView;
    }
    private void showTotalPoint(int score) {
        String text = score + "\n积分";
        Spannable span = new SpannableString(text);
        // The span is built before this check; only the sizing and setText are skipped while the
        // fragment is detached.
        if (getActivity() == null) {
            // fragment中使用getActivity会因为getActivity()为null而导致crash
            return;
        }

        // The number and the newline get 30dp and the last two characters, the label, get 20dp. A
        // score of 120 gives a 6-character text, spanned 0–4 and 4–6.
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(getActivity(), 30.0F)), 0, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(getActivity(), 20.0F)), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        totalPointView.setText(span);
    }
    private void initViews(){
        totalPointView = (TextView) findView(R.id.mypoint_allpoint_tv);
        todayPointView = (TextView) findView(R.id.mypoint_todaypoint_tv);
        taskView = (TextView) findView(R.id.mypoint_renwu_tv);
        loginGetView = (TextView) findView(R.id.mypoint_loginpoint_get);
        studyGetView = (TextView) findView(R.id.mypoint_studypoint_get);
        infoGetView = (TextView) findView(R.id.mypoint_infopoint_get);
        practiseGetView = (TextView) findView(R.id.mypoint_practisepoint_get);
        loginTotalView = (TextView) findView(R.id.mypoint_loginpoint_max);
        studyTotalView = (TextView) findView(R.id.mypoint_studypoint_max);
        infoTotalView = (TextView) findView(R.id.mypoint_infopoint_max);
        practiseTotalView = (TextView) findView(R.id.mypoint_practisepoint_max);
        activeGetView = (TextView) findView(R.id.mypoint_activepoint_get);
        activeTotalView  = (TextView) findView(R.id.mypoint_activepoint_max);
        RadioGroup group = (RadioGroup) findView(R.id.point_radiogroup);
        todayGrid = (GridLayout) findView(R.id.today_gl);
        detailList = (ExpandableListView) findView(R.id.details_rl);
        getTitleBar().setTitle("我的积分");
        getTitleBar().setRightIcon(R.mipmap.my_pointrule);
        getTitleBar().setRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTitleBar().switchFragment(new PointRuleFragment());
            }
        });
        getTitleBar().setRightSecondIcon(R.mipmap.point_rank);
        getTitleBar().setRightSecondClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PointRankActivity.class);
                startActivity(intent);
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any choice other than the today button shows the detail list.
                if(group.getCheckedRadioButtonId()==R.id.today_radiobutton){
                    todayGrid.setVisibility(View.VISIBLE);
                    detailList.setVisibility(View.GONE);
                }else{
                    todayGrid.setVisibility(View.GONE);
                    detailList.setVisibility(View.VISIBLE);

                    // The history is requested only while pointData is unset, so a failed or
                    // non-200 load is tried again on the next switch.
                    if (pointData == null) {
                        loadPointList();
                    }
                }
            }
        });
    }

    public void loadPointList() {
        String url = "http://apps.app-service.example/appbss/service/appPointService!getUserPointList.do?userAccount=" + MyApplication.getUserInfo().userid;

        VolleyService.addToQueue(getActivity(), new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                PointList mPointList;
                try {
                    // A malformed body ends the handler at once, so the list stays empty and
                    // pointData stays null.
                    mPointList = gson.fromJson(response, PointList.class);
                } catch (JsonParseException e) {
                    return;
                }
                if(mPointList != null && mPointList.getCode()==200) {
                    pointData = mPointList.getData();
                    // buildPointItems reads the totals filled by message 0, so the group headers
                    // show 0 if message 0 has not run yet.
                    adapter = new PointDetailsAdapter(getActivity(), buildPointItems());
                    detailList.setAdapter(adapter);
                    detailList.setGroupIndicator(null);
                    detailList.setChildDivider(null);
                    detailList.setDivider(null);
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(),error);
            }
        }));

    }
    //从服务器获取我的积分信息
    protected void fetchMyPoints(){
        String url="http://mobile.app-service.example/pss/service/getpoint?type=mypoint&userAccount="+MyApplication.getUserInfo().userid;
        Log.i("DBG",url);
        VolleyService.addToQueue(getActivity(),new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("DBG",response);
                String split =response.trim();
                // The reply is trimmed before splitting on CRLF, so there are no empty entries at
                // either end.
                pointValues=split.split("\r\n");
                // Each line that contains "-1" is followed by an inserted "0", which moves every
                // later line down by one. Message 0 reads fixed indexes from this padded array, so
                // the lines A, -1, B become A, -1, 0, B.
                if(split.contains("-1")){
                    List<String> offsetList=new ArrayList<>();
                    for(String str:pointValues){
                        offsetList.add(str);
                        if(str.contains("-1")){
                            offsetList.add("0");
                        }
                    }
                    pointValues=new String[offsetList.size()];
                    for(int i=0;i<offsetList.size();i++){
                        pointValues[i]=offsetList.get(i);
                    }
                }
                Log.i("DBG",pointValues.length>4?pointValues[4]:"");
                // The limits are fetched only after pointValues is set, because message 0 reads
                // both.
                handler.sendEmptyMessage(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(),error);
            }
        }
        ));

    }

    /**
     * Builds exactly five groups, in the order login, profile, study, practise, activity, each
     * pairing a total from message 0 with that category's history list. pointData must be set
     * before the call.
     */
    public List<PointData> buildPointItems() {
        List<PointData> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PointData item = new PointData();
            switch (i) {
                case 0:
                    item.key = "登录系统积分";
                    item.value = "" + loginTotal;
                    item.childlist = pointData.getLpoint();
                    break;
                case 1:
                    item.key = "修改个人资料积分";
                    item.childlist = pointData.getIpoint();
                    item.value = "" + infoTotal;
                    break;
                case 2:
                    item.key = "学习课程积分";
                    item.value = "" + studyTotal;
                    item.childlist = pointData.getSpoint();
                    break;
                case 3:
                    item.key = "练习习题积分";
                    item.value = "" + practiseTotal;
                    item.childlist = pointData.getEpoint();
                    break;
                case 4:
                    item.key = "参与活动积分";
                    item.value = "" + activeTotal;
                    item.childlist = pointData.getApoint();

                    break;
            }
            items.add(item);
        }
        return items;
    }
}
