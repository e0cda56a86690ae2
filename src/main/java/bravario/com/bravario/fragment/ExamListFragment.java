/*
 * Shows the user's exam list with pull-to-refresh, step-wise paging and a prompt for guest users.
 * A load runs as a chain: an industry-code request, then two exam-list requests (yearType 1, then
 * 0) that merge into one list kept in descending begin-time order. The list is then regrouped by
 * exam state, an optional industry-name lookup is cached in the local database, and finally the
 * adapter is bound. The steps hand over through handler message codes, so each response posts the
 * next step to the handler. A "send_ok" broadcast shows a red dot, which the next resume hides.
 */
package bravario.com.bravario.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.mivetia.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.ExamAdapter;
import app.state.AppState;
import app.util.ThemeUtil;
import app.util.TimeUtils;
import app.util.NetworkErrorHandler;
import app.util.VolleyService;
import com.mivetia.tools.CharsetStringRequeset;

import bravario.com.bravario.activity.BaseActivity;
import bravario.com.bravario.activity.ContactUsActivity;
import bravario.com.bravario.activity.LoginActivity;
import bravario.com.bravario.activity.MyPointActivity;
import bravario.com.bravario.common.MyApplication;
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
 * 考试
 */
public class ExamListFragment extends StatusBarFragment {
    private RelativeLayout loadingLayout;
    private Button refreshButton;
    private TextView noNetworkText, noDataText, pointText;
    /**
     * Number of exams in the bound list; load-more stops once pageSize reaches it. Reset to zero
     * on refresh and on an empty result.
     */
    private int totalExams = 0;//考试总数
    private XRecyclerView examList;
    private ExamAdapter examAdapter;
    /**
     * Re-read from AppState on each load and used in both the industry-code and the exam-list
     * queries.
     */
    private String domainCode = "";
    /**
     * Rows the adapter shows: starts at 10, grows by 5 per load-more and drops to 5 on
     * pull-to-refresh.
     */
    private int pageSize = 10;
    /**
     * Set on every resume after the first and on pull-to-refresh. When set, a failed request keeps
     * an already loaded list on screen instead of the error view, and that failure clears the
     * flag.
     */
    private boolean needsReload = false;
    private View rootView;
    private View loadingView;
    /**
     * Tells the first resume, which follows onCreateView, apart from later returns to this
     * fragment.
     */
    private boolean firstResume = true;
    /**
     * Sent as industryCodes when the code request gives no usable answer; exam codes equal to this
     * value are left out of the name lookup.
     */
    private String industryCodes = "00000000";
    /**
     * Made visible by SendOkReceiver and hidden again on each resume.
     */
    private View redNotifyView;//红点

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_exam, null);
        // Must run before showLoading and showLoginPrompt, which use the views it looks up.
        initViews();
        showLoading();
        // The handle is kept for loadIndustryNames, which writes IndustryData rows, and for each
        // ExamAdapter.
        db = x.getDb(((MyApplication) (getActivity().getApplicationContext())).getDaoConfig());
        sendOkReceiver = new SendOkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("send_ok");
        // Registered against the activity; onDestroyView unregisters it, so each view creation
        // registers once.
        getActivity().registerReceiver(sendOkReceiver, filter);
        // In guest mode this posts the dialog message and hides the points display.
        showLoginPrompt();
        return rootView;
    }

    @Override
    public void onResume() {
        // The first resume comes right after view creation, so only later resumes count as
        // reloads.
        if (!firstResume) {
            needsReload = true;
        } else {
            firstResume = false;
        }

        // Starts the full load chain on every resume, so returning to this screen fetches the list
        // again.
        loadDomainCode();
        redNotifyView.setVisibility(View.GONE);
        if (getActivity() == null) return;
        ((BaseActivity) getActivity()).checkNotice();
        super.onResume();
    }

    /**
     * Regroups exams, which arrive in descending begin-time order, into running, upcoming and
     * ended blocks, using each exam's own sysTime as the clock. Upcoming exams are inserted at the
     * front of their block, which reverses them so the soonest start comes first. The other two
     * blocks keep the incoming order. Example with sysTime 7:30: input [9:00, 8:00, 7:00 running]
     * gives [7:00, 8:00, 9:00].
     */
    private void sortExams() {
        List<ExamMode> underway = new ArrayList<>();//进行中
        List<ExamMode> coming = new ArrayList<>();//即将开始
        List<ExamMode> finished = new ArrayList<>();//已结束
        List<ExamMode> temp = new ArrayList<>();//临时
        for (ExamMode examMode : exams) {
            // Both bounds are inclusive, so an exam whose begin or end equals sysTime counts as
            // running.
            if (TimeUtils.parseDateMinuteToMillis(examMode.examBeginTime, 1) <= examMode.sysTime
                    && TimeUtils.parseDateMinuteToMillis(examMode.examEndTime, 1) >= examMode.sysTime) {
                //进行中
                underway.add(examMode);
            } else if (TimeUtils.parseDateMinuteToMillis(examMode.examBeginTime, 1) > examMode.sysTime) {
                //即将开始
                coming.add(0, examMode);
            } else {
                //已结束
                finished.add(examMode);
            }
        }

        for (ExamMode examMode : underway) {
            temp.add(examMode);
        }
        for (ExamMode examMode : coming) {
            temp.add(examMode);
        }
        for (ExamMode examMode : finished) {
            temp.add(examMode);
        }

        // Replaces the field with the regrouped list; the adapter is built from it afterwards.
        exams = temp;
    }

    /**
     * Null until the first yearType=1 response arrives; showNetworkError uses null to tell "never
     * loaded" apart from "reload failed".
     */
    private List<ExamMode> exams;

    /**
     * Error path shared by every request. On a reload, the flag is cleared and the error text with
     * its retry button appears only when no list was loaded yet, so an earlier list stays visible.
     * Otherwise the error view always appears. Both branches stop the spinner and end
     * pull-to-refresh.
     */
    private void showNetworkError() {
        if (needsReload) {
            needsReload = false;
            if (exams == null) {
                refreshButton.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                noNetworkText.setVisibility(View.VISIBLE);
                // Retry hides the error, restarts the chain from the industry-code request and
                // shows a new spinner.
                refreshButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        refreshButton.setVisibility(View.GONE);
                        noNetworkText.setVisibility(View.GONE);
                        loadDomainCode();
                        showLoading();
                    }
                });
            }

            hideLoading();
            examList.refreshComplete();
        } else {
            refreshButton.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            noNetworkText.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshButton.setVisibility(View.GONE);
                    noNetworkText.setVisibility(View.GONE);
                    loadDomainCode();
                    showLoading();
                }
            });

            hideLoading();
            examList.refreshComplete();
        }
    }

    private void showLoading() {
        // A fresh loading view is inflated on each call and kept in loadingView for hideLoading to
        // remove.
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, null);
        loadingLayout.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView loading = (ImageView) loadingLayout.findViewById(R.id.loading_view_imaeview);
        int id;
        // Picks the spinner drawable that matches the dark or normal theme; Glide then loads it by
        // resource id.
        if (ThemeUtil.getTheme(getActivity()) == R.style.AppTheme_Dark) {
            // 夜间主题
            id = R.drawable.loading_yejian;
        } else
            id = R.drawable.loading_zhengchang;
        Glide.with(this).load(Integer.valueOf(id)).into(loading);
    }

    private void hideLoading() {
        // Removes only the view added by the most recent showLoading.
        loadingLayout.removeView(loadingView);
    }

    /**
     * Refreshes domainCode from shared app state, then starts the chain with the industry-code
     * request.
     */
    protected void loadDomainCode() {
        domainCode = AppState.params.get("domainCode");
        loadIndustryCodes(getActivity());
    }

    protected void initViews() {
        setStatusBarHeight(rootView.findViewById(R.id.view_hold));
        redNotifyView = rootView.findViewById(R.id.curse_notify_red);
        pointText = (TextView) rootView.findViewById(R.id.exam_point);
        noNetworkText = (TextView) rootView.findViewById(R.id.exam_nointernet_tv);
        noDataText = (TextView) rootView.findViewById(R.id.exam_nodata_tv);
        refreshButton = (Button) rootView.findViewById(R.id.exam_refresh_button);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.exam_loading_layout);
        examList = (XRecyclerView) rootView.findViewById(R.id.exam_recyclerview);
        pointImage = (ImageView) rootView.findViewById(R.id.exam_point_img);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.message_space);
        // Adds fixed spacing, taken from a dimension resource, between list rows.
        examList.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        examList.setLayoutManager(mLayoutManager);
        examList.setLoadingMoreProgressStyle(-1);
        examList.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onLoadMore() {
                // pageSize grows even when no adapter exists yet. Example with 17 exams: 10
                // becomes 15, then 20; since 20 ≥ 17, load-more is turned off.
                pageSize = pageSize + 5;
                if (examAdapter == null) return;
                examAdapter.setMaxCount(pageSize);
                examAdapter.notifyDataSetChanged();
                examList.loadMoreComplete();
                if (pageSize >= totalExams) {
                    examList.setLoadingMoreEnabled(false);
                    examList.noMoreLoading();
                }
            }

            @Override
            public void onRefresh() {
                // Refresh resets paging to 5 rows and re-enables load-more, which an earlier
                // onLoadMore may have switched off.
                totalExams = 0;
                pageSize = 5;
                examList.reset();
                examList.setLoadingMoreEnabled(true);//防止再次被disable
                // Marks the load as a reload, so a failure keeps the current list on screen.
                needsReload = true;
                loadDomainCode();
            }
        });

        pointText.setText(AppState.params.get("tpoint"));
        // Tapping the points value opens MyPointActivity.
        pointText.setOnClickListener(view -> startActivity(new Intent(getActivity(), MyPointActivity.class)));
    }

    /**
     * Built with the default constructor, so it handles messages on the looper of the thread that
     * creates the fragment. Message codes step the load: 2 fetches yearType=1 exams, 0 fetches
     * yearType=0 exams, 1 post-processes, 3 binds the list and 10000 shows the guest dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // An empty result shows the no-data text and binds an empty adapter, replacing any
                // earlier list.
                if (exams.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                    examAdapter = new ExamAdapter(db, getActivity(), exams, pageSize);
                    examList.setAdapter(examAdapter);
                    totalExams = 0;
                    examList.refreshComplete();
                    hideLoading();
                } else {
                    // Regrouping happens first, so the adapter shows running, then upcoming, then
                    // ended exams.
                    sortExams();
                    String industry = "";
                    // Builds a ";"-terminated string of distinct industry codes, skipping the
                    // default value. The duplicate check is a substring test on the text built so
                    // far. Example: codes A, B, A give "A;B;".
                    for (ExamMode examMode : exams) {
                        if ((!industry.contains(examMode.getIndustryCodes()) && (!examMode.getIndustryCodes().equals("00000000")))) {
                            industry += examMode.getIndustryCodes() + ";";
                        }
                    }

                    // With no codes to look up, the name request is skipped and message 3 binds
                    // the list directly.
                    if (!TextUtils.isEmpty(industry)) {
                        loadIndustryNames(industry);
                    } else {
                        sendEmptyMessage(3);
                    }
                }
            } else if (msg.what == 3) {
                // Last step of a successful load: hides both status texts, binds a new adapter
                // over exams with the current pageSize, records the total for load-more, and ends
                // refresh and the spinner.
                noDataText.setVisibility(View.GONE);
                noNetworkText.setVisibility(View.GONE);
                examAdapter = new ExamAdapter(db, getActivity(), exams, pageSize);
                examList.setAdapter(examAdapter);
                totalExams = exams.size();
                examList.refreshComplete();
                hideLoading();
            } else if (msg.what == 2) {
                // First exam request (yearType=1); its response starts a new exams list.
                String url = "http://mobile.examportal.example/ess/service/myexam/myExamAo!doGetPcExamList.do?domainCode=" + domainCode + "&rank="
                        + AppState.params.get("rankId") + "&yearType=1&userAccount="
                        + MyApplication.getUserInfo().userid + "&industryCodes=" + industryCodes + "&politicsCode=" + AppState.params.get("politicsCode") + "&languageType=1";

                CharsetStringRequeset req = new CharsetStringRequeset(0, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        exams = new ArrayList<ExamMode>();
                        Gson gson = new Gson();
                        // Only bodies longer than two characters are parsed, so a bare "[]" leaves
                        // the list empty.
                        if (arg0.trim().length() > 2) {
                            JsonArray array = new JsonParser().parse(arg0).getAsJsonArray();
                            for (int j = 0; j < array.size(); j++) {
                                ExamMode oData = gson.fromJson(array.get(j), ExamMode.class);

                                // Keeps exams in descending begin time. A start not earlier than
                                // the head goes to the front; an earlier one goes before the first
                                // entry that starts earlier, or at the end. Example: arrivals 10,
                                // 30, 20 give [10], then [30, 10], then [30, 20, 10].
                                if (exams.size() == 0) {
                                    exams.add(0, oData);
                                } else if (TimeUtils.parseDateMinuteToMillis(oData.examBeginTime, 1) < TimeUtils.parseDateMinuteToMillis(exams.get(0).examBeginTime, 1)) {
                                    int size = exams.size();
                                    for (int index = 0; index < size; index++) {
                                        if (TimeUtils.parseDateMinuteToMillis(oData.examBeginTime, 1) > TimeUtils.parseDateMinuteToMillis(exams.get(index).examBeginTime, 1)) {
                                            exams.add(index, oData);
                                            break;
                                        } else if ((index + 1) == size) {
                                            exams.add(index + 1, oData);
                                        }
                                    }
                                } else {
                                    exams.add(0, oData);
                                }
                            }
                        }
                        // Moves on to message 0 for the second request, even when this response
                        // was empty.
                        handler.sendEmptyMessage(0);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        showNetworkError();
                    }
                }) {
                    // Carries the same domain, rank, account and yearType values already placed in
                    // the query string.
                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("domainCode", domainCode);
                        map.put("rank", AppState.params.get("rankId"));
                        map.put("userAccount", MyApplication.getUserInfo().userid);
                        map.put("yearType", "1");
                        return map;
                    }
                };
                VolleyService.addToQueue(getActivity(), req);
            } else if (msg.what == 0) {
                // Second request (yearType=0); it appends into the list from the first request
                // with the same insertion rule, so the merged list stays in one descending order.
                String url = "http://mobile.examportal.example/ess/service/myexam/myExamAo!doGetPcExamList.do?domainCode=" + domainCode + "&rank="
                        + AppState.params.get("rankId") + "&yearType=0&userAccount="
                        + MyApplication.getUserInfo().userid + "&industryCodes=" + industryCodes + "&politicsCode=" + AppState.params.get("politicsCode") + "&languageType=1";

                CharsetStringRequeset req = new CharsetStringRequeset(0, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        Gson gson = new Gson();
                        if (arg0.trim().length() > 2) {
                            JsonArray array = new JsonParser().parse(arg0).getAsJsonArray();
                            for (int j = 0; j < array.size(); j++) {
                                ExamMode oData = gson.fromJson(array.get(j), ExamMode.class);
                                if (exams.size() == 0) {
                                    exams.add(0, oData);
                                } else if (TimeUtils.parseDateMinuteToMillis(oData.examBeginTime, 1) < TimeUtils.parseDateMinuteToMillis(exams.get(0).examBeginTime, 1)) {
                                    int size = exams.size();
                                    for (int index = 0; index < size; index++) {
                                        if (TimeUtils.parseDateMinuteToMillis(oData.examBeginTime, 1) > TimeUtils.parseDateMinuteToMillis(exams.get(index).examBeginTime, 1)) {
                                            exams.add(index, oData);
                                            break;
                                        } else if ((index + 1) == size) {
                                            exams.add(index + 1, oData);
                                        }
                                    }
                                } else {
                                    exams.add(0, oData);
                                }
                            }
                        }
                        // Message 1 post-processes the merged list.
                        handler.sendEmptyMessage(1);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        showNetworkError();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("domainCode", domainCode);
                        map.put("rank", AppState.params.get("rankId"));
                        map.put("userAccount", MyApplication.getUserInfo().userid);
                        map.put("yearType", "0");
                        return map;
                    }
                };
                VolleyService.addToQueue(getActivity(), req);
            } else if (msg.what == 10000) {
                // The message can arrive after the fragment has left its activity, and the dialog
                // needs the activity.
                if (getActivity() == null)
                    return;
                AlertDialog.Builder popDialog = new AlertDialog.Builder(getActivity(), R.style.Dialog);
                final AlertDialog dialog = popDialog.create();
                // The back key and outside taps cannot close the dialog; each of its three actions
                // dismisses it, and login and contact first open their activities.
                dialog.setCancelable(false);
                dialog.show();
                // Content and width are set after show(), once the dialog window exists.
                dialog.setContentView(R.layout.dialog_shiyong_exam);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // 宽度设定为屏幕宽度的80%
                double displaywidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Example: a 1080-pixel-wide display gives a dialog width of 864.
                params.width = (int) (displaywidth * 0.8);
                window.setAttributes(params);
                TextView login = (TextView) dialog.findViewById(R.id.dialog_shiyong_login);
                TextView contact = (TextView) dialog.findViewById(R.id.dialog_shiyong_contact);
                TextView btnOk = (TextView) dialog.findViewById(R.id.dialog_shiyong_button);
                login.setOnClickListener(view -> {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                    dialog.dismiss();
                });
                contact.setOnClickListener(view -> {
                    Intent j = new Intent(getActivity(), ContactUsActivity.class);
                    startActivity(j);
                    dialog.dismiss();
                });
                btnOk.setOnClickListener(view -> dialog.dismiss());
            }
        }
    };

    public void showLoginPrompt() {
        // Only in guest mode: queues the dialog message and hides both points views.
        if (AppState.guestMode) {
            handler.sendEmptyMessage(10000);
            pointImage.setVisibility(View.GONE);
            pointText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches names for the ";"-separated codes and stores the returned IndustryData rows, then
     * posts message 3. Storage errors are swallowed so the list still appears; a request failure
     * goes to showNetworkError.
     */
    public void loadIndustryNames(String industryCodes) {
        String url = "http://apps.examportal.example/appbss/service/industryService!getIndustryName.do?industryCodes=" + industryCodes;
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(0,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                IndustryMode industryMode = gson.fromJson(response, IndustryMode.class);
                List<IndustryData> industryData = industryMode.getData();
                try {
                    // Clearing the table first leaves only the latest result set cached.
                    db.delete(IndustryData.class);
                    for (int i = 0; i < industryData.size(); i++) {
                        db.save(industryData.get(i));
                    }
                } catch (Exception e) {
                }
                handler.sendEmptyMessage(3);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkError();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }
        };

        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    @Override
    public void onReady() {
        // Re-reads the points value from app state.
        pointText.setText(AppState.params.get("tpoint"));
    }

    /**
     * Empty and without a super call, so this fragment adds nothing to the saved-state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroyView() {
        // The null check and the reset of the field limit unregistering to once per registration.
        if (sendOkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(sendOkReceiver);
            sendOkReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Handles "send_ok" broadcasts; its only effect is showing the red dot.
     */
    private class SendOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            redNotifyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created and registered in onCreateView; null after onDestroyView.
     */
    SendOkReceiver sendOkReceiver;
    /**
     * Opened in onCreateView; passed to each ExamAdapter and used to cache industry names.
     */
    DbManager db;
    private ImageView pointImage;

    /**
     * First request of the chain. A trimmed reply that is non-empty, has no "-1" and is longer
     * than two characters replaces industryCodes with the text after its first line break, or the
     * whole text if there is none. Otherwise the previous value stays. In every success case,
     * message 2 then starts the exam requests. Example: "x\nA;B" gives "A;B".
     */
    public void loadIndustryCodes(Context context) {
        String url = "http://mobile.examportal.example/bss/service/getIndustryCodes?domainCode=" + domainCode;
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(0, url,
                response -> {
                    String industryText = response.trim();
                    if (!TextUtils.isEmpty(industryText) && !industryText.contains("-1") && industryText.length() > 2) {
                        industryCodes = industryText.substring(industryText.indexOf("\n") + 1);
                    }

                    handler.sendEmptyMessage(2);
                }, error -> {
                    // Shows a toast for the error, then the shared error view.
                    NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                    showNetworkError();
                }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }
        };

        VolleyService.addToQueue(context, stringRequest);
    }
}
