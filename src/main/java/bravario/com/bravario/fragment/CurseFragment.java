/*
 * Drives the course tab: a paged course list, an exam banner with a countdown or a join link, the
 * user's points and a red notification dot. Views are bound once on the first onCreateView and
 * reused afterwards. Exam data comes from a chain of requests: industry codes, then exams for year
 * type 1, then exams for year type 0. Each exam request merges into the shared examList, and the
 * last step picks one exam to show. Course responses are merged into locally stored StudyMode rows
 * and saved back. They are then posted to a main-thread Handler, which builds the adapter and
 * shows ten items per page. courseList, examList, loadedCount and the selected course are shared
 * by the callbacks, list listeners and activity results.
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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.mivetia.R;
import com.google.gson.Gson;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.CourseAdapter;
import app.event.RefreshObservable;
import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.PrefUtil2;
import app.util.ThemeUtil;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.BaseActivity;
import bravario.com.bravario.activity.ContactUsActivity;
import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.activity.CurseListActivity;
import bravario.com.bravario.activity.ExamNotifyActivity;
import bravario.com.bravario.activity.LoginActivity;
import bravario.com.bravario.activity.MyPointActivity;
import bravario.com.bravario.activity.NotifyListActivity;
import bravario.com.bravario.activity.SearshActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.ExamMode;
import bravario.com.bravario.mode.FrontThemeMode;
import bravario.com.bravario.mode.StudyMode;
import bravario.com.bravario.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 课程列表
 */
public class CurseFragment extends StatusBarFragment implements View.OnClickListener, Observer {
    /**
     * Sent unchanged as the courseClassify query value; the radio group switches between the two
     * and the pair has no other use here.
     */
    private static final String BASE_CLASSIFY = "12";
    private static final String OTHER_CLASSIFY = "11";
    private ImageView pointIcon;
    private TextView noDataText;
    private ImageView alarmImage;

    private View notifyRedDot;
    TextView beingTestText;
    private View contentView;
    private View rootView;
    private RequestQueue requestQueue;
    private TextView hourLeftText;
    private TextView hourRightText;
    private TextView minLeftText;
    private TextView minRightText;
    private TextView secLeftText;
    private TextView secRightText;

    TextView pointText;
    //剩余的考试时间
    private int remainingSeconds = 0;
    //当前运行的倒计时
    private ExamCountDownTimer countDownTimer;
    //返回值为考试的列表
    private ArrayList<ExamMode> examList = new ArrayList<>();
    //返回结果为课程列表
    private List<StudyMode> courseList = new ArrayList<>();
    private TextView needPointText;
    private TextView examTimeText;
    private TextView examNameText;
    private ImageView notifyImage;
    private TextView noExamText;
    RelativeLayout examTitleLayout;
    //刷新控件
    private XRecyclerView recyclerView;
    private int pageCounter = 0;
    private String pendingTag = "";
    private View loadingView;
    TextView examTitleText;
    /**
     * Number of courses the adapter exposes; it grows by up to 10 per page and is reset to 0
     * before each fresh load so the first page shows 10 again.
     */
    private int loadedCount = 0;
    Map<String, String> paramMap = new HashMap<>();
    RelativeLayout yugaoLayout;
    /**
     * Read by loadCourses when it builds the URL, so it must be set before that call for a filter
     * change to take effect.
     */
    private String courseClassify = BASE_CLASSIFY;
    /**
     * Only message 0 is handled; loadCourses sends it once its response has filled courseList, so
     * the adapter is always rebuilt from complete data.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // An empty result shows the no-data text and hides the list instead of
                    // creating an adapter.
                    if (courseList.size() == 0) {
                        noInternetText.setVisibility(View.GONE);
                        hideLoading();
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {

                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (courseList != null) {
                            // Computes the first page size. For example, with loadedCount at 0 and
                            // 23 courses it becomes 10; with 5 courses, 10 is over 5, so it
                            // becomes 10 - 10 + 5 % 10 = 5.
                            loadedCount = loadedCount + 10;
                            int size = courseList.size();
                            if (size == 0) {
                                loadedCount = 0;
                            } else if (loadedCount > size) {
                                loadedCount = loadedCount - 10 + size % 10;
                            }
                            // A new adapter is created on each message, so the list position and
                            // item click listener are rebuilt on every load.
                            courseAdapter = new CourseAdapter(getActivity(), courseList);
                            courseAdapter.setItemCount(loadedCount);
                            recyclerView.setAdapter(courseAdapter);

                            courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // The clicked course's name and id are also stored in AppState
                                    // for the activities opened here.
                                    AppState.currentUrl = courseList.get(position).courseName;
                                    AppState.pageIndex = courseList.get(position).courseId;
                                    StudyMode course = courseList.get(position);
                                    Intent intent = new Intent();

                                    // Remembered so onActivityResult and updateProgress can find
                                    // this course again when the opened activity returns.
                                    selectedCourseId = course.courseId;
                                    selectedPosition = position;

                                    // A course with no stored last-read courseware opens its
                                    // courseware list; otherwise it opens the detail page at that
                                    // courseware with isFromCurseList set.
                                    if (TextUtils.isEmpty(course.last_readkejian_id)) {
                                        intent.setClass(getActivity(), CurseListActivity.class);
                                        intent.putExtra("courseId", course.courseId);
                                        intent.putExtra("courseWareCount", course.getCourseWareCount());
                                        intent.putExtra("study_progress", course.getProgress());
                                        intent.putExtra("courseName", course.getCourseName());
                                        intent.putExtra("courseDiscription", course.courseDiscription);
                                        intent.putExtra("industryName", course.getIndustryName());
                                        // Request code 1 is the only one onActivityResult acts on.
                                        startActivityForResult(intent, 1);
                                    } else {
                                        intent.setClass(getActivity(), CurseDetailsActivity.class);
                                        intent.putExtra("courseId", course.courseId);
                                        intent.putExtra("courseName", course.getCourseName());
                                        intent.putExtra("courseDiscription", course.courseDiscription);
                                        intent.putExtra("industryName", course.getIndustryName());
                                        intent.putExtra("courseWareCount", course.getCourseWareCount());
                                        intent.putExtra("study_progress", course.getProgress());
                                        intent.putExtra("id", course.last_readkejian_id);
                                        intent.putExtra("isFromCurseList", true);
                                        startActivityForResult(intent, 1);
                                    }
                                }
                            });
                        }
                        noInternetText.setVisibility(View.GONE);
                        hideLoading();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    DbManager dbManager;
    RedDotReceiver redDotReceiver;
    private ImageView messagePointImage;
    CourseAdapter courseAdapter;
    ImageView showYugaoImage;
    RelativeLayout timeLayout;
    /**
     * Set by loadIndustryCodes and read by loadCurrentExams to build its URL, so it holds the
     * value from the latest industry-code request.
     */
    private String domainCode = "";
    /**
     * Sent as industryCodes in both exam URLs until a usable industry-code response replaces it.
     */
    private String industryCodes = "00000000";
    private LinearLayout searchLayout;
    private RadioGroup searchRadioGroup;
    private RelativeLayout loadingLayout;
    private Button retryButton;
    private TextView noInternetText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //使一个View只能被一个父ViewGroup拥有
        if (rootView != null) {
            // On later calls the cached root view may still be attached to the old container, and
            // it must be detached before it is returned to be attached again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Views are bound only on the first inflation; later calls reuse the same widgets and
            // listeners.
            rootView = inflater.inflate(R.layout.fragment_curse, null);
            bindViews(rootView);
        }
        // Each call to this method adds the observer and registers the receiver, and onDestroyView
        // undoes both, so the two must stay paired.
        RefreshObservable.getInstance().addObserver(this);
        //获取Volley请求队列
        requestQueue = VolleyService.getRequestQueue(getActivity());
        //获得数据库
        dbManager = x.getDb(((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
        // A new loading view is added on each view creation; it is removed when a course response
        // or a network error arrives.
        showLoading();
        loadIndustryCodes(getActivity());
        redDotReceiver = new RedDotReceiver();
        // Broadcasts with the send_ok action turn the notification red dot on.
        getActivity().registerReceiver(redDotReceiver, new IntentFilter("send_ok"));
        // The user-detail request runs beside the industry-code and exam chain started just above;
        // neither waits on the other.
        loadUserDetail();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onCreateView and stops any running countdown so it no
        // longer updates views of a destroyed layout.
        RefreshObservable.getInstance().deleteObserver(this);
        if (redDotReceiver != null) {
            getActivity().unregisterReceiver(redDotReceiver);
            redDotReceiver = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so the Handler again starts from a first page of 10 when the reload below
        // finishes.
        loadedCount = 0;
        // 加载课程列表
        loadCourses("");
        // Restarts the exam chain on every resume so the banner follows the server's current time.
        loadIndustryCodes(getActivity());
        //隐藏小红点
        notifyRedDot.setVisibility(View.GONE);
        // The activity can be gone here; the notice check needs it cast to BaseActivity.
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).checkNotice();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only results carrying data update the row; otherwise the list stays as it is.
                if (data == null) {
                    return;
                }
                // Falls back to the progress already in the list when the result has no
                // study_progress extra.
                int progress = data.getIntExtra("study_progress",
                        courseList.get(selectedPosition).getProgress());
                updateProgress(progress);
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the new progress into the selected list item, copies the last-read courseware id from
     * the stored row for selectedCourseId, and redraws. A DbException skips both field updates,
     * but the adapter is still notified.
     */
    public void updateProgress(int progress) {
        try {
            StudyMode course = dbManager.selector(StudyMode.class)
                    .where("courseId", "=", selectedCourseId).findFirst();
            // Changes the in-memory item only; the saved row keeps whatever the detail screens
            // wrote.
            courseList.get(selectedPosition).progress = progress;
            courseList.get(selectedPosition).last_readkejian_id = course.last_readkejian_id;
        } catch (DbException e) {
            // 数据库读取失败时忽略
        }
        courseAdapter.notifyDataSetChanged();

    }
    /**
     * Set by the list item click and read when the started activity returns with request code 1.
     */
    private int selectedCourseId;
    private int selectedPosition;
    /**
     * Reacts only to the send_ok broadcast registered in onCreateView, turning the notification
     * dot on.
     */
    private class RedDotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyRedDot.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onReady() {
        // Refreshes the points label from AppState, the same source bindViews uses.
        pointText.setText(AppState.params.get("tpoint"));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Handles the points label, the notification icon and the exam title row; only the title
        // row acts differently in guest mode.
        switch (v.getId()) {
            case R.id.curse_point:
                intent.setClass(getActivity(), MyPointActivity.class);
                startActivity(intent);
                break;
            case R.id.curse_notify_image:
                //通知列表
                intent.setClass(getActivity(), NotifyListActivity.class);
                startActivity(intent);
                break;
            case R.id.yugao_title_rl:
                // Guest users get a dialog offering login, contact or cancel instead of the exam
                // page; it cannot be dismissed by tapping outside.
                if (AppState.guestMode) {

                    AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Dialog).create();
                    dialog.setCancelable(false);
                    dialog.show();
                    // The content is set after show(), and the width is then set to 80% of the
                    // display width, so a 1080-pixel screen gives an 864-pixel dialog.
                    dialog.setContentView(R.layout.dialog_shiyong_exam);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    params.width = (int) (display.getWidth() * 0.8);
                    window.setAttributes(params);
                    TextView loginTextView = (TextView) dialog.findViewById(R.id.dialog_shiyong_login);
                    TextView contract = (TextView) dialog.findViewById(R.id.dialog_shiyong_contact);
                    TextView _cancel = (TextView) dialog.findViewById(R.id.dialog_shiyong_button);
                    loginTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    contract.setOnClickListener(v1 -> {
                        startActivity(new Intent(getActivity(), ContactUsActivity.class));
                        dialog.dismiss();
                    });
                    _cancel.setOnClickListener(v2 -> dialog.dismiss());

                    return;
                }

                // Chooses the same exam the banner shows: a running one first, otherwise the
                // earliest upcoming one; nothing opens if there is none.
                ExamMode examMode = findCurrentExam();
                if (examMode == null) {
                    return;
                }
                // Numeric exam fields go out as strings, except the result score, which is passed
                // unchanged.
                intent = new Intent(getActivity(), ExamNotifyActivity.class);
                intent.putExtra("examJoinNum", examMode.examJoinNum + "");
                intent.putExtra("examCommitNum", examMode.examCommitNum + "");
                intent.putExtra("examName", examMode.examName);
                intent.putExtra("examScore", examMode.examScore + "");
                intent.putExtra("examPassScore", examMode.examPassScore + "");
                intent.putExtra("examTime", examMode.examTime + "");
                intent.putExtra("examPaperId", examMode.examPaperId + "");
                intent.putExtra("id", examMode.id + "");
                intent.putExtra("RandomType", examMode.examPaperType + "");
                intent.putExtra("examResultScore", examMode.examResultScore);
                intent.putExtra("From", "1");
                // The chosen exam is also kept in AppState for the screens opened from here.
                AppState.currentExam = examMode;
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Called by RefreshObservable when observers are notified; only the header titles are
        // reloaded.
        updateThemeInfo();
    }

    private void bindViews(View v) {
        // Runs once per cached root view: it finds every widget and attaches listeners for
        // filtering, search, pull-to-refresh and paged loading.
        setStatusBarHeight(v.findViewById(R.id.view_hold));
        hourLeftText = (TextView) v.findViewById(R.id.curse_time_hourleft);
        hourRightText = (TextView) v.findViewById(R.id.curse_time_hourright);
        minLeftText = (TextView) v.findViewById(R.id.curse_time_minleft);
        minRightText = (TextView) v.findViewById(R.id.curse_time_minright);
        secLeftText = (TextView) v.findViewById(R.id.curse_time_secleft);
        secRightText = (TextView) v.findViewById(R.id.curse_time_secright);
        pointText = (TextView) v.findViewById(R.id.curse_point);

        //考试所需积分
        needPointText = (TextView) v.findViewById(R.id.curse_exam_need_point);
        //考试时间
        examTimeText = (TextView) v.findViewById(R.id.curse_exam_time);
        //考试名称
        examNameText = (TextView) v.findViewById(R.id.curse_exam_title);
        //通知列表
        notifyImage = (ImageView) v.findViewById(R.id.curse_notify_image);
        //无考试展示信息
        noExamText = (TextView) v.findViewById(R.id.no_exam_information);
        //正在考试
        beingTestText = (TextView) v.findViewById(R.id.being_test);
        // 点击展开的相对布局
        examTitleLayout = (RelativeLayout) v.findViewById(R.id.yugao_title_rl);
        // 显示考试的相对布局
        yugaoLayout = (RelativeLayout) v.findViewById(R.id.yugao_rl);
        showYugaoImage = (ImageView) v.findViewById(R.id.show_yugao_view);
        yugaoLayout.setOnClickListener(this);
        timeLayout = (RelativeLayout) v.findViewById(R.id.curse_time_layout);

        notifyRedDot = v.findViewById(R.id.curse_notify_red);
        recyclerView = (XRecyclerView) v.findViewById(R.id.curse_recycleview);
        //记分牌icon
        pointIcon = (ImageView) v.findViewById(R.id.point_icon);
        //闹钟
        alarmImage = (ImageView) v.findViewById(R.id.curse_naozhongImage);
        //用于展示没有网络的显示
        noInternetText = (TextView) v.findViewById(R.id.fragment_nointernet_tv);
        //用于展示无数据显示
        noDataText = (TextView) v.findViewById(R.id.fragment_nodata_tv);
        //无网络刷新
        retryButton = (Button) v.findViewById(R.id.nointernet_view_button);
        //加载页面
        loadingLayout = (RelativeLayout) v.findViewById(R.id.fragment_loading_layout);
        //搜索的相对布局
        searchLayout = (LinearLayout) v.findViewById(R.id.searsh_layout);
        //单选
        searchRadioGroup = (RadioGroup) v.findViewById(R.id.searsh_radiogroup);
        // Sets courseClassify before loadCourses so the request uses the new filter; the empty
        // string given as requestType marks this as a non-refresh load.
        searchRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (group.getCheckedRadioButtonId() == R.id.notify_base_radiobutton) {
                courseClassify = BASE_CLASSIFY;
                loadCourses(BASE_CLASSIFY);

            } else {
                courseClassify = OTHER_CLASSIFY;
                loadCourses(OTHER_CLASSIFY);

            }
            // Hides the list until the Handler shows it again, and resets paging so the new result
            // starts from a first page of 10.
            retryButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
            recyclerView.reset();
            recyclerView.setLoadingMoreEnabled(true);
            loadedCount = 0;

            //重置刷新控件
            recyclerView.reset();
        });
        // The search row opens the search screen without passing anything.
        searchLayout.setOnClickListener(v1 -> {
            Intent intent = new Intent(getActivity(), SearshActivity.class);
            startActivity(intent);
        });
        examTitleText = (TextView) v.findViewById(R.id.curse_yugao_tv);

        //设置中间间隔
        int space = getResources().getDimensionPixelSize(R.dimen.message_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        //设置布局方式 LinearLayoutManager 垂直
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads user detail, courses and the exam chain; only the
                // "refresh" request type makes loadCourses end the refresh animation.
                loadedCount = 0;
                loadUserDetail();
                loadCourses("refresh");
                // Cleared here, but loadExamList also replaces examList with a new list when the
                // chain reaches it.
                examList.clear();
                recyclerView.setLoadingMoreEnabled(true);
                loadIndustryCodes(getActivity());
                notifyRedDot.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).checkNotice();

                recyclerView.reset();
            }

            @Override
            public void onLoadMore() {
                // With 10 or fewer courses the first page already shows them all, so the footer is
                // told there is nothing more.
                if (courseList.size() <= 10) {
                    recyclerView.loadMoreComplete();
                    recyclerView.noMoreLoading();
                    return;
                }
                // Shows 10 more items, capped at the list size. For example, with 23 courses,
                // loadedCount goes from 20 to 30, and 30 - 10 + 23 % 10 = 23.
                loadedCount = loadedCount + 10;
                int size = courseList.size();
                if (loadedCount > size) {
                    loadedCount = loadedCount - 10 + size % 10;
                }
                courseAdapter.setItemCount(loadedCount);
                courseAdapter.notifyDataSetChanged();
                recyclerView.loadMoreComplete();
                // Once every course is shown, further load-more calls are switched off until the
                // next reset.
                if (loadedCount == size) {
                    recyclerView.setLoadingMoreEnabled(false);
                    recyclerView.noMoreLoading();
                }
            }
        });
        pointText.setText(AppState.params.get("tpoint"));
        pointText.setOnClickListener(this);
        notifyImage.setOnClickListener(this);
        messagePointImage = (ImageView) v.findViewById(R.id.message_point_img);
        // Guests see neither the points label nor its icon.
        if (AppState.guestMode) {
            messagePointImage.setVisibility(View.INVISIBLE);
            pointText.setVisibility(View.INVISIBLE);
        }

        updateThemeInfo();
    }

    /**
     * 加载预告考试
     */
    private void loadExamList(String beforeToday) {

        // Starts a new list, so exams from an earlier pass are dropped before this pass merges its
        // own.
        examList = new ArrayList<>();
        String domainCode = AppState.params.get("domainCode");
        // Builds the query with yearType 1, the industry codes stored by loadIndustryCodes and the
        // account id. The getParams override below sends the domain, rank, account and the
        // beforeToday value as yearType.
        final String url = "http://mobile.training.example/ess/service/myexam/myExamAo!doGetPcExamList.do?domainCode=" + domainCode + "&rank=" + AppState.params.get("rankId") + "&yearType=1&userAccount=" + MyApplication.getUserInfo().userid + "&industryCodes=" + industryCodes + "&politicsCode=" + AppState.params.get("politicsCode") + "&languageType=1";
        Log.i("CurseFragment", url);
        // The success and error handlers both continue with loadCurrentExams, so the banner is
        // always updated even when this request fails.
        CharsetStringRequeset ss = new CharsetStringRequeset(0, url, response -> {
            Log.i("CurseFragment", response);
            response = response.trim();
            // Only bodies longer than two characters are parsed, so an empty array like [] adds
            // nothing.
            if (response.length() > 2) {
                response = response.substring(1, response.length() - 1);
                // Removes the outer brackets and splits between adjacent objects by turning },{
                // into },,,{ and splitting on ,,, so each piece is one JSON object for Gson.
                response = response.replace("},{", "},,,{");
                String[] eachData = response.split(",,,");
                for (int i = 0; i < eachData.length; i++) {
                    ExamMode mode = new Gson().fromJson(eachData[i], ExamMode.class);
                    long cuSysTime = mode.sysTime;
                    //过滤掉已经过期的考试
                    if (TimeUtils.parseDateMinuteToMillis(mode.examEndTime, 1) >= cuSysTime) {


                        if (examList.size() == 0) {
                            Log.i("CurseFragment", "添加第一条数据");
                            //如果当前集合为空则直接添加
                            examList.add(0, mode);
                        } else {
                            //如果开考时间早于第一个元素，则按开考时间插入到合适位置
                            if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) < TimeUtils.parseDateMinuteToMillis(examList.get(0).examBeginTime, 1)) {
                                // Keeps examList in descending begin-time order. For example, with
                                // begin times [10, 5], a new 7 goes in at index 1, giving [10, 7,
                                // 5]. A new 12 goes to the front, and a new 3 reaches the last
                                // index and is appended.
                                int size = examList.size();
                                for (int j = 0; j < size; j++) {
                                    //如果开考时间大于集合中某一元素的开考时间那么放在该元素之前，如果遍历到最后一个依然没有记录则加在最后
                                    if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) > TimeUtils.parseDateMinuteToMillis(examList.get(j).examBeginTime, 1)) {
                                        examList.add(j, mode);
                                        break;
                                    } else if (j + 1 == size) {
                                        examList.add(j + 1, mode);
                                    }
                                }
                            } else {
                                //如果开考时间不早于第一个元素则将该考试放在第一个
                                examList.add(0, mode);
                            }
                        }
                    }
                }
            }
            // Continues the chain; loadCurrentExams adds its exams to the list built here.
            loadCurrentExams();
        }, error -> {
            loadCurrentExams();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as request parameters; domainCode here is the local value read from
                // AppState above, not the field.
                Map<String, String> params = new HashMap<>();
                params.put("domainCode", domainCode);
                params.put("rank", AppState.params.get("rankId"));
                params.put("userAccount", MyApplication.getUserInfo().userid);
                params.put("yearType", beforeToday);
                return params;
            }
        };
        VolleyService.addToQueue(getActivity(), ss);
    }

    /**
     * 显示正在加载的页面
     */
    private void showLoading() {
        // Inflates a new loading view each call and keeps only the latest in loadingView, which is
        // the one hideLoading removes.
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.curselist_view_loading, null);
        //添加到父视图中，显示进度条
        loadingLayout.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //加载loading图片背景动画
        ImageView loadingImage = (ImageView) loadingLayout.findViewById(R.id.loading_view_imaeview);
        int imageResId;
        // The dark theme gets its own loading image; every other theme uses the normal one.
        if (ThemeUtil.getTheme(getActivity()) == R.style.AppTheme_Dark) {
            imageResId = R.drawable.loading_yejian;
        } else {
            imageResId = R.drawable.loading_zhengchang;
        }
        Glide.with(this).load(Integer.valueOf(imageResId)).into(loadingImage);
    }

    /**
     * 隐藏正在加载的页面
     */
    private void hideLoading() {
        // Also hides the no-data text, so callers that need it must show it after this call, as
        // the Handler does.
        loadingLayout.removeView(loadingView);
        noDataText.setVisibility(View.GONE);
    }

    /**
     * 显示刷新按钮
     */
    private void showRetryButton() {
        // The click listener is set each time the button is shown. It clears both lists, reloads
        // courses and restarts the exam chain from industry codes.
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(v -> {
            showLoading();
            retryButton.setVisibility(View.GONE);
            courseList.clear();
            loadCourses("");
            examList.clear();
            loadIndustryCodes(getActivity());
            notifyRedDot.setVisibility(View.GONE);
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).checkNotice();
        });
    }

    /**
     * 更新右上角信息
     */
    private void updateThemeInfo() {
        // Fills the header from the stored front theme. Nothing changes when no theme or theme
        // name is stored, and the texts from the last call remain.
        TextView title1 = (TextView) rootView.findViewById(R.id.title1);
        TextView title2 = (TextView) rootView.findViewById(R.id.title2);
        TextView title4 = (TextView) rootView.findViewById(R.id.title4);
        TextView title5 = (TextView) rootView.findViewById(R.id.title5);


        FrontThemeMode.DataBean themeMode = PrefUtil2.getFrontTheme();
        if (themeMode != null && themeMode.getThemeName() != null) {

            String themeName = themeMode.getThemeName();
            // Splits on the full-width comma, so "A，B" puts A in the first title and B in the
            // second. Any part after the second is not shown.
            if (themeName.contains("，")) {
                String[] name = themeName.split("，");
                if (name.length > 0) {
                    title1.setText(name[0]);
                    title1.setVisibility(View.VISIBLE);
                } else {
                    title1.setVisibility(View.GONE);
                }
                if (name.length > 1) {
                    title2.setText(name[1]);
                    title2.setVisibility(View.VISIBLE);
                }
            } else {
                // A name without that comma uses only the first title line.
                title2.setVisibility(View.GONE);
                title1.setText(themeName);
            }

            // The organizer and sponsor lines each show only when their text is non-empty, with a
            // fixed prefix.
            if (!TextUtils.isEmpty(themeMode.getOrganizer())) {

                title4.setText("主办：" + themeMode.getOrganizer());
                title4.setVisibility(View.VISIBLE);
            } else {
                title4.setVisibility(View.GONE);

            }

            if (!TextUtils.isEmpty(themeMode.getSponsor())) {
                title5.setText("协办：" + themeMode.getSponsor());
                title5.setVisibility(View.VISIBLE);
            } else {
                title5.setVisibility(View.GONE);
            }
        }
    }

    // 供倒计时器更新剩余时间的显示
    static void showCountdown(CurseFragment fragment, long time) {
        fragment.updateCountdown(time);
    }

    private void loadUserDetail() {

        // Makes two requests: the first answers with the ssid on its first line, and the second
        // fetches details with it. Parsing and display of the details are left to
        // ConfigResponseListener and ErrorResponseListener.
        final String getUserDatailUrl = "http://mobile.training.example/useris/service/getusersidByUserAccount?userAccount=" + MyApplication.getUserInfo().userid + "&password=" + MyApplication.getUserInfo().password;
        CharsetStringRequeset userDatailRequest = new CharsetStringRequeset(0, getUserDatailUrl,
                response -> {
                    try {
                        // Only the first line of the response is used, for example "abc" from
                        // "abc\nrest".
                        String ssid = response.split("\n")[0];
                        String url = "http://mobile.training.example/useris/service/getdetail?userAccount=" + MyApplication.getUserInfo().userid
                                + "&ssid=" + ssid;
                        // Queued only after the ssid is known, so the detail request always
                        // follows a successful first response.
                        CharsetStringRequeset configrequest = new CharsetStringRequeset(url,
                                new ConfigResponseListener(this), new ErrorResponseListener(this));
                        VolleyService.addToQueue(getActivity(), configrequest);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                },
                error -> {
                    // Only the first request reports its failure here, as a toast.
                    NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        VolleyService.addToQueue(getActivity(), userDatailRequest);

    }

    /**
     * Shows the no-internet text and the retry button in place of the list and removes the loading
     * view.
     */
    private void showNetworkError() {
        noInternetText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        hideLoading();
        showRetryButton();
    }


    void updateCountdown(long time) {

        // Treats time as seconds and writes six digits. For example, 3725 gives 0 and 1 for hours,
        // 0 and 2 for minutes, and 0 and 5 for seconds: 01:02:05. The hour tens digit is not taken
        // modulo, but countdowns start only under 96 hours, so it stays a single digit.
        hourLeftText.setText(time / 36000 + "");
        hourRightText.setText(time / 3600 % 10 + "");
        minLeftText.setText(time / 600 % 6 + "");
        minRightText.setText(time / 60 % 10 + "");
        secLeftText.setText(time / 10 % 6 + "");
        secRightText.setText(time % 10 + "");

        Log.i("settime", time + "");
    }

    /**
     * 查找当前应该展示的考试
     */
    private ExamMode findCurrentExam() {
        //表示当前的考试
        List<ExamMode> currentExamList = new ArrayList<>();
        //表示后面考试集合，
        List<ExamMode> beforeExamList = new ArrayList<>();

        // Sorts exams by each exam's own sysTime. Running ones keep list order, which is latest
        // begin first; upcoming ones are inserted at the front, reversing the descending order so
        // the earliest begins first.
        for (ExamMode mode : examList) {
            //找出所有当前的考试
            if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) <= mode.sysTime && TimeUtils.parseDateMinuteToMillis(mode.examEndTime, 1) >= mode.sysTime) {
                currentExamList.add(mode);
            }
            //找出后面即将开考的考试
            else if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) > mode.sysTime) {
                // Exams already ended fall into neither list and are ignored.
                beforeExamList.add(0, mode);
            }
        }
        //如果当前有正在考试则优先展示正在考试的
        if (currentExamList.size() != 0) {
            // Among running exams, the one first in examList is returned, which is the latest to
            // have begun.
            return currentExamList.get(0);
        }
        //如果没有正在考试则展示即将开考的
        else if (beforeExamList.size() != 0) {
            // With the descending list reversed, index 0 is the upcoming exam that begins soonest.
            return beforeExamList.get(0);
        }
        //返回空则表示无考试
        return null;
    }

    /**
     * 加载课程列表
     */
    private void loadCourses(final String requestType) {
        // requestType only decides whether the pull-to-refresh animation is ended; the course
        // filter comes from courseClassify. With no domain code, a toast is shown and no request
        // is made, so the loading view stays.
        String domainCode = AppState.params.get("domainCode");
        if (TextUtils.isEmpty(domainCode)) {
            Toast.makeText(getActivity(), "domainCode为空", Toast.LENGTH_SHORT).show();
            return;
        }
        //根据条件加载不同的课程
        StringBuilder url = new StringBuilder();
        url.append("http://apps.training.example/appbss/service/appCourseService!getappbasecourselist.do");
        url.append("?domainCode=").append(domainCode);
        url.append("&rankId=").append(AppState.params.get("rankId"));
        url.append("&politicsCode=").append(AppState.params.get("politicsCode"));
        url.append("&userAccount=").append(MyApplication.getUserInfo().userid);
        url.append("&courseClassify=").append(courseClassify);

        Log.i("CurseFragment", url.toString());
        // Each course in rows is merged into its stored StudyMode, saved, and added to courseList;
        // message 0 then hands the list to the Handler.
        CharsetStringRequeset request = new CharsetStringRequeset(url.toString(), response -> {
            try {
                JSONObject result = new JSONObject(response);
                final String rows = result.getString("rows");
                // An empty rows value clears the list, which the Handler then shows as no data.
                if (!TextUtils.isEmpty(rows)) {
                    courseList.clear();
                    JSONArray courses = new JSONArray(rows);

                    for (int i = 0; i < courses.length(); i++) {
                        JSONObject eachCourse = courses.getJSONObject(i);
                        int courseId = eachCourse.getInt("courseId");
                        // Starts from the stored row for this id so locally kept fields such as
                        // the last-read courseware survive; a new row is made only for unseen ids.
                        StudyMode temp = dbManager.selector(StudyMode.class)
                                .where("courseId", "=", courseId).findFirst();
                        if (temp == null) {
                            temp = new StudyMode();
                            temp.setCourseId(courseId);
                        }
                        String targetDomainCode = eachCourse.getString("targetDomainCode");
                        // courseWareCount and practiceExist default to 0 when absent. The other
                        // keys are read with get calls, which throw JSONException when a key is
                        // missing.
                        int courseWareCount = eachCourse.has("courseWareCount") ? eachCourse.getInt("courseWareCount") : 0;
                        String industryName = eachCourse.getString("industryName");
                        String jpgPath = eachCourse.getString("jpgPath");
                        String createdTime = eachCourse.getString("createdTime");
                        int status = eachCourse.getInt("status");
                        String courseDiscription = eachCourse.getString("courseDiscription");
                        int courseType = eachCourse.getInt("courseType");
                        int practiceExist = eachCourse.has("practiceExist") ? eachCourse.getInt("practiceExist") : 0;
                        String courseDomainCode = eachCourse.getString("domainCode");
                        String rankIds = eachCourse.getString("rankIds");
                        String creator = eachCourse.getString("creator");
                        String courseName = eachCourse.getString("courseName");
                        int studyCourseWareCount = eachCourse.getInt("studyCourseWareCount");

                        temp.setCourseDiscription(courseDiscription);
                        temp.setCourseName(courseName);
                        temp.setCourseType(courseType);
                        temp.setCreatedTime(createdTime);
                        temp.setCreator(creator);
                        temp.setDomainCode(courseDomainCode);
                        temp.setPracticeExist(practiceExist);
                        temp.setJpgPath(jpgPath);
                        temp.setRankIds(rankIds);
                        temp.setStatus(status);
                        temp.setTargetDomainCode(targetDomainCode);
                        temp.setCourseWareCount(courseWareCount);
                        temp.setIndustryName(industryName);
                        // The studied-courseware count from the server is stored as the course's
                        // progress.
                        temp.setProgress(studyCourseWareCount);
                        courseList.add(temp);
                        // Saved per course, so rows from earlier items stay saved if a later item
                        // throws.
                        dbManager.save(temp);
                    }
                } else {
                    courseList.clear();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A parse or database failure shows the network-error view. The code below still
                // runs, so message 0 is sent with whatever courseList holds by then.
                showNetworkError();

            }
            // A refresh must end the pull animation; a normal load instead makes the list visible
            // again, since the filter change hid it.
            if (requestType.equals("refresh")) {
                recyclerView.refreshComplete();
                retryButton.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Skips the Handler when the fragment is detached, because the Handler uses
            // getActivity() to build the adapter.
            if (getActivity() == null) {
                return;
            }
            // The adapter work is posted as a message rather than done inline in this callback.
            messageHandler.sendEmptyMessage(0);

        }, error -> {
            error.printStackTrace();

            if (getActivity() == null) {
                return;
            }
            // For a refresh the retry button is hidden again right after being shown, leaving only
            // the pull gesture to retry.
            showNetworkError();
            if (requestType.equals("refresh")) {
                recyclerView.refreshComplete();
                retryButton.setVisibility(View.GONE);
            }
        });
        VolleyService.addToQueue(getActivity(), request);
    }

    /**
     * 请求当前和即将开始的考试
     */
    private void loadCurrentExams() {
        // Requests exams with yearType 0, using the domainCode field stored by loadIndustryCodes.
        // The results are merged into examList without the expiry filter, and the banner is then
        // chosen from the whole list.
        final String url = "http://mobile.training.example/ess/service/myexam/myExamAo!doGetPcExamList.do?domainCode=" + domainCode + "&rank=" + AppState.params.get("rankId") + "&yearType=0&userAccount=" + MyApplication.getUserInfo().userid + "&industryCodes=" + industryCodes + "&politicsCode=" + AppState.params.get("politicsCode") + "&languageType=1";
        CharsetStringRequeset sss = new CharsetStringRequeset(0, url, response -> {

            response = response.trim();
            if (response.length() > 2) {
                response = response.substring(1, response.length() - 1);
                response = response.replace("},{", "},,,{");
                String[] eachData = response.split(",,,");

                for (int i = 0; i < eachData.length; i++) {

                    ExamMode mode = new Gson().fromJson(eachData[i], ExamMode.class);
                    //将新获取的考试插入到examList中，遍历一遍
                    if (examList.size() == 0) {
                        //如果当前集合为空则直接添加
                        examList.add(0, mode);
                    } else {
                        //如果开考时间早于第一个元素，则按开考时间插入到合适位置
                        if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) < TimeUtils.parseDateMinuteToMillis(examList.get(0).examBeginTime, 1)) {
                            int size = examList.size();
                            for (int j = 0; j < size; j++) {
                                //如果开考时间大于集合中某一元素的开考时间那么放在该元素之前，如果遍历到最后一个依然没有记录则加在最后
                                if (TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) > TimeUtils.parseDateMinuteToMillis(examList.get(j).examBeginTime, 1)) {
                                    examList.add(j, mode);
                                    break;
                                } else if (j + 1 == size) {
                                    examList.add(j + 1, mode);
                                }
                            }
                        } else {
                            //如果开考时间不早于第一个元素则将该考试放在第一个
                            examList.add(0, mode);
                        }
                    }

                }

            }

            // Both lists are merged by now, so the banner decision sees every exam from both
            // requests.
            ExamMode mode = findCurrentExam();
            // Both banner parts start hidden, and each branch below shows only the ones it needs.
            showYugaoImage.setVisibility(View.GONE);
            yugaoLayout.setVisibility(View.GONE);
            // With no running or upcoming exam, the title shows the preview caption and its click
            // is removed.
            if (mode == null) {
                noExamText.setVisibility(View.VISIBLE);
                yugaoLayout.setVisibility(View.GONE);
                examTitleText.setText("考试预告");
                if (getActivity() == null) {
                    return;
                }
                examTitleText.setTextColor(getResources().getColor(R.color.curse_text_blue));
                examTitleLayout.setOnClickListener(null);
            } else {
                noExamText.setVisibility(View.GONE);
                alarmImage.setVisibility(View.VISIBLE);
                long cuSysTime = mode.sysTime;
                // 如果系统时间比考试开始时间晚,比考试结束时间早，说明当前正在考试
                if (cuSysTime > TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) && cuSysTime < TimeUtils.parseDateMinuteToMillis(mode.examEndTime, 1)) {
                    beingTestText.setVisibility(View.VISIBLE);
                    // While an exam runs, the title row is clickable and opens the exam through
                    // onClick.
                    examTitleLayout.setOnClickListener(this);
                    examTitleText.setText(mode.examName);

                    if (getActivity() != null) {
                        //夜间模式
                        if (ThemeUtil.getTheme(getActivity()) == R.style.AppTheme_Dark) {
                            examTitleText.setTextColor(getActivity().getResources().getColor(R.color.white));
                        }
                        //白天模式
                        else {
                            examTitleText.setTextColor(getActivity().getResources().getColor(R.color.text_black));
                        }
                    }
                    yugaoLayout.setVisibility(View.GONE);
                } else {
                    examTitleText.setText("考试预告");
                    showYugaoImage.setVisibility(View.VISIBLE);
                    yugaoLayout.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        examTitleText.setTextColor(getActivity().getResources().getColor(R.color.curse_text_blue));
                    }
                    yugaoLayout.setClickable(false);
                    // Seconds until the exam begins, using the server time sent with the exam. For
                    // example, a begin time 7200000 ms after sysTime gives 7200.
                    remainingSeconds = Integer.parseInt(TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1) / 1000 - cuSysTime / 1000 + "");
                    //如果距开考不足96小时则显示倒计时
                    if (remainingSeconds < 72 * 3 * 1600) {
                        timeLayout.setVisibility(View.VISIBLE);
                        // Only one countdown runs at a time; a new pass stops the old one before
                        // starting its own.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Takes milliseconds with 1-second ticks; the largest value here, 345599 *
                        // 1000, still fits in an int.
                        countDownTimer = new ExamCountDownTimer(this, remainingSeconds * 1000, 1000, mode);
                        countDownTimer.start();
                        yugaoLayout.setVisibility(View.GONE);
                        //展开和收缩点击事件
                        examTitleLayout.setOnClickListener(new ExpandToggleListener(this));
                    }
                    //超过96小时
                    else {
                        //显示无考试信息
                        noExamText.setVisibility(View.VISIBLE);
                        yugaoLayout.setVisibility(View.GONE);
                        examTitleText.setText("考试预告");
                        if (getActivity() == null) {
                            return;
                        }
                        examTitleText.setTextColor(getResources().getColor(R.color.curse_text_blue));
                        examTitleLayout.setOnClickListener(null);
                    }
                }
                // The name and time range are filled in for every exam found, even when the
                // preview layout stays hidden.
                examNameText.setText(mode.examName);
                examTimeText.setText(mode.examBeginTime + "  —  " + mode.examEndTime);
                needPointText.setVisibility(View.INVISIBLE);
                pointIcon.setVisibility(View.INVISIBLE);
            }

        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as request parameters; this one reads domainCode from AppState and fixes
                // yearType at "0".
                Map<String, String> params = new HashMap<>();
                params.put("domainCode", AppState.params.get("domainCode"));
                params.put("rank", AppState.params.get("rankId"));
                params.put("userAccount", MyApplication.getUserInfo().userid);
                params.put("yearType", "0");
                return params;
            }
        };
        VolleyService.addToQueue(getActivity(), sss);
    }

    public void loadIndustryCodes(final Context context) {

        // Stores the domain code in the field first so that loadCurrentExams, later in the chain,
        // uses the same value.
        domainCode = AppState.params.get("domainCode");
        final String url = "http://mobile.training.example/bss/service/getIndustryCodes?domainCode=" + domainCode;
        CharsetStringRequeset industryCodesRequest = new CharsetStringRequeset(0, url, response -> {
            Log.i("CurseFragment", response);
            response = response.trim();
            // Keeps the default codes when the trimmed body is empty, two characters or shorter,
            // or contains "-1".
            if (!TextUtils.isEmpty(response) && !response.contains("-1") && response.length() > 2) {
                // Takes everything after the first newline. With no newline, indexOf gives -1, so
                // the whole body is used: "x\n0101" gives "0101", and "0101" stays "0101".
                final int lineIndex = response.indexOf("\n") + 1;
                industryCodes = response.substring(lineIndex);
            }
            // Starts the exam chain with yearType "1", whether or not new codes were stored.
            loadExamList("1");
        }, error -> {
            // A failed request still continues the chain with the codes already held.
            loadExamList("1");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        VolleyService.addToQueue(context, industryCodesRequest);
    }

}
