/*
 * Lists ExamMode exams with their time window, attempt counts, required score, up to three
 * industry names and a start button. During binding, each exam's industry codes are turned into
 * names by querying the IndustryData table through the xUtils DbManager. The button's label and
 * enabled state come from comparing the exam's carried time with its begin and end times, and from
 * the attempt counts. A click stores the exam in AppState.currentExam and then opens
 * ExamNotifyActivity with the exam's fields as extras. The row layout depends on the type given at
 * construction.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import app.state.AppState;
import app.util.TimeUtils;

import bravario.com.bravario.activity.ExamNotifyActivity;
import bravario.com.bravario.mode.ExamMode;
import bravario.com.bravario.mode.IndustryData;

import java.util.List;

import org.xutils.DbManager;

public class ExamAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ExamMode> exams;
    /**
     * Used only for the industry-name lookups during binding.
     */
    DbManager database;
    /**
     * Upper bound on the number of rows shown, whatever the list size.
     */
    private int maxCount;

    /**
     * 0 selects the item_exam_base layout; any other value selects item_take_exam_base.
     */
    private int examType = 0;
    public ExamAdapter() {
    }

    public ExamAdapter(DbManager database,Context context, List<ExamMode> exams, int maxCount) {
        this.context = context;
        this.exams = exams;
        this.maxCount = maxCount;
        this.database = database;
    }

    public ExamAdapter(DbManager database,Context context, List<ExamMode> exams, int maxCount,int type) {
        this.context = context;
        this.exams = exams;
        this.maxCount = maxCount;
        this.database = database;
        this.examType = type;
    }

    @Override
    public int getItemCount() {
        Log.i("CYX", "" + maxCount);
        // Shows the smaller of list size and maxCount; for example, 8 exams with a maxCount of 5
        // give 5 rows.
        return exams.size() <= maxCount ? exams.size() : maxCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Captured as final so the click listener uses this row's exam object.
        final ExamMode exam = exams.get(i);
        ((ExamViewHolder) viewHolder).title.setText(exams.get(i).examName);
        ((ExamViewHolder) viewHolder).time.setText(exams.get(i).examBeginTime + "-" + exams.get(i).examEndTime);
        ((ExamViewHolder) viewHolder).attempts.setText("参加考试次数(" + exams.get(i).examJoinNum + "/" + exams.get(i).examCommitNum + ")");
        ((ExamViewHolder) viewHolder).score.setText("" + exams.get(i).examNeedScore);
        // The industry row is hidden when the codes are empty or equal the literal "00000000".
        // Otherwise the codes are split on semicolons and each of the first three is looked up.
        if (!TextUtils.isEmpty(exams.get(i).getIndustryCodes()) && !exams.get(i).getIndustryCodes().equals("00000000")) {
            String[] industryCodes = exams.get(i).getIndustryCodes().split(";");
            ((ExamViewHolder) viewHolder).industryLayout.setVisibility(View.VISIBLE);
            // Any exception from the queries is caught and ignored, so binding still goes on to
            // the diploma icon and the start button.
            try {
                if (industryCodes.length > 0) {

                    IndustryData industryData = database.selector(IndustryData.class).
                            where("industryCode", "=", industryCodes[0]).findFirst();
                    // A code that is not in the table hides its slot, and binding continues.
                    if (industryData == null) {
                        ((ExamViewHolder) viewHolder).industry1.setVisibility(View.GONE);
                    } else {
                        ((ExamViewHolder) viewHolder).industry1.setText(industryData.getIndustryName());
                        ((ExamViewHolder) viewHolder).industry1.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ExamViewHolder) viewHolder).industry1.setVisibility(View.GONE);
                }
                // findFirst returns null when no IndustryData row has this code, and that case
                // hides the second slot.
                if (industryCodes.length > 1) {

                    IndustryData industryData = database.selector(IndustryData.class).
                            where("industryCode", "=", industryCodes[1]).findFirst();
                    if (industryData == null) {
                        ((ExamViewHolder) viewHolder).industry2.setVisibility(View.GONE);
                    } else {
                        ((ExamViewHolder) viewHolder).industry2.setText(industryData.getIndustryName());
                        ((ExamViewHolder) viewHolder).industry2.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ExamViewHolder) viewHolder).industry2.setVisibility(View.GONE);
                }
                // A list with fewer than three codes hides the third slot, so a recycled row shows
                // no leftover name.
                if (industryCodes.length > 2) {

                    IndustryData industryData = database.selector(IndustryData.class).
                            where("industryCode", "=", industryCodes[2]).findFirst();
                    if (industryData == null) {
                        ((ExamViewHolder) viewHolder).industry3.setVisibility(View.GONE);
                    } else {
                        ((ExamViewHolder) viewHolder).industry3.setText(industryData.getIndustryName());
                        ((ExamViewHolder) viewHolder).industry3.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ExamViewHolder) viewHolder).industry3.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        } else {
            ((ExamViewHolder) viewHolder).industryLayout.setVisibility(View.GONE);
        }
        // The diploma icon shows only when examDiplomaId is non-empty.
        if (TextUtils.isEmpty(exams.get(i).examDiplomaId)) {
            ((ExamViewHolder) viewHolder).diplomaImage.setVisibility(View.GONE);
        } else {
            ((ExamViewHolder) viewHolder).diplomaImage.setVisibility(View.VISIBLE);
        }
        // The current time is taken from sysTime on the exam record rather than from the device
        // clock.
        long nowMill = exams.get(i).sysTime;
        // The comparisons are strict, so a time equal to the begin time counts as not started and
        // one equal to the end time counts as ended. Inside the window, 0 joins gives an enabled
        // first attempt. Joins of 1 with an examCommitNum of 3 allow a retry, while 3 of 3
        // disables the button.
        if (nowMill > TimeUtils.parseDateMinuteToMillis(exams.get(i)
                .examBeginTime, 1)) {
            // 考试开始

            if (nowMill < TimeUtils.parseDateMinuteToMillis(exams.get(i)
                    .examEndTime, 1)) {
                // 考试未结束
                if (exams.get(i).examJoinNum == 0) {
                    // 第一次考试
                    ((ExamViewHolder) viewHolder).startButton.setEnabled(true);
                    ((ExamViewHolder) viewHolder).startButton.setText("开始考试");
                } else {
                    // 不是第一次考试
                    if (exams.get(i).examJoinNum < exams.get(i).examCommitNum) {
                        // 有考试次数

                        ((ExamViewHolder) viewHolder).startButton.setEnabled(true);
                        ((ExamViewHolder) viewHolder).startButton.setText("再考一次");
                    } else {
                        // 没有考试次数
                        ((ExamViewHolder) viewHolder).startButton.setEnabled(false);
                        ((ExamViewHolder) viewHolder).startButton.setText("没有次数");
                    }
                }
            } else {
                // 考试结束
                ((ExamViewHolder) viewHolder).startButton.setEnabled(false);
                ((ExamViewHolder) viewHolder).startButton.setText("考试结束");
            }

        } else {
            // 即将开始
            ((ExamViewHolder) viewHolder).startButton.setEnabled(false);
            ((ExamViewHolder) viewHolder).startButton.setText("即将开始");

        }

        // Guest mode disables the button after the time checks, overriding any enabled state set
        // above.
        if (AppState.guestMode) {

            ((ExamViewHolder) viewHolder).startButton.setEnabled(false);
        }

        ((ExamViewHolder) viewHolder).startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Numeric fields are turned into strings with + "", so the receiving activity
                // reads them as String extras. examResultScore is passed with its own type.
                Intent intent = new Intent(context, ExamNotifyActivity.class);
                intent.putExtra("examJoinNum", exam.examJoinNum + "");
                intent.putExtra("examCommitNum", exam.examCommitNum + "");
                intent.putExtra("examName", exam.examName);
                intent.putExtra("examScore", exam.examScore + "");
                intent.putExtra("examResultScore", exam.examResultScore);
                intent.putExtra("examPassScore", exam.examPassScore + "");
                intent.putExtra("examTime", exam.examTime + "");
                intent.putExtra("examPaperId", exam.examPaperId + "");
                intent.putExtra("id", exam.id + "");
                intent.putExtra("RandomType", exam.examPaperType + "");
                // "From" is always "1" for launches from this list.
                intent.putExtra("From", "1");
                // Set before startActivity so the shared state already holds this exam when the
                // next screen starts.
                AppState.currentExam = exam;
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (examType == 0){
            return new ExamViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exam_base, null));
        }else {
            return new ExamViewHolder(LayoutInflater.from(context).inflate(R.layout.item_take_exam_base, null));
        }
    }

    private class ExamViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView time;
        private TextView attempts;
        private TextView score;
        private ImageView diplomaImage;
        private Button startButton;
        private LinearLayout pointLayout;
        private LinearLayout industryLayout;
        private TextView industry1, industry2, industry3;

        public ExamViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.exam_item_title);
            time = (TextView) view.findViewById(R.id.exam_item_time);
            attempts = (TextView) view.findViewById(R.id.exam_item_times);
            score = (TextView) view.findViewById(R.id.exam_item_point);
            diplomaImage = (ImageView) view.findViewById(R.id.exam_diploma);
            startButton = (Button) view.findViewById(R.id.exam_item_button);
            pointLayout = (LinearLayout) view.findViewById(R.id.exam_item_pointlayout);
            industryLayout = view.findViewById(R.id.industry);
            industry1 = view.findViewById(R.id.industry1);
            industry2 = view.findViewById(R.id.industry2);
            industry3 = view.findViewById(R.id.industry3);
        }
    }

    /**
     * Only stores the new cap; no change notification is made here.
     */
    public void setMaxCount(int num) {
        this.maxCount = num;
    }
}
