/*
 * Shows the exams the user has taken: it merges the server's current and past exam lists and keeps
 * only the exams that also have a local ExamDBMode record. Every onResume starts a chain of
 * requests: industry codes, then current exams (yearType=1), then past exams (yearType=0). Each
 * reply posts a message to the handler, which starts the next step. The filter step matches the
 * merged list against the database and collects industry codes, which are resolved to names and
 * stored before the list is shown. The handler, examList and the industryCodes field carry state
 * between steps, and a failure at any step skips ahead instead of stopping the chain.
 */
package bravario.com.bravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.mivetia.R;

import app.adapter.ExamAdapter;
import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.ExamDBMode;
import bravario.com.bravario.fragment.BaseContentFragment;
import bravario.com.bravario.mode.ExamMode;
import bravario.com.bravario.mode.IndustryData;
import bravario.com.bravario.mode.IndustryMode;
import bravario.com.bravario.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 已经参加的考试界面
 */
public class TakeExamFragment extends BaseContentFragment {
    private RecyclerView examRecyclerView;
    /**
     * Current and past exams from the server, merged newest first by examBeginTime. Both fetch
     * methods add to it, and only fetchCurrentExams resets it.
     */
    private List<ExamMode> examList;
    private ExamAdapter examAdapter;
    private TextView emptyTextView;
    private String domainCode;
    /**
     * Opened in onCreateView; used by the filter step, the adapter and fetchIndustryNames.
     */
    DbManager dbManager;
    /**
     * The part of examList that has a local record; this is what the list displays.
     */
    private List<ExamMode> examModes = new ArrayList<>();
    /**
     * Messages drive the load sequence: 0 after current exams arrive, 1 after past exams arrive or
     * after either exam fetch fails, and 3 once industry names succeed or fail.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    fetchPastExams();
                    break;
                case 1:
                    // A failed query is swallowed, which leaves examDbList at its previous value,
                    // or null on the first load.
                    try {
                        examDbList = dbManager.selector(ExamDBMode.class)
                                .orderBy("upDataTime").findAll();
                    } catch (Exception e) {

                    }
                    // Rebuilt on every pass, so a resume does not duplicate entries.
                    examModes = new ArrayList<>();
                    String industryCodes = "";
                    if (examDbList == null) {
                        showExamList();
                    } else {
                        // Records come ordered by upDataTime and each match is inserted at index
                        // 0, so the display reverses the database order. An exam matching several
                        // records appears once per record.
                        for (ExamDBMode examDBMode : examDbList) {
                            for (ExamMode examMode : examList) {
                                if (examDBMode.id == examMode.id) {
                                    examModes.add(0, examMode);
                                    // Codes are joined into one semicolon-separated string for
                                    // fetchIndustryNames. The "00000000" value and any code string
                                    // already contained are skipped; for example, "110,120" is
                                    // added as "110;120;".
                                    if (!industryCodes.contains(examMode.getIndustryCodes()) && !examMode.getIndustryCodes().equals("00000000")) {
                                        industryCodes = industryCodes + (examMode.getIndustryCodes()).replaceAll(",", ";") + ";";
                                    }
                                }
                            }
                        }
                    }
                    // With no codes to resolve, the list is shown at once instead of after message
                    // 3.
                    if (!TextUtils.isEmpty(industryCodes)) {
                        fetchIndustryNames(industryCodes);
                    } else {
                        showExamList();
                    }
                    break;
                case 3:
                    showExamList();
                    break;
            }
        }
    };
    private List<ExamDBMode> examDbList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_take_exam);
        dbManager = x.getDb(((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
        getTitleBar().setTitle("参加过的考试");
        return rootView;
    }

    @Override
    public void onResume() {
        loadExams();
        super.onResume();
    }

    private void loadExams() {
        fetchIndustryCodes(getActivity());
    }

    //展示考试列表
    private void showExamList() {
        examRecyclerView = (RecyclerView) findView(R.id.take_exam_listview);
        emptyTextView = (TextView) findView(R.id.take_exam_no_tv);
        Log.i("CYX", "11111111mList" + (examList == null ? "aaaa" : examList.size()));
        // An empty filtered list only shows the empty-state text and leaves any earlier adapter in
        // place.
        if (examModes == null || examModes.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            // A late reply may arrive after the fragment has left its activity, when resources
            // cannot be read.
            if (getActivity() == null) return;
            int space = getActivity().getResources().getDimensionPixelSize(R.dimen.message_space);
            // This method runs on every resume, so the spacing decoration is added only once;
            // adding it again would stack the gaps.
            if (examRecyclerView.getItemDecorationCount() == 0) {
                examRecyclerView.addItemDecoration(new SpaceItemDecoration(space));
            }
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(OrientationHelper.VERTICAL);
            examRecyclerView.setLayoutManager(manager);
            // A fresh layout manager and adapter over the current examModes are attached on each
            // show.
            examAdapter = new ExamAdapter(dbManager, getActivity(), examModes, examModes.size() + 5, 1);
            examRecyclerView.setAdapter(examAdapter);
        }
    }

    //获取考试列表
    private void fetchCurrentExams() {
        // The merged list starts empty here. fetchPastExams adds to it without clearing, so one
        // load holds both years.
        examList = new ArrayList<>();
        // Read again here because both the URL and getParams use the field.
        domainCode = AppState.params.get("domainCode");
        String url = "http://mobile.lawstudy.example/ess/service/myexam/myExamAo!doGetPcExamList.do?domainCode="
                + domainCode + "&rank=" + AppState.params.get("rankId")
                + "&yearType=1&userAccount=" + MyApplication.getUserInfo().userid + "&industryCodes=" + industryCodes
                + "&politicsCode=" + AppState.params.get("politicsCode") + "&languageType=1";
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("CYX", response);
                response = response.trim();
                // The reply is handled as a JSON array of flat objects: the outer brackets are cut
                // off and the text is split at each "},{", so "[{a},{b}]" becomes "{a}" and "{b}",
                // and each part is parsed alone. A reply of two characters or fewer, such as "[]",
                // adds nothing.
                if (response.length() > 2) {
                    String json = response.substring(1, response.length() - 1);
                    Log.i("CYX", "json:" + json);
                    json = json.replace("},{", "},,,{");
                    String[] str = json.split(",,,");
                    for (int i = 0; i < str.length; i++) {
                        Log.i("CYX", str[i]);
                        Gson gson = new Gson();
                        ExamMode examMode = gson.fromJson(str[i], ExamMode.class);
                        // Insertion keeps examList in descending order of examBeginTime. A time
                        // not earlier than the head goes first; otherwise it goes before the first
                        // older entry, or last if there is none. With [30, 20], 25 lands at index
                        // 1 giving [30, 25, 20], and 10 falls through to the end.
                        if (examList.size() == 0) {
                            Log.i("CYX", "添加第一条数据");
                            examList.add(0, examMode);
                        } else {
                            if (TimeUtils.parseDateMinuteToMillis(examMode.examBeginTime, 1) < TimeUtils.parseDateMinuteToMillis(examList.get(0).examBeginTime, 1)) {
                                int len = examList.size();
                                for (int j = 0; j < len; j++) {
                                    if (TimeUtils.parseDateMinuteToMillis(examMode.examBeginTime, 1) > TimeUtils.parseDateMinuteToMillis(examList.get(j).examBeginTime, 1)) {
                                        examList.add(j, examMode);
                                        break;
                                    } else if (j + 1 == len) {
                                        examList.add(j + 1, examMode);
                                    }
                                }
                            } else {
                                examList.add(0, examMode);
                            }
                        }
                    }
                }
                // Past exams are fetched only after this request succeeds; on an error, the chain
                // jumps straight to the filter step with message 1.
                handler.sendEmptyMessage(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("domainCode", domainCode);
                params.put("rank", AppState.params.get("rankId"));
                params.put("userAccount", MyApplication.getUserInfo().userid);
                params.put("yearType", "1");
                return params;
            }
        };
        VolleyService.addToQueue(getActivity(), request);
    }

    /**
     * 获取过往考试列表
     */
    private void fetchPastExams() {
        // Reuses domainCode and industryCodes from the earlier steps and parses the reply the same
        // way as fetchCurrentExams. It adds into the same examList, so both years end up in one
        // sorted list.
        String url = "http://mobile.lawstudy.example/ess/service/myexam/myExamAo!doGetPcExamList.do?domainCode=" + domainCode + "&rank=" + AppState.params.get("rankId")
                + "&yearType=0&userAccount=" + MyApplication.getUserInfo().userid + "&industryCodes=" + industryCodes
                + "&politicsCode=" + AppState.params.get("politicsCode") + "&languageType=1";
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("CYX", response);
                response = response.trim();
                if (response.length() > 2) {
                    String json = response.substring(1, response.length() - 1);
                    Log.i("CYX", "json:" + json);
                    json = json.replace("},{", "},,,{");
                    String[] str = json.split(",,,");
                    for (int i = 0; i < str.length; i++) {
                        Log.i("CYX", str[i]);

                        ExamMode mode = new Gson().fromJson(str[i], ExamMode.class);
                        if (examList.size() == 0) {
                            Log.i("CYX", "添加第一条数据");
                            examList.add(0, mode);
                        } else {
                            if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) < TimeUtils.parseDateMinuteToMillis(examList.get(0).examBeginTime, 1)) {
                                int len = examList.size();
                                for (int j = 0; j < len; j++) {
                                    if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) > TimeUtils.parseDateMinuteToMillis(examList.get(j).examBeginTime, 1)) {
                                        examList.add(j, mode);
                                        break;
                                    } else if (j + 1 == len) {
                                        examList.add(j + 1, mode);
                                    }
                                }
                            } else {
                                examList.add(0, mode);
                            }
                        }
                    }
                }
                // Success and failure both move on to the filter step.
                handler.sendEmptyMessage(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("domainCode", domainCode);
                params.put("rank", AppState.params.get("rankId"));
                params.put("userAccount", MyApplication.getUserInfo().userid);
                params.put("yearType", "0");
                return params;
            }
        };
        VolleyService.addToQueue(getActivity(), request);
    }

    /**
     * Sent with both exam requests. It starts as "00000000" and keeps its last value when the code
     * request fails or its reply is rejected.
     */
    private String industryCodes = "00000000";

    public void fetchIndustryCodes(final Context context) {
        domainCode = AppState.params.get("domainCode");
        String url = "http://mobile.lawstudy.example/bss/service/getIndustryCodes?domainCode=" + domainCode;
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String result = response.trim();
                // A reply that is empty, contains "-1" or is no longer than two characters keeps
                // the previous codes. Otherwise the text after the first line break is used; with
                // no line break, indexOf returns -1 and the whole reply is kept.
                if (!TextUtils.isEmpty(result) && !result.contains("-1") && result.length() > 2) {
                    result = result.substring(result.indexOf("\n") + 1);
                    industryCodes = result;

                }
                // The exam fetch runs whether or not new codes were obtained.
                fetchCurrentExams();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the error toast, the chain still continues with the existing codes.
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                fetchCurrentExams();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        VolleyService.addToQueue(context, request);
    }

    /**
     * @method 获取行业名称列表
     * @param s 行业代码，以分号“;”隔开
     */
    public void fetchIndustryNames(final String s) {
        // s comes from the filter step in semicolon form, for example "110;120;", including the
        // trailing semicolon.
        String url = "http://apps.lawstudy.example/appbss/service/industryService!getIndustryName.do?industryCodes=" + s;
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                IndustryMode mode = gson.fromJson(response, IndustryMode.class);
                final List<IndustryData> result = mode.getData();
                try {
                    // The stored IndustryData table is replaced by this reply. Errors while
                    // writing are swallowed, and message 3 is still sent so the list appears.
                    dbManager.delete(IndustryData.class);
                    for (IndustryData data : result) {
                        dbManager.save(data);
                    }
                } catch (Exception e) {
                }
                handler.sendEmptyMessage(3);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(3);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        VolleyService.addToQueue(getActivity(), request);
    }
}
