/*
 * Lists practice papers and, when one is tapped, fetches its questions from the exam service and
 * opens ExamMainActivity on them. The tap handler stores a question series in the shared
 * AppState.position and builds the paper request from the tapped entry of AppState.courseRequests.
 * On success it stores the parsed questions in AppState.infoList and a comma-joined id string in
 * AppState.keyword. These AppState fields are set before startActivity, so the next screen can
 * read them.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.mivetia.R;

import app.adapter.PracticeListAdapter;
import app.state.AppState;
import app.util.NetworkErrorHandler;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.ExamInfoMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DoPracticeActivity extends TitleBarActivity {

    private ListView listView;


    @Override
    protected void installApk() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_practice_list);
        setTitle("做练习");
        setReturnImage(R.drawable.ic_back);

        initPracticeList();
    }

    /**
     * 随即生成用户的练习题
     */
    private void assignRandomSeries(){
        Random random = new Random();
        // nextInt(50) yields 0 to 49, so a random paper draws one of 50 series.
        AppState.position =  random.nextInt(50);
    }

    /**
     * 获取练习卷小题信息
     */
    private void initPracticeList(){
        listView = (ListView)findViewById(R.id.practice_list_listview);
        PracticeListAdapter practiceListAdapter = new PracticeListAdapter(DoPracticeActivity.this);
        listView.setAdapter(practiceListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // The loading view shown here is removed in both the response listener and the
                // error listener.
                showLoading();
                // Relies on row i of the list addressing entry i of AppState.courseRequests; type
                // "1" gets a random series, and any other type gets series 0.
                if (AppState.courseRequests.get(i).type.trim().equals("1")){
                    assignRandomSeries();
                }else {
                    AppState.position = 0;
                }
                Log.i("CYX","http://mobile.exam-service.example/ess/service/getpaper?paperId=" + AppState.courseRequests.get(i).id + "&series=" +
                        AppState.position);

                CharsetStringRequeset stringRequest = new CharsetStringRequeset("http://mobile.exam-service.example/ess/service/getpaper?paperId=" + AppState.courseRequests.get(i).id + "&series=" +
                        AppState.position,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Log.i("CYX",result);
                        removeLoadingView();
                        // The response is handled as lines of text and only the third line carries
                        // the questions. If the third line is missing or 3 characters or shorter,
                        // the handler ends with no navigation and no message.
                        String[] str = result.split("\n");
                        if (str.length > 2 && str[2].length()>3){
                            String proString = str[2];
                            // Drops the first character and the last two; a third line of length
                            // 20 keeps indices 1 to 17.
                            proString = proString.substring(1,proString.length()-2);
                            // Inserting a ",,," marker at each "},{" and splitting on it cuts
                            // between adjacent objects, e.g. {a},{b} becomes "{a}" and "{b}".
                            String[] subString = proString.replace("},{","},,,{").split(",,,");

                            List<ExamInfoMode> infoMode = new ArrayList<>();
                            for (int j = 0;j<subString.length;j++){
                                Log.i("CYX",subString[j]);
                                Gson gson = new Gson();
                                ExamInfoMode mode = gson.fromJson(subString[j],ExamInfoMode.class);
                                infoMode.add(mode);
                            }
                            AppState.infoList = infoMode;
                            AppState.keyword = "";
                            // Joins question ids with commas, e.g. ids 4, 9 and 12 give "4,9,12".
                            for (int k = 0;k<AppState.infoList.size();k++){
                                if (k == 0){
                                    AppState.keyword = AppState.keyword + AppState.infoList.get(k).questionId;
                                }else {
                                    AppState.keyword = AppState.keyword + "," +AppState.infoList.get(k).questionId;
                                }
                            }


                            Intent intent = new Intent(DoPracticeActivity.this, ExamMainActivity.class);
                            // Marks this launch with From "0" and passes the tapped row as
                            // "position". The result screen's retry path instead passes From "1"
                            // to ExamNotifyActivity.
                            intent.putExtra("From","0");
                            intent.putExtra("position",i);
                            startActivity(intent);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        removeLoadingView();
                        // The toast uses the application context rather than this activity.
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(),volleyError);
                    }
                });

                VolleyService.addToQueue(DoPracticeActivity.this,stringRequest);
            }
        });
    }



}
