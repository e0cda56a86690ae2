/*
 * Lists saved practice records grouped into runs of equal date strings, with a date header above
 * the first row of each run and a divider after the last. Tapping a row fetches that practice's
 * paper over HTTP and parses the question objects from the third line of the reply. It then stores
 * the questions, their joined ids, a request list built from all practices and the tapped
 * practice's course into shared AppState fields, and starts ExamMainActivity. That activity reads
 * its data from AppState rather than from the intent.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.ExamMainActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.PracticeDBMode;
import bravario.com.bravario.mode.ExamInfoMode;
import bravario.com.bravario.mode.KeJianListRequestMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This is a raw adapter, so onBindViewHolder casts each holder to PracticeViewHolder.
 */
public class PracticeAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<PracticeDBMode> practices;

    public PracticeAdapter(Context context,List<PracticeDBMode> data){
        this.context = context;
        // The list is kept by reference and not null-checked, and getItemCount needs it to be
        // non-null.
        practices = data;
    }
    @Override
    public int getItemCount() {
        return practices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PracticeViewHolder viewHolder = (PracticeViewHolder) holder;
        final PracticeDBMode mode = practices.get(position);
        // A header shows on the first row and wherever the date differs from the row above. For
        // dates [A, A, B], rows 0 and 2 get headers. The header reads "今天" when the date equals
        // today's server date formatted the same way.
        if(position == 0){
            viewHolder.dateLayout.setVisibility(View.VISIBLE);
            viewHolder.dateView.setText(mode.time.equals(TimeUtils.formatDate(TimeUtils.getServerTimeMillis())) ? "今天" : mode.time);
        }else if(!mode.time.equals(practices.get(position - 1).time)){
            viewHolder.dateLayout.setVisibility(View.VISIBLE);
            viewHolder.dateView.setText(mode.time.equals(TimeUtils.formatDate(TimeUtils.getServerTimeMillis())) ?"今天" : mode.time);
        }else {
            viewHolder.dateLayout.setVisibility(View.GONE);
        }
        // The next row's date is read only when a next row exists.
        if(position != practices.size() - 1){
            Log.i("DEV","-----" + mode.time + "------" + practices.get(position + 1).time);
        }
        // The last row and rows followed by the same date show the line and hide the divider,
        // while rows ending a date run show the divider. For [A, A, B], row 0 and row 2 show the
        // line and row 1 shows the divider.
        if(position == practices.size() - 1){
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }else if(mode.time.equals(practices.get(position + 1).time)){
            Log.i("DEV","position" + position);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.lineView.setVisibility(View.GONE);
        }

        viewHolder.courseView.setText("所属课程——" + mode.curseName);
        viewHolder.titleView.setText(mode.practiceName);
        // A type of "1", after trimming, marks a random practice, and type must not be null here.
        if(mode.type.trim().equals("1")){
            viewHolder.randomView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.randomView.setVisibility(View.GONE);
        }
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Random practices pick a series from 0 to 49, and others use series 0. The series
                // is kept in AppState.position and sent as the series parameter.
                if(practices.get(position).type.trim().equals("1")){
                    AppState.position = new Random().nextInt(50);
                }else {
                    AppState.position = 0;
                }

                Log.i("DEV","http://mobile.studyhub.example/ess/service/getpaper?paperId=" + practices.get(position).id + "&series=" + AppState.position);
                VolleyService.addToQueue(context, new CharsetStringRequeset("http://mobile.studyhub.example/ess/service/getpaper?paperId=" + practices.get(position).id + "&series=" + AppState.position, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("DEV",response);
                        // The reply is split into lines, and a reply with fewer than three lines
                        // throws here and falls to the catch below, which shows the same toast.
                        String[] data = response.split("\n");

                        try{
                            // A third line of three characters or fewer is treated as having no
                            // questions.
                            if(data[2].length() > 3){
                                String str = data[2];
                                // The first character and the last two are dropped, and each "},{"
                                // becomes "},,,{" so that splitting on ",,," yields one JSON
                                // object per element. For example, "[{x},{y}]!" becomes "{x},{y}",
                                // then "{x},,,{y}", which splits into "{x}" and "{y}".
                                str = str.substring(1,str.length() - 2).replace("},{","},,,{");
                                String[] array = str.split(",,,");
                                List<ExamInfoMode> temporaryList = new ArrayList<>();
                                for(int i = 0; i < array.length; i++){
                                    Log.i("DEV",array[i] );
                                    Gson gson=new Gson();
                                    ExamInfoMode mode=gson.fromJson(array[i], ExamInfoMode.class);
                                    temporaryList.add(mode);
                                }
                                // The shared list is replaced only after every element has parsed,
                                // so a parse failure leaves the earlier list in place.
                                AppState.infoList = temporaryList;
                                AppState.keyword = "";
                                // The question ids are joined with commas: ids 5 and 8 give "5,8".
                                for (int i = 0; i < AppState.infoList.size(); i++) {
                                    if (i == 0) {
                                        AppState.keyword += AppState.infoList.get(i).questionId;
                                    } else {
                                        AppState.keyword += "," + AppState.infoList.get(i).questionId;
                                    }
                                }
                                Intent intent = new Intent(context, ExamMainActivity.class);
                                intent.putExtra("From", "0");
                                intent.putExtra("position", position);
                                // Every practice becomes a request entry, and all of the entries
                                // take the course id of the tapped practice.
                                List<KeJianListRequestMode> list1 = new ArrayList<>();
                                for (PracticeDBMode mode1 : practices) {
                                    KeJianListRequestMode mode2 = new KeJianListRequestMode();
                                    mode2.id = mode1.id;
                                    mode2.type = mode1.type;
                                    mode2.title = mode1.practiceName;
                                    mode2.curseId = practices.get(position).curseId;
                                    list1.add(mode2);
                                }
                                AppState.courseRequests = list1;
                                AppState.currentUrl = practices.get(position).curseName;
                                // An exception thrown here is ignored, so the activity still
                                // starts.
                                try{
                                    AppState.pageIndex = practices.get(position).curseId;
                                }catch (Exception e){

                                }
                                context.startActivity(intent);
                            }else {
                                Toast.makeText(context,"练习异常",Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(context, "练习异常", Toast.LENGTH_SHORT).show();
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        // 使用统一的错误处理工具类显示网络错误信息
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                    }
                }));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PracticeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_practice,null));
    }

    /**
     * All child views are looked up once, when the holder is built.
     */
    private class PracticeViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView courseView;
        private TextView randomView;
        private TextView dateView;
        private RelativeLayout dateLayout;
        private RelativeLayout itemLayout;
        private View divider;
        private View lineView;
        public PracticeViewHolder(View convertView){
            super(convertView);
            divider = convertView.findViewById(R.id.mypractice_fengeLayout);
            titleView = (TextView)convertView.findViewById(R.id.mypractice_title_tv);
            courseView = (TextView)convertView.findViewById(R.id.mypractice_curse_tv);
            randomView = (TextView)convertView.findViewById(R.id.mypractice_random_tv);
            dateView = (TextView)convertView.findViewById(R.id.mypractice_date_tv);
            dateLayout = (RelativeLayout)convertView.findViewById(R.id.mypractice_date_layout);
            itemLayout = (RelativeLayout)convertView.findViewById(R.id.mypractice_item_layout);
            lineView = convertView.findViewById(R.id.mypractice_line);
        }
    }
}
