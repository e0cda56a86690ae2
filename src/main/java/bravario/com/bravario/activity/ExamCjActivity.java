/*
 * Shows the result of a finished exam. It displays the user's name, points and avatar from
 * AppState.params, the score from the "fen" extra and the higher of that score and the stored
 * best. An answer-sheet grid is built from the "date" extra. On creation it also writes the exam
 * id with the current server time to the local xUtils database. The retry button, enabled while
 * attempts remain, raises AppState.currentExam's join count and best score and reopens
 * ExamNotifyActivity for a new paper.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.mivetia.R;

import app.adapter.AnswerSheetAdapter;
import app.state.AppState;
import app.util.TimeUtils;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.ExamDBMode;
import bravario.com.bravario.mode.JiaoJuanMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class ExamCjActivity extends TitleBarActivity {

    private ImageView iconImg;
    private TextView nameTv,pointTv,benciTv,zuigaoTv,fenshuTv;
    private Button retryButton;
    private RecyclerView recyclerView;

    private double score;
    double maxScore = 0;
    private AnswerSheetAdapter adapter;
    /**
     * Replaced by the "date" extra in initViews; when that extra is missing it becomes null and no
     * adapter is set.
     */
    private List<JiaoJuanMode.DataBean> dataList = new ArrayList<>();

    //本地数据库
    DbManager db;


    @Override
    protected void installApk() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_exam_chengji);

        MyApplication myApplication = (MyApplication) getApplicationContext();
        // The database comes from the application's DAO config, so saveExamRecord can only run
        // after this line.
        db =x.getDb(myApplication.getDaoConfig());
        initViews();
        saveExamRecord();
    }


    /**
     * 缓存考试记录
     */
    private void saveExamRecord(){
        ExamDBMode examDBMode= null;
        try {
             // Looks up the row by AppState.currentExam.id. An existing row only gets a new
             // upDataTime; otherwise a new row is built, and saveOrUpdate writes either case.
             examDBMode= db.selector(ExamDBMode.class).where("id", "=", AppState.currentExam.id).findFirst();
             if (examDBMode != null){
                 examDBMode.upDataTime = TimeUtils.getServerTimeMillis();
             }else {
                 examDBMode = new ExamDBMode();
                 examDBMode.id = AppState.currentExam.id;
                 examDBMode.upDataTime = TimeUtils.getServerTimeMillis();
             }
            Log.i("CYX","储存了一个");
            db.saveOrUpdate(examDBMode);
        }catch (Exception e){
            // Any database failure is logged and swallowed, so the result screen still shows.
            Log.e("CYX", "缓存考试记录失败", e);
        }
    }


    private void initViews(){
        setTitle("考试成绩");
        setReturnImage(R.drawable.ic_back);
        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamCjActivity.this.finish();
            }
        });

        nameTv = (TextView)findViewById(R.id.exam_cj_name_tv);
        pointTv = (TextView)findViewById(R.id.exam_cj_point_tv);
        benciTv = (TextView)findViewById(R.id.exam_cj_benci);
        zuigaoTv = (TextView)findViewById(R.id.exam_cj_zuigao);
        fenshuTv = (TextView)findViewById(R.id.exam_cj_fenshu_Tv);
        retryButton = (Button)findViewById(R.id.exam_cj_button);
        iconImg = (ImageView)findViewById(R.id.exam_cj_icon_img);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_record_details);
        // The answer sheet lays out 11 cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ExamCjActivity.this,11);
        recyclerView.setLayoutManager(gridLayoutManager);

        nameTv.setText(AppState.params.get("userName"));
        pointTv.setText(AppState.params.get("tpoint"));
        if (!TextUtils.isEmpty(AppState.params.get("imageUrl"))){
            // Appending the current date string as a key changes the image URL whenever that
            // string changes, so Glide caches the avatar under a new key rather than reusing the
            // older one.
            Glide.with(this)
                    .load(AppState.params.get("imageUrl") + "?key=" + TimeUtils.getCurrentDateString())
                    .into(iconImg);
        }

        // Remaining attempts are the commit count minus the join count minus one; e.g. 3 allowed
        // and 1 joined leave 1.
        int benci = AppState.currentExam.examCommitNum - AppState.currentExam.examJoinNum -1;
        score = getIntent().getDoubleExtra("fen",0);
        dataList = (List<JiaoJuanMode.DataBean>) getIntent().getSerializableExtra("date");

        if (dataList != null){
            if (dataList.size()>0){
                adapter = new AnswerSheetAdapter(dataList, ExamCjActivity.this);
                recyclerView.setAdapter(adapter);
            }
        }

        benciTv.setText("您本次考试成绩为" + score + "分" + "，还有" + benci + "次考试机会");
        // The best score is the larger of this score and the stored one, e.g. 80 against 75 shows
        // 80; a tie keeps the stored value.
        if (score > AppState.currentExam.examResultScore){
            maxScore = score;
        }else {
            maxScore = AppState.currentExam.examResultScore;
        }
        zuigaoTv.setText("当前最高成绩是" + maxScore + "分");
        fenshuTv.setText(score+"");
        // Only a value of exactly 0 disables retry; any other value enables the button and wires
        // the click handler.
        if (benci == 0){
            retryButton.setEnabled(false);
        }else {
            retryButton.setEnabled(true);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExamCjActivity.this, ExamNotifyActivity.class);
                    // Changes the shared AppState.currentExam before leaving, so
                    // ExamNotifyActivity sees the raised join count and best score.
                    AppState.currentExam.examJoinNum ++;
                    if (score > AppState.currentExam.examResultScore){
                        AppState.currentExam.examResultScore = score;
                    }
                    intent.putExtra("RandomType", AppState.currentExam.examPaperType + "");
                    intent.putExtra("examResultScore", maxScore);
                    // From "1" makes ExamNotifyActivity draw a random series from 0 to 49;
                    // finish() then removes this screen from the back stack.
                    intent.putExtra("From","1");
                    ExamCjActivity.this.startActivity(intent);
                    finish();
                }
            });
        }
    }
}
