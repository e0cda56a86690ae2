/*
 * Shows the courses of one category, passed in as an intent extra, in a searchable list, with a
 * rotating notice above it of exams that are running or about to start. Creation first looks up
 * industry codes and only then requests the exam list, so the notice always waits for that lookup,
 * whether it succeeds or fails. The course list is first requested from onResume through loadData.
 * It is parsed into StudyMode objects and handed to the main-thread handler, which builds a fresh
 * adapter each time. Tapping a course opens its detail screen for a result, and the returned
 * progress is written back into the tapped entry through selectedIndex.
 */
package bravario.com.bravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.google.gson.Gson;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.ExamMode;
import bravario.com.bravario.mode.StudyMode;
import bravario.com.bravario.utils.ApiStringRequest;
import app.util.PrefUtil2;
import com.mivetia.tools.HttpTools;
import app.util.TimeUtils;
import bravario.com.bravario.view.AutoVerticalScrollTextView;
import bravario.com.bravario.view.ExamNoticeScroller;
import bravario.com.bravario.view.SpaceItemDecoration;

import app.base.core.adapter.CourseListAdapter;
import app.state.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程列表页面 通过courseClassify参数来区别
 */
public class LearnCurseListActivity extends TitleBarActivity implements ExamNoticeScroller.OnExamClickListener {
    private TextView noDataView;
    private RecyclerView recyclerView;
    private LinearLayout noticeLayout;
    private CourseListAdapter courseAdapter;
    private AutoVerticalScrollTextView noticeScrollView;
    private TextView emptyTextView;
    private List<StudyMode> courseList = new ArrayList<>();//课程列表集合
    private String courseClassify;//课程类别
    private String courseName;

    /**
     * Assigned only when parseExamList finds at least one exam to show, which is why onDestroy
     * checks examList before stopping it.
     */
    private ExamNoticeScroller noticeScroller;

    /**
     * Typing here filters the adapter in place; while the box holds text, onResume re-applies the
     * filter instead of reloading from the server.
     */
    private EditText searchEdit;
    private List<StudyMode> filteredCourses = new ArrayList<>();
    private int pageIndex;
    /**
     * Position in the full courseList of the course last opened; set in openCourseDetail and read
     * when that screen returns a result.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_learn_curselist);
        Intent intent = getIntent();
        // The category value is sent unchanged as courseClassify in the course-list request.
        courseClassify = intent.getStringExtra("mCurseType");
        courseName = intent.getStringExtra("mCurseName");
        setTitleText(courseName);
        setLeftIcon(R.drawable.ic_back);
        domainCode = AppState.params.get("domainCode");
        initViews();
        setupSearch();
        // Course loading is not started here; onResume, which always follows onCreate, triggers it
        // through refreshSearch.
        loadIndustryCodes(this);
    }

    private String domainCode = "";
    /**
     * Sent as industryCodes in the exam request; this default stays in place unless the lookup
     * returns a usable answer.
     */
    private String industryCodes = "00000000";
    /**
     * Replaced by a new list at the start of each exam request and filled by parseExamList.
     */
    private ArrayList<ExamMode> examList = new ArrayList<>();

    /**
     * 获取行业代码后加载考试列表
     */
    public void loadIndustryCodes(Context context) {
        String url = "http://mobile.learning.example/bss/service/getIndustryCodes" + "?domainCode=" + AppState.params.get
                ("domainCode") + "" +
                "&userAccount=" + MyApplication.getInstance().userid + "&ssid=" + PrefUtil2.getString("sid");
        String toast = ("🌈" + url);
        HttpTools.requestByGet(context, new ApiStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resultBean) {
                        String industryCodes = resultBean.trim();
                        // An answer counts as usable only when it is non-blank, contains no "-1"
                        // and is longer than two characters; anything else keeps the current
                        // codes.
                        if (!TextUtils.isEmpty(industryCodes) && !industryCodes.contains("-1") && industryCodes.length() > 2) {
                            // Keeps the text after the first line break; with no line break
                            // indexOf gives -1, the offset becomes 0 and the whole trimmed answer
                            // is used.
                            LearnCurseListActivity.this.industryCodes = industryCodes.substring(industryCodes.indexOf("\n") + 1);
                        }
                        // The exam list is requested from both the success and the error path, so
                        // the notice still loads when the lookup fails.
                        loadExamList();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadExamList();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return new HashMap<String, String>();
                    }
                }

        );

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // noticeScroller is only created in the branch of parseExamList that runs for a non-empty
        // examList, so the size check stands in for a null check.
        if (examList.size() > 0) {
            noticeScroller.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume, which makes this the place where the course list is first
        // requested.
        refreshSearch();
    }

    @Override
    protected void loadData() {
        // Reached through refreshSearch whenever the search box is empty.
        loadCourseList();
    }

    public void initViews() {
        recyclerView = findViewById(R.id.recycleview_v);
        emptyTextView = findViewById(R.id.take_exam_no_tv);
        int space = getResources().getDimensionPixelSize(R.dimen.message_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        //设置管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Container of the exam notice; parseExamList shows or hides it.
        noticeLayout = (LinearLayout) findViewById(R.id.rr);
        noticeScrollView = findViewById(R.id.textview_auto_roll);
        noDataView = (TextView) findView(R.id.textview_nodata);

    }


    /**
     * 获取课程列表
     */
    private void loadCourseList() {
        String domainCode = AppState.params.get("domainCode");
        // Without a domain code no request is sent, and the list keeps whatever it showed before.
        if (TextUtils.isEmpty(domainCode)) {
            Toast.makeText(LearnCurseListActivity.this, "domainCode为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks for all pages at once, so no paging is handled here.
        String url = "http://apps.learning.example/appbss/service/appCourseService!getappbasecourselist.do" + "?domainCode=" + domainCode + "&rankId=" + AppState.params.get("rankId") +
                "&politicsCode=" + AppState.params.get("politicsCode") + "&userAccount=" + MyApplication.getInstance().userid
                + "&courseClassify=" + courseClassify + "&terminalCode=ANDROID_HD&page=all&isUpGrade=1";
        // Parsing runs in the response callback; request failures go to handleRequestError in the
        // base class.
        HttpTools.requestByGet(this, new ApiStringRequest(url, response ->
                LearnCurseListActivity.this.parseCourseList(response), LearnCurseListActivity.this::onCourseListError));
    }

    /**
     * 获取考试列表
     */
    private void loadExamList() {
        // Starting from a new list means a repeated request does not add exams to the previous
        // result.
        examList = new ArrayList<>();
        String url = "http://mobile.learning.example/ess/service/myexam/myExamAo!doGetPcExamList.do" + "?domainCode=" + AppState.params.get("domainCode") + "&rank=" + AppState.params.get
                ("rankId")
                + "" +
                "&yearType=1" +
                "&userAccount=" + MyApplication.getInstance().userid + "&industryCodes=" + industryCodes + "&politicsCode="
                + AppState.params.get("politicsCode") + "&languageType=1";
        HttpTools.requestByGet(this, new ApiStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseExamList(response);
                    }
                }, new Response.ErrorListener() {
                    // A failed exam request is ignored and leaves the notice area untouched.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return new HashMap<String, String>();
                    }
                }

        );
    }

    /**
     * 设置搜索框
     */
    private void setupSearch() {
        searchEdit = (EditText) findViewById(R.id.searsh_edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering happens inside the adapter's own filter; before the first course
                // response there is no adapter and the text change is ignored.
                if (courseAdapter != null) {
                    courseAdapter.getSearchFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private boolean isTouchOutside(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; any other focused view, or none, returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // The view's top-left corner in window coordinates is compared with the touch point.
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For
            // example, a box at left 20 with width 300 counts x only strictly between 20 and 320
            // as inside.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 课程列表返回数据
     */
    private void parseCourseList(String response) {
        String msg = ("课程列表" + response);
        try {
            JSONObject json = new JSONObject(response);
            String rows = json.getString("rows");
            // Cleared only after "rows" has been read, so a response without that key keeps the
            // old list, while empty rows leave the list empty.
            courseList.clear();
            List<Integer> courseIdList = new ArrayList<>();
            if (!TextUtils.isEmpty(rows)) {
                courseList.clear();
                JSONArray jsonArray = new JSONArray(rows);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject studyJsonObject = jsonArray.getJSONObject(i);
                    int isLeaned = studyJsonObject.getInt("isLearned");//是否学完
                    int courseId = studyJsonObject.getInt("courseId");//课程id
                    StudyMode studyMode = new StudyMode();
                    studyMode.setCourseId(courseId);
                    // Every parsed id is collected, and the list is saved under courseIdList after
                    // the loop.
                    courseIdList.add(courseId);
                    String targetDomainCode = studyJsonObject.getString("targetDomainCode");
                    String industryName = studyJsonObject.getString("industryName");
                    String jpgPath = studyJsonObject.getString("jpgPath");
                    int status = studyJsonObject.getInt("status");
                    String courseDiscription = studyJsonObject.getString("courseDiscription");
                    int courseType = studyJsonObject.getInt("courseType");
                    int practiceExist = 0;
                    // practiceExist is optional and defaults to 0. The other fields are read with
                    // getString, getInt or getDouble, which throw when a key is missing and end
                    // the whole parse in the catch block.
                    if (studyJsonObject.has("practiceExist")) {
                        practiceExist = studyJsonObject.getInt("practiceExist");//随堂练习是否存在
                    }
                    studyMode.setPracticeExist(practiceExist);
                    String domainCode = studyJsonObject.getString("domainCode");
                    String rankIds = studyJsonObject.getString("rankIds");
                    String creator = studyJsonObject.getString("creator");
                    String courseName = studyJsonObject.getString("courseName");
                    studyMode.setCourseDiscription(courseDiscription);
                    studyMode.setCourseName(courseName);
                    studyMode.setCourseType(courseType);
                    studyMode.setCreator(creator);
                    studyMode.setDomainCode(domainCode);
                    studyMode.setJpgPath(jpgPath);
                    studyMode.setRankIds(rankIds);
                    studyMode.setStatus(status);
                    studyMode.setTargetDomainCode(targetDomainCode);
                    studyMode.setIndustryName(industryName);
                    // Entries without publicTime use createdTime for the same field.
                    if (studyJsonObject.has("publicTime")) {
                        String publicTime = studyJsonObject.getString("publicTime");
                        studyMode.setPublicTime(publicTime);
                    } else {
                        String createdTime = studyJsonObject.getString("createdTime");
                        studyMode.setPublicTime(createdTime);
                    }
                    int studyCourseWareCount = studyJsonObject.getInt("studyCourseWareCount");
                    studyMode.setStudyCourseWareCount(studyCourseWareCount);
                    int courseWareCount = studyJsonObject.getInt("courseWareCount");
                    studyMode.setCourseWareCount(courseWareCount);
                    double studyCoursePeriodCount = studyJsonObject.getDouble("studyCoursePeriodCount");
                    // The period count is a double but progress is an int, so the cast drops the
                    // fraction; for example, 2.7 becomes 2.
                    studyMode.setProgress((int) studyCoursePeriodCount);
                    if (studyJsonObject.has("courseWarePeriod")) {
                        String courseWarePeriod = studyJsonObject.getString("courseWarePeriod");
                        studyMode.setCourseWarePeriod(courseWarePeriod);
                    } else {
                        // Without courseWarePeriod, the courseware count is used as text; for
                        // example, 5 becomes "5".
                        studyMode.setCourseWarePeriod((courseWareCount + ""));
                    }
                    courseList.add(studyMode);

                }
            }
            // Saved in List.toString form, such as "[12, 34]"; MonthlyAttendanceActivity strips
            // the brackets and spaces and sends "12,34".
            PrefUtil2.putString("courseIdList", courseIdList.toString());
            // The handler rebuilds the adapter from courseList on the main thread.
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            // A parse error still rebuilds the adapter and shows whatever courses were added
            // before the failing entry; the saved id list is not updated in that case.
            handler.sendEmptyMessage(0);
        }
    }

    private void onCourseListError(VolleyError volleyError) {
        handleRequestError(volleyError);
    }

    private void parseExamList(String response) {
        response = response.trim();
        // A response of two characters or fewer, such as an empty array, yields no exams.
        if (response.length() > 2) {
            // The first and last characters are dropped, on the assumption that they are the array
            // brackets. The text is then split between objects at each "},{", keeping the braces
            // on both sides, so each piece is one JSON object for Gson.
            String substring = response.substring(1, response.length() - 1);
            String[] split = substring.replace("},{", "},,,{").split(",,,");
            for (int i = 0; i < split.length; i++) {
                Gson gson = new Gson();
                ExamMode examMode = gson.fromJson(split[i], ExamMode.class);
                // All comparisons are in milliseconds, against the server time carried inside each
                // exam.
                long syTime = examMode.sysTime;
                // An exam is in progress when the server time lies between its begin and end
                // times, both ends included.
                if (TimeUtils.parseDateMinuteToMillis(examMode.examBeginTime, 1) <= syTime && syTime <= TimeUtils.parseDateMinuteToMillis(examMode.examEndTime,
                        1)) {
                    examMode.setNotifiString(examMode.examName + " 正在考试");
                    examList.add(examMode);
                } else if (TimeUtils.parseDateMinuteToMillis(examMode.examBeginTime, 1) - syTime > 0 && ((TimeUtils.parseDateMinuteToMillis(examMode.examEndTime,
                        1) - syTime) / 1000 / 60 / 60 <= 24 * 4)) {
                    examMode.setNotifiString(examMode.examName + " 即将开始考试");
                    examList.add(examMode);
                }
            }
        }
        String toast = ("🌈考试预告:" + examList.size());
        if (examList.size() > 0) {
            noticeLayout.setVisibility(View.VISIBLE);
            // Rotates the notice text every 5000 ms and reports taps to onExamItemClick with an
            // index into examList.
            noticeScroller = new ExamNoticeScroller(noticeScrollView, examList);
            noticeScroller.setInterval(5000).start();
            noticeScroller.setOnExamClickListener(this);
        } else {
            noticeLayout.setVisibility(View.GONE);
            //给RecyclerView设置上边距
            setListTopMargin();
        }
    }

    private void refreshSearch() {
        // An empty box reloads the whole list from the server; a non-empty one only re-filters the
        // current adapter, so no fresh data is fetched while a search is active.
        if (searchEdit == null || TextUtils.isEmpty(searchEdit.getText())) {
            loadData();
        } else if (courseAdapter != null) {
            courseAdapter.getSearchFilter().filter(searchEdit.getText());
        }
    }

    @Override
    public void onExamItemClick(int position, CharSequence title) {
        // position indexes examList, the same list that was given to the scroller.
        ExamMode item = examList.get(position);
        Intent intent = new Intent(this, ExamNotifyActivity.class);
        // Numeric fields are passed as strings, and "From" is fixed at "1" for this screen.
        intent.putExtra("examJoinNum", item.examJoinNum + "");
        intent.putExtra("examCommitNum", item.examCommitNum + "");
        intent.putExtra("examName", item.examName);
        intent.putExtra("examScore", item.examScore + "");
        intent.putExtra("examResultScore", item.examResultScore);
        intent.putExtra("examPassScore", item.examPassScore + "");
        intent.putExtra("examTime", item.examTime + "");
        intent.putExtra("examPaperId", item.examPaperId + "");
        intent.putExtra("id", item.id + "");
        intent.putExtra("RandomType", item.examPaperType + "");
        intent.putExtra("From", "1");
        // The whole exam object is also shared through AppState.
        AppState.currentExam = item;
        startActivity(intent);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch-down is checked, and the event is always passed on so views still
        // receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in openCourseDetail; a result
        // without data is ignored.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            onStudyResult(resultCode, data);
        }
        // super is called for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onStudyResult(int resultCode, Intent data) {
        // 0 is the value of Activity.RESULT_CANCELED, so this branch runs when the detail screen
        // finishes with that code and still returns data.
        if (resultCode == 0) {
            int study_progress = data.getIntExtra("study_progress", 0);
            double study_coursewareperoid = data.getDoubleExtra("study_coursewareperoid", 0);
            // A zero period, which is also the default when the extra is missing, keeps the old
            // progress; otherwise the value is truncated, for example 3.5 becomes 3.
            if (study_coursewareperoid != 0) {
                courseList.get(selectedIndex).progress = (int) study_coursewareperoid;
            }
            // The count is always overwritten and falls back to 0 when the extra is absent.
            courseList.get(selectedIndex).studyCourseWareCount = study_progress;
            // onActivityResult arrives before onResume, so with an empty search box onResume
            // reloads the list right after this update.
            courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so messages
     * are handled on the main thread and may touch views.
     */
    private Handler handler = new Handler() {

        // mList is the list the adapter passes to its click listener, which may be a filtered one.
        private void openCourseDetail(View view, int pos, List mList) {
            // AppState.currentUrl receives the course name, and AppState.pageIndex the course id.
            AppState.currentUrl = ((StudyMode) mList.get(pos)).courseName;
            AppState.pageIndex = ((StudyMode) mList.get(pos)).courseId;
            String curseId = "AppStore.curseId" + ((StudyMode) mList.get(pos)).courseId;
            String cursId = "AppStore.curseId" + AppState.pageIndex;
            StudyMode studyMode = (StudyMode) mList.get(pos);
            // indexOf maps the tapped item back to its place in the full courseList, the list that
            // onStudyResult updates.
            selectedIndex = courseList.indexOf(studyMode);
            // The whole course is saved as JSON under lianXiData.
            PrefUtil2.putString("lianXiData", new Gson().toJson(studyMode).trim());
            Intent intent = new Intent();
            intent.setClass(LearnCurseListActivity.this, CurseListActivity.class);
            intent.putExtra("courseId", studyMode.courseId);
            intent.putExtra("courseName", studyMode.getCourseName());
            intent.putExtra("courseWareCount", studyMode.getCourseWareCount());
            intent.putExtra("courseDiscription", studyMode.courseDiscription);
            intent.putExtra("industryName", studyMode.getIndustryName());
            // Request code 1 is the code that onActivityResult checks.
            LearnCurseListActivity.this.startActivityForResult(intent, 1);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Only message 0 is handled; parseCourseList sends it on both success and failure.
            if (msg.what == 0) {
                if (courseList != null) {
                    // A new adapter replaces the old one on every load, so the click listener is
                    // attached again each time.
                    courseAdapter = new CourseListAdapter(LearnCurseListActivity.this, courseList);
                    recyclerView.setAdapter(courseAdapter);
                    //设置每一个item的点击事件
                    courseAdapter.setOnItemClickListener((view, position, mList) -> openCourseDetail(view, position, mList));
                }

            }
        }
    };

    /**
     * 给recycleview 设置上边距
     */
    private void setListTopMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        // Layout parameter margins are in pixels.
        params.topMargin = 60;
        recyclerView.setLayoutParams(params);

    }


}
