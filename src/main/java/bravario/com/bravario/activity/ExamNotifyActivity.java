/*
 * Prepares an exam attempt. On creation it picks a question series and requests the paper for
 * AppState.currentExam. It parses the questions into AppState.infoList and only then inflates the
 * layout, filling in per-type counts and score totals, the user's details and the exam's limits.
 * The network callback posts to resultHandler, which tallies the questions, rebuilds
 * AppState.keyword and calls showExamInfo. The start button asks the service by POST whether the
 * user may take the exam, and on code 200 opens ExamMainActivity with the exam id, paper id,
 * series type, origin and time limit.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.bumptech.glide.Glide;

import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.CanExamMode;
import bravario.com.bravario.mode.ExamInfoMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/*
    考试通知
 */
public class ExamNotifyActivity extends TitleBarActivity {

    private TextView nameTv,joinCountTv,maxScoreTv,remainCountTv,examNameTv,examTypeTv,pointTv,examScoreTv,timeTv,passScoreTv;
    private ImageView iconImg;
    private Button startExamBtn;
    private TextView singleCountTv,singleScoreTv,multiCountTv,multiScoreTv,judgeCountTv,judgeScoreTv;

    /**
     * Per-type score totals and question counts, reset and refilled each time resultHandler runs.
     */
    private double singleTotal = 0,multiTotal = 0,judgeTotal = 0;
    private int singleCount = 0,multiCount = 0,judgeCount = 0;
    /**
     * The best score shown on this screen, read from the "examResultScore" extra with 0 as the
     * default.
     */
    private double maxScore = 0;

    /**
     * Created during construction, so it handles messages on that thread's looper, which is the
     * main thread for activities; handleMessage ignores the message code.
     */
    private Handler resultHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Resetting first keeps a second message from adding onto the previous tallies.
            singleTotal = 0;multiTotal = 0;judgeTotal = 0;singleCount = 0;multiCount = 0;judgeCount = 0;

            for (int i = 0;i<AppState.infoList.size();i++){
                // Types "1", "2" and "3" feed separate counters, and other types are counted in
                // none. Each score is parsed as a double, so a non-numeric score throws here.
                if (AppState.infoList.get(i).type.trim().equals("1")){
                    singleCount ++;
                    singleTotal += Double.parseDouble(AppState.infoList.get(i).score);
                }
                if (AppState.infoList.get(i).type.trim().equals("2")){
                    multiCount ++;
                    multiTotal += Double.parseDouble(AppState.infoList.get(i).score);
                }
                if (AppState.infoList.get(i).type.trim().equals("3")){
                    judgeCount ++;
                    judgeTotal += Double.parseDouble(AppState.infoList.get(i).score);
                }
            }


            // Builds the same comma-joined question id string as the practice list, e.g. "4,9,12".
            AppState.keyword = "";
            for (int i = 0;i<AppState.infoList.size();i++){
                if (i == 0){
                    AppState.keyword = AppState.keyword + AppState.infoList.get(i).questionId;
                }else {
                    AppState.keyword = AppState.keyword + "," +AppState.infoList.get(i).questionId;
                }
            }
            // The layout is only inflated now, after the paper has loaded.
            showExamInfo();
        }
    };


    @Override
    protected void installApk() {
        // Requests the paper for the current exam's paper id and the series in AppState.position,
        // so assignRandomSeries must run first.
        Log.i("CYX","http://mobile.exam-service.example/ess/service/getpaper?paperId=" + AppState.currentExam.examPaperId + "&series=" +
                AppState.position);
        CharsetStringRequeset stringRequest = new CharsetStringRequeset("http://mobile.exam-service.example/ess/service/getpaper?paperId=" + AppState.currentExam.examPaperId + "&series=" +
                AppState.position,new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i("CYX",result);
                String[] str = result.split("\n");
                // Needs a response longer than 10 characters with at least three lines. Otherwise
                // a toast and the error state replace the loading view.
                if (result.length()>10 && str.length>2){
                    String proString = str[2];
                    // Uses the same trimming and ",,," split as the practice list: the first
                    // character and the last two of the third line are dropped, and objects are
                    // cut apart at each "},{".
                    proString = proString.substring(1,proString.length()-2);
                    String[] subString = proString.replace("},{","},,,{").split(",,,");

                    List<ExamInfoMode> infoMode = new ArrayList<>();
                    for (int i = 0;i<subString.length;i++){
                        Log.i("CYX",subString[i]);
                        Gson gson = new Gson();
                        ExamInfoMode mode = gson.fromJson(subString[i],ExamInfoMode.class);
                        infoMode.add(mode);
                    }
                    AppState.infoList = infoMode;
                    // Hands off to resultHandler; the code -2 has no meaning there.
                    resultHandler.sendEmptyMessage(-2);
                }else {
                    Toast.makeText(ExamNotifyActivity.this,"获取试卷失败",Toast.LENGTH_SHORT).show();
                    showOtherError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleError(volleyError);
            }
        });

        VolleyService.addToQueue(ExamNotifyActivity.this,stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("考试提醒");
        maxScore = getIntent().getDoubleExtra("examResultScore",0);
        setReturnImage(R.drawable.ic_back);

        // The series must be in AppState.position before installApk builds the request URL. The
        // content loading view stays until showExamInfo sets the layout.
        assignRandomSeries();
        showContentLoading();
        installApk();
    }


    /**
     * 随即生成用户的考试题
     */
    private void assignRandomSeries(){
        // Both "RandomType" and "From" extras are required, since a missing one is null and the
        // calls on it throw. Type "1" draws a series from 0 to 49 when From is "1" and from 0 to
        // 499 otherwise; any other type uses series 0.
        if (getIntent().getStringExtra("RandomType").trim().equals("1")){
            Random random = new Random();
            if (getIntent().getStringExtra("From").equals("1")){
                AppState.position =  random.nextInt(50);
            }else {
                AppState.position =  random.nextInt(500);
            }
        }else {
            AppState.position = 0;
        }
    }



    private void bindViews(){
        // These views exist only after setContentLayout in showExamInfo, so bindViews must not run
        // earlier.
        nameTv = (TextView)findView(R.id.exam_notify_name_tv);
        maxScoreTv = (TextView)findView(R.id.maxcode);
        maxScoreTv.setText( "当前最高成绩为" + maxScore+  "分");
        joinCountTv = (TextView)findView(R.id.exam_notify_yikao_tv);
        remainCountTv = (TextView)findView(R.id.exam_notify_shengyu_tv);
        examNameTv = (TextView)findView(R.id.exam_notify_examname_tv);
        examTypeTv = (TextView)findView(R.id.exam_notify_examtype_tv);
        pointTv = (TextView)findView(R.id.exam_notify_point_tv);
        examScoreTv = (TextView)findView(R.id.exam_notify_exampoint_tv);
        timeTv = (TextView)findView(R.id.exam_notify_time_tv);
        passScoreTv = (TextView)findView(R.id.exam_notify_jigepoint_tv);
        startExamBtn = (Button)findView(R.id.exma_notify_startexam_btn);
        iconImg = (ImageView)findViewById(R.id.exam_notify_icon_img);

        judgeCountTv = (TextView)findViewById(R.id.exam_notify_examtype_panduan_num);
        judgeScoreTv = (TextView)findViewById(R.id.exam_notify_examtype_panduan_sorce);
        singleCountTv = (TextView)findViewById(R.id.exam_notify_examtype_danxuan_num);
        singleScoreTv = (TextView)findViewById(R.id.exam_notify_examtype_danxuan_sorce);
        multiCountTv = (TextView)findViewById(R.id.exam_notify_examtype_duoxuan_num);
        multiScoreTv = (TextView)findViewById(R.id.exam_notify_examtype_duoxuan_sorce);


        // Uses the same date-keyed avatar URL as the result screen.
        if (!TextUtils.isEmpty(AppState.params.get("imageUrl"))){
            Glide.with(this)
                    .load(AppState.params.get("imageUrl")+ "?key=" + TimeUtils.getCurrentDateString())
                    .into(iconImg);
        }
        startExamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading view stays until the response arrives: it is removed on refusal or
                // error and left in place when the screen finishes and moves on.
                showLoading();
                // 1 = POST
                VolleyService.addToQueue(ExamNotifyActivity.this,new CharsetStringRequeset(1,
                        "http://mobile.exam-service.example/ess/service/myexam/myExamAo!doComeExam.do",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                // Only code 200 allows the exam; any other code shows the
                                // service's message and keeps the user on this screen.
                                CanExamMode canExamMode = new Gson().fromJson(result,CanExamMode.class);
                                if ( canExamMode.code == 200){
                                    Intent intent = new Intent(ExamNotifyActivity.this,ExamMainActivity.class);
                                    intent.putExtra("ExamId",AppState.currentExam.id + "");
                                    intent.putExtra("examPaperId",AppState.currentExam.examPaperId+"");
                                    intent.putExtra("RandomType",getIntent().getStringExtra("RandomType") +"");
                                    intent.putExtra("From",getIntent().getStringExtra("From"));
                                    // Passes the time limit in seconds, e.g. an examTime of 30
                                    // minutes gives 1800.
                                    intent.putExtra("Time",AppState.currentExam.examTime*60);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    Toast.makeText(ExamNotifyActivity.this,canExamMode.message,Toast.LENGTH_SHORT).show();
                                    removeLoadingView();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(),volleyError);
                        removeLoadingView();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // The POST form fields are the exam id, the user's account id and the
                        // user's points, which default to "0" when none are stored.
                        Map<String, String> params = new HashMap<>();
                        params.put("examId", AppState.currentExam.id+"");
                        params.put("userAccount", MyApplication.getUserInfo().userid);
                        String tpoint = AppState.params.get("tpoint");
                        if (TextUtils.isEmpty(tpoint)) {
                            tpoint = "0";
                        }
                        params.put("myPoint",tpoint);
                        return params;
                    }
                });
            }
        });

    }

    private void showExamInfo(){
        // Sets the layout before bindViews, because the view lookups need it.
        setContentLayout(R.layout.activity_exam_notify);

        bindViews();
        singleCountTv.setText(singleCount + "题");
        // Totals are cast to int for display, so 12.5 shows as 12.
        singleScoreTv.setText(((int) singleTotal) + "分");
        multiCountTv.setText(multiCount + "题");
        multiScoreTv.setText(((int) multiTotal) + "分");
        judgeScoreTv.setText(((int) judgeTotal) + "分");
        judgeCountTv.setText(judgeCount + "题");

        nameTv.setText(AppState.params.get("userName"));
        examNameTv.setText(AppState.currentExam.examName);
        joinCountTv.setText(AppState.currentExam.examJoinNum + "");
        // The remaining count here is commit count minus join count, without the extra minus one
        // used on the result screen.
        remainCountTv.setText((AppState.currentExam.examCommitNum -AppState.currentExam.examJoinNum)+ "");
        examScoreTv.setText(AppState.currentExam.examScore + "分");
        timeTv.setText(AppState.currentExam.examTime + "分钟");
        pointTv.setText(AppState.params.get("tpoint"));
        passScoreTv.setText(AppState.currentExam.examPassScore + "分");

        Log.i("CYX","setData");
    }



    /**
     * Right-aligns num in three characters: the hundreds digit or a space, then the tens digit, or
     * a space when both higher digits are 0, then the units. For example, 7 gives "  7", 45 gives
     * " 45" and 105 gives "105". Values of 1000 or more give a wider string, e.g. 1234 gives
     * "1234".
     */
    private String formatNumber(int num){
        String str = "";
        int first = num/100;

        if (first == 0 ){
            str = str + "" + " ";
        }else {
            str = str + "" + first;
        }


        int second = (num%100)/10;
        if (second == 0){
            if (first ==0){
                str = str + " ";
            }else {
                str = str + "" + "0";
            }
        }else {
            str = str + "" + second;
        }

        str =str + "" + (num%10);

        return str;
    }

}
