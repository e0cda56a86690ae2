/*
 * Shows the user's monthly attendance records for one year, with arrows to step through the years
 * the server reports. onCreate starts at the current calendar year and requests the year list.
 * onResume separately requests records for the selected year, so the first records request does
 * not wait for the years. Each records response goes through the main-thread handler: message 0
 * fills the list and message 1 shows the empty view. The course ids sent with each request are the
 * ones LearnCurseListActivity last saved in preferences.
 */
package bravario.com.bravario.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.GetMonthlyRecordsMode;
import bravario.com.bravario.mode.GetPracticeYearsMode;
import bravario.com.bravario.mode.StudyMode;
import bravario.com.bravario.utils.ApiStringRequest;
import com.mivetia.tools.VolleyErrorUtils;
import app.util.PrefUtil2;
import com.mivetia.tools.HttpTools;

import app.base.core.adapter.AttendanceAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 学法考勤页面
 */
public class MonthlyAttendanceActivity extends TitleBarActivity implements View.OnClickListener {

    /*月学法考勤列表*/
    private XRecyclerView recordRecyclerView;
    /**
     * Records of the shown year, replaced on each successful response.
     */
    private List<GetMonthlyRecordsMode.DataDTO> recordList;
    private AttendanceAdapter recordAdapter;
    /**
     * Sent as practiceYears; once the year list has loaded, it always equals
     * yearList.get(yearIndex).
     */
    private int practiceYear;
    private AppCompatTextView yearText;
    private AppCompatImageView leftArrow, rightArrow;
    private List<Integer> yearList;
    private final static String DEFAULT_TYPE_CODE = "13";
    /**
     * Position of practiceYear in yearList; it stays 0 until the year list arrives.
     */
    private int yearIndex = 0;
    private TextView emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_monthly_attendance);
        // The current calendar year is the starting choice until the year list says otherwise.
        practiceYear = Calendar.getInstance().get(Calendar.YEAR);
        String mCurseName = "学法考勤";
        setTitleText(mCurseName);
        setLeftIcon(R.drawable.ic_back);
        initViews();
        loadYears();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshRecords();
    }

    @Override
    protected void loadData() {
        loadRecords("");
    }

    public void initViews() {
        MyApplication application = (MyApplication) getApplicationContext();
        emptyView = (TextView) findView(R.id.nodata_tv);
        yearText = (AppCompatTextView) findView(R.id.monthly_attendance_lsit_year);
        recordRecyclerView = (XRecyclerView) findView(R.id.monthly_attendance_lsit_monthly);
        leftArrow = (AppCompatImageView) findView(R.id.monthly_attendance_lsit_year_left);
        rightArrow = (AppCompatImageView) findView(R.id.monthly_attendance_lsit_year_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monthly_attendance_lsit_year_left:
                // Nothing happens at the first year; this guard also covers a year list that has
                // not loaded, because yearIndex is then 0.
                if (yearIndex == 0) {
                    return;
                }
                if (yearIndex > 0) {
                    // Steps one entry back. With three years at index 2, the label and records
                    // switch to the year at index 1.
                    practiceYear = yearList.get(yearIndex - 1);
                    yearText.setText(yearList.get(yearIndex - 1) + "年");
                    yearIndex--;
                    loadRecords("");
                }
                String message = yearIndex + "__________左";
                break;
            case R.id.monthly_attendance_lsit_year_right:
                // A missing year list or the last entry blocks the step forward.
                if (yearList == null || yearIndex == yearList.size() - 1) {
                    return;
                }
                if (yearIndex < yearList.size() - 1) {
                    practiceYear = yearList.get(yearIndex + 1);
                    yearText.setText(yearList.get(yearIndex + 1) + "年");
                    yearIndex++;
                    loadRecords("");
                }
                String message2 = yearIndex + "__________右";
                break;

        }
    }

    private void loadYears() {
        String url = "http://mobile.learning.example/sss/service/courseService!getPracticeYears.do?";
        HttpTools.requestByGet(this, new ApiStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String years = "月学法考勤年" + s;
                GetPracticeYearsMode mode = new Gson().fromJson(s, GetPracticeYearsMode.class);
                // The code is compared as a string here.
                if (mode.getCode().equals("200")) {
                    yearList = mode.getData();
                    boolean found = false;
                    // The loop has no break, so if the current year appears more than once, the
                    // last match sets yearIndex.
                    for (int i = 0; i < yearList.size(); i++) {
                        if (yearList.get(i) == practiceYear) {
                            found = true;
                            // When the current year is found, only the label and index change,
                            // because its records were already requested from onResume.
                            yearIndex = i;
                            yearText.setText(yearList.get(i).toString() + "年");
                            String yearIndexText = yearIndex + "__________默认";
                        }
                    }
                    // If the current year is missing, the last entry is selected and its records
                    // are loaded.
                    if (!found && !yearList.isEmpty()) {
                        yearIndex = yearList.size() - 1;
                        practiceYear = yearList.get(yearIndex);
                        yearText.setText(practiceYear + "年");
                        hideLoading();
                        loadRecords("");
                    }

                }

            }
        }, MonthlyAttendanceActivity.this::onYearsError));
        // Set up right after the request is sent, not in its callback; pull-to-refresh reloads the
        // selected year through loadData, and load-more does nothing.
        recordRecyclerView.hideFootViewLoadingMore();
        recordRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void loadRecords(String searchType) {
        // The loading indicator is hidden again by the handler for either outcome.
        showLoading();
        HttpTools.requestByGet(this, new ApiStringRequest("http://mobile.learning.example/sss/service/courseService!getMonthlyRecords.do" + "?userAccount=" + MyApplication.getInstance().userid + "" +
                "&courseId=" + PrefUtil2.getString("courseIdList").replaceAll("(?:\\[|null|\\]| +)", "").trim() + "&practiceYears=" + practiceYear, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                GetMonthlyRecordsMode mode = new Gson().fromJson(s, GetMonthlyRecordsMode.class);
                // Unlike the year response, this code is compared as a number.
                if (mode.getCode() == 200) {
                    if (mode.getData().size() == 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        // The raw response text is passed on and parsed again in the handler.
                        msg.obj = s;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Non-200 codes and empty data both lead to the empty view.
                    handler.sendEmptyMessage(1);
                }

            }
        }, MonthlyAttendanceActivity.this::onRecordsError));
    }

    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    hideLoading();
                    emptyView.setVisibility(View.GONE);
                    recordRecyclerView.setVisibility(View.VISIBLE);
                    String result = (String) msg.obj;
                    Gson gson = new Gson();
                    GetMonthlyRecordsMode mode = gson.fromJson(result, GetMonthlyRecordsMode.class);
                    recordList = mode.getData();
                    // The adapter and layout manager are created once; later responses only swap
                    // the data.
                    if (recordAdapter == null) {
                        recordAdapter = new AttendanceAdapter(MonthlyAttendanceActivity.this, recordList);
                        recordRecyclerView.setLayoutManager(new
                                LinearLayoutManager(MonthlyAttendanceActivity.this));
                        recordRecyclerView.setAdapter(recordAdapter);
                    } else {
                        recordAdapter.updateData(recordList);
                    }
                    if (recordRecyclerView != null) {
                        // Ends any pull-to-refresh in progress.
                        recordRecyclerView.refreshComplete();
                    }
                    break;
                }
                case 1: {
                    hideLoading();
                    emptyView.setVisibility(View.VISIBLE);
                    recordRecyclerView.setVisibility(View.GONE);
                    if (recordRecyclerView != null) {
                        recordRecyclerView.refreshComplete();
                    }
                }
                break;
            }
        }
    };


    private void refreshRecords() {
        loadRecords("");
    }

    private void onYearsError(VolleyError volleyError) {
        VolleyErrorUtils.showToast(this, volleyError);
        // After a failure yearList stays null, so both arrows do nothing.
        hideLoading();
    }

    private void onRecordsError(VolleyError volleyError) {
        VolleyErrorUtils.showToast(this, volleyError);
        // After the error toast, message 1 hides the loading indicator and shows the empty view.
        handler.sendEmptyMessage(1);
    }

    private List<StudyMode> studyList = new ArrayList<>();

    List<String> monthList = new ArrayList<String>();

}
