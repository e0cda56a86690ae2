/*
 * Shows one course's courseware, description, notes and practice papers in four tab pages, and
 * times the study session while the screen is open. onCreate reads the course from the intent and
 * calls loadKejianList, which merges the server list with stored progress rows and then posts
 * message -2 to the handler. The handler builds the tabs through initViews and starts the
 * one-second timer thread. The timer and onActivityResult both write studyTime under a lock on the
 * activity, and the handler shows it as the title. Leaving goes through showExitDialog and
 * finishStudy, which report minutes studied and return time and progress to the caller; practice
 * picks go through commitStudy before a paper is fetched.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.android.volley.toolbox.StringRequest;
import com.mivetia.R;
import com.google.android.material.tabs.TabLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.PracticeListAdapter;
import app.adapter.CourseWareAdapter;
import app.adapter.TabPagerAdapter;
import app.adapter.CourseNoteAdapter;
import app.state.AppState;
import app.util.PrefUtil2;
import app.util.TimeUtils;
import app.util.VersionUtil;
import app.util.DialogUtils;
import app.util.NetworkErrorHandler;
import app.util.CaptchaVerifier;
import app.util.VolleyService;
import com.mivetia.tools.CharsetStringRequeset;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.BaseMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.mode.KeJianListRequestMode;
import bravario.com.bravario.mode.NoteList;
import bravario.com.bravario.mode.StudyMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CurseListActivity extends TitleBarActivity implements AdapterView.OnItemClickListener{
    private int courseId;
    private StudyMode studyMode;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> tabTitles = new ArrayList<>();
    private List<View> tabViews = new ArrayList<View>();

    private LayoutInflater inflater;
    private View passagesView;


    private ListView passageListView;
    private CourseWareAdapter passageAdapter;

    private List<KeJianListMode> kejianList = new ArrayList<KeJianListMode>();
    /**
     * Elapsed study seconds, seeded from the "Time" intent extra; the timer thread and
     * onActivityResult both write it inside a lock on this activity.
     */
    public int studyTime = 0;
    /**
     * Seconds added per timer tick: 1 while resumed, 0 while paused, so the thread keeps running
     * but the count freezes.
     */
    private int timerStep = 1;
    /**
     * Number of courseware items whose CourseWareStuts is 1, shown as the "done/total" right-hand
     * title text.
     */
    private int studyProgress = 0;
    private TextView passageEmptyText;
    private String courseDescription;
    private TextView descriptionView;
    private TextView industryNameView;
    private String industryName = "";
    private String courseName;

    private View detailsView;

    private TextView descriptionEmptyText;



    private View practiceView;
    private ListView practiceListView;
    private TextView practiceEmptyText;


    private XRecyclerView noteListView;
    private CourseNoteAdapter noteAdapter;

    /**
     * Size of the single notes page requested; it grows by 15 per load-more and resets to 15 on
     * refresh.
     */
    private int notePageSize = 15;


    /**
     * Notes from the previous response, kept only to compare with the next one when the server
     * count is open-ended.
     */
    private List<NoteList.DataBean.CourseNotesBean> courseNotes;


    private View notesView;
    private TextView noteEmptyText;
    private RelativeLayout industryLayout;

    DbManager dbManager;
    private RequestQueue requestQueue;
    /**
     * Courseware id last opened, stored as last_readkejian_id by saveStudyRecord.
     */
    private String lastKejianId;
    /**
     * Request code for the courseware screen; onActivityResult's parameter has the same name, so
     * the field is qualified there.
     */
    private static int requestCode = 1;
    private int clickPosition;
    private Thread timerThread;


    /**
     * Picks a paper series from 0 to 49 into AppState.position, used for the paper request in
     * commitStudy.
     */
    private void randomizeSeries() {
        Random randomSeriesGenerator = new Random();
        AppState.position = randomSeriesGenerator.nextInt(50);
    }

    /**
     * Message codes: -2 means the courseware list is ready and the page can be built, -1 means
     * loading failed, and any other value is the elapsed seconds to show as the title.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -2) {
                setContentLayout(R.layout.activity_curse_list);
                initViews();
                // Drops any existing child views before the pager adapter supplies the pages that
                // initViews prepared.
                viewPager.removeAllViews();
                TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
                viewPager.setAdapter(tabPagerAdapter); // 为viewpager 设置pageradapter
                tabLayout.setupWithViewPager(viewPager); // 将 tablayout 与 viewpager 关联起来
                tabLayout.setTabsFromPagerAdapter(tabPagerAdapter); // 给 tablayout 添加 tab
                if (kejianList == null || kejianList.size() == 0) {
                    passageEmptyText.setVisibility(View.VISIBLE);

                } else {
                    passageEmptyText.setVisibility(View.GONE);
                    for (int i = 0; i < kejianList.size(); i++) {
                        // Stamps each item with the current AppState.text before the adapter is
                        // created.
                        kejianList.get(i).clickId = AppState.text;
                    }
                    passageAdapter = new CourseWareAdapter(kejianList, CurseListActivity.this);
                    passageListView.setAdapter(passageAdapter);
                    passageListView.setOnItemClickListener(CurseListActivity.this);
                }
                // Counts completed items; with an empty list this stays 0 and the label reads
                // "0/0".
                for (KeJianListMode keJianListMode : kejianList) {
                    if (keJianListMode.CourseWareStuts == 1) {
                        studyProgress++;
                    }
                }
                setRightText(studyProgress + "/" + kejianList.size());
                // The title-bar back button goes through the same confirm-and-commit path as the
                // hardware back key.
                setReturnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExitDialog();
                    }
                });

            } else {
                if (msg.what == -1) {
                    showOtherError();
                } else {
                    // studyTime starts at the intent value and only grows by 0 or 1, so for normal
                    // values it stays clear of the -1 and -2 codes.
                    String time = TimeUtils.formatDuration(msg.what);
                    setTitle(time);
                }
            }
        }
    };


    @Override
    protected void loadKejianList() {

        courseNotes = new ArrayList<>();

        requestQueue = VolleyService.getRequestQueue(this);
        String url = "http://apps.coursehub.example/appbss/service/appCoureWarService!getCoureWarList.do?courseId=" + courseId + "&userAccount=" + MyApplication.getUserInfo().userid;
        // The response is JSON whose "rows" field holds a JSON array string of courseware items.
        requestQueue.add(new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String rows = jsonObject.getString("rows");
                    // If "rows" is empty, neither message -2 nor the timer is sent, so the loading
                    // view stays up.
                    if (!TextUtils.isEmpty(rows)) {
                        kejianList.clear();
                        JSONArray jsonArray = new JSONArray(rows);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String kejian_id = object.getString("kejian_id");
                            String type = object.getString("type");
                            String CourseWareStuts = object.getString("CourseWareStuts");
                            String isThereLink = object.getString("isThereLink");

                            String title = object.getString("title");

                            // Reuses the stored row for this id so locally saved progress
                            // survives; only the server fields are overwritten, and new rows start
                            // at zero progress.
                            KeJianListMode mode = dbManager.selector(KeJianListMode.class).where("kejian_id", "=", kejian_id).findFirst();
                            if (mode == null) {
                                mode = new KeJianListMode();
                                mode.progress = 0;
                                mode.progress_persent = 0;
                            }
                            mode.CourseWareStuts = Integer.parseInt(CourseWareStuts);
                            mode.title = title;
                            mode.kejian_id = kejian_id;
                            mode.curseId = courseId;
                            mode.type = type;
                            mode.isThereLink = isThereLink;
                            dbManager.saveOrUpdate(mode);
                            kejianList.add(mode);
                        }
                        // The page is built on the main thread through the handler, and timing
                        // starts only after a list parsed without error.
                        handler.sendEmptyMessage(-2);
                        startTimer();
                    }
                } catch (Exception e) {
                    Toast.makeText(CurseListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                handler.sendEmptyMessage(-1);
            }
        }));
    }


    public void showExitDialog() {

        // Only the positive button has an action; cancelling leaves the user on the page with the
        // timer running.
        DialogUtils.showTwoButtonDialog(this, getString(R.string.study_prompt), getString(R.string.ok), getString(R.string.cancel), new Runnable() {
            @Override
            public void run() {

                String url = "http://mobile.coursehub.example/useris/service/getcodes?domainCode=" + AppState.params.get("domainCode");

                VolleyService.addToQueue(CurseListActivity.this, new CharsetStringRequeset(url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String res) {
                        // The check is a substring match, so any response containing the character
                        // "1" takes the captcha path; otherwise study is committed with an empty
                        // validate value.
                        if (res.contains("1")) {
                            new CaptchaVerifier(CurseListActivity.this, new CurseListValidateListener(CurseListActivity.this));
                        } else {
                            finishStudy("");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                    }
                }));
            }
        }, null);
    }


    public void loadPracticeList() {
        String url = "http://mobile.coursehub.example/sps/service/getcoursestudy?courseId=" + courseId + "&version=" + VersionUtil.getVersionName(this) + "&userAccount=" + MyApplication.getUserInfo().userid;
        VolleyService.addToQueue(this, new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply is plain text split into lines; entries sit on the even indexes from 2
                // upward, and fewer than two lines means no practice at all.
                String[] concentBydotted = s.split("\n");
                if (concentBydotted.length / 2 == 0) {
                    AppState.courseRequests = new ArrayList<>();
                    practiceEmptyText.setVisibility(View.VISIBLE);
                    practiceListView.setVisibility(View.GONE);
                    return;
                }
                List<KeJianListRequestMode> listMode = new ArrayList<>();
                // With five lines, (5 - 1) / 2 = 2 entries are read from indexes 2 and 4; with two
                // lines the count is 0 and the empty view is shown below.
                for (int i = 0; i < (concentBydotted.length - 1) / 2; i++) {
                    String data = concentBydotted[i * 2 + 2];
                    KeJianListRequestMode requestMode = new KeJianListRequestMode();
                    // Each entry is "id_title_type": for "12_Intro_Quiz_1" the id is "12", the
                    // title "Intro_Quiz" (inner underscores stay) and the type "1".
                    requestMode.id = data.substring(0, data.indexOf("_"));
                    requestMode.title = data.substring(data.indexOf("_") + 1, data.lastIndexOf("_"));
                    requestMode.type = data.substring(data.lastIndexOf("_") + 1, data.length());
                    requestMode.curseId = courseId;
                    listMode.add(requestMode);
                }
                if (listMode.size() == 0) {
                    practiceEmptyText.setVisibility(View.VISIBLE);
                    practiceListView.setVisibility(View.GONE);
                } else {
                    practiceEmptyText.setVisibility(View.GONE);
                    practiceListView.setVisibility(View.VISIBLE);
                }
                // The adapter takes no list; it and commitStudy read AppState.courseRequests,
                // which commitStudy indexes by the clicked position.
                AppState.courseRequests = listMode;
                practiceListView.setAdapter(new PracticeListAdapter(CurseListActivity.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        }));
    }

    /**
     * Called from the handler after the layout is set, so the pager and tabs exist; each call
     * appends four views and four titles, and it also starts the first notes request.
     */
    public void initViews() {

        viewPager = (ViewPager) findViewById(R.id.vp_view);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        //课程
        inflater = LayoutInflater.from(this);
        passagesView = inflater.inflate(R.layout.curse_passages_layout, null);
        passageListView = (ListView) passagesView.findViewById(R.id.listview);

        detailsView = inflater.inflate(R.layout.curse_details_layout, null);
        descriptionView = (TextView) detailsView.findViewById(R.id.desc);
        industryNameView =  (TextView) detailsView.findViewById(R.id.industryName);
        industryLayout  = (RelativeLayout) detailsView.findViewById(R.id.industrylayout);

        descriptionView.setText(courseDescription);
        //行业
        if(!TextUtils.isEmpty(industryName) && !industryName.equals("null")){
            industryNameView.setText(industryName);
            industryLayout.setVisibility(View.VISIBLE);
        }else{
            industryLayout.setVisibility(View.GONE);
        }
        practiceView = inflater.inflate(R.layout.activity_practice_list,null);

        //笔记
        notesView = inflater.inflate(R.layout.activity_note_list,null);
        noteListView  = (XRecyclerView) notesView.findViewById(R.id.note_list_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        noteListView.setLayoutManager(layoutManager);
        noteListView.setLoadingMoreProgressStyle(-1);
        noteAdapter = new CourseNoteAdapter(this,null);
        noteListView.setAdapter(noteAdapter);
        loadNotes(notePageSize);

        // Refresh goes back to 15 notes; load-more always refetches page 1 with a larger size, so
        // two load-mores ask for pageSize=45.
        noteListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                notePageSize = 15;
                noteListView.setLoadingMoreEnabled(true);
                loadNotes(notePageSize);
                noteListView.reset();
            }

            @Override
            public void onLoadMore() {
                notePageSize += 15;
                loadNotes(notePageSize);
            }
        });


        passageEmptyText = (TextView) passagesView.findViewById(R.id.textview1);
        descriptionEmptyText = (TextView) detailsView.findViewById(R.id.textview2);
        practiceEmptyText = (TextView)practiceView.findViewById(R.id.textview3);
        noteEmptyText = (TextView) notesView.findViewById(R.id.textview4);

        // The empty text shows only when both description and industry are missing.
        if (TextUtils.isEmpty(courseDescription) && TextUtils.isEmpty(industryName)) {
            descriptionEmptyText.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionEmptyText.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
        }



        practiceListView = (ListView) practiceView.findViewById(R.id.practice_list_listview);

        // Practice starts only after the user confirms that study timing ends and practice timing
        // begins; the clicked index goes to the task.
        practiceListView.setOnItemClickListener((adapterView, view, i, l) ->
                DialogUtils.showTwoButtonDialog(this, "继续会结束学习计时，开始练习计时"
                        , getString(R.string.continuebtn)
                        , getString(R.string.cancel)
                        , new CurseListCheckTask(this, i)
                        , null));

        tabViews.add(passagesView);
        tabViews.add(detailsView);
        tabViews.add(notesView);
        tabViews.add(practiceView);


        tabTitles.add(getString(R.string.passages));
        tabTitles.add(getString(R.string.details));
        tabTitles.add(getString(R.string.note));
        tabTitles.add(getString(R.string.practice));

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)), true);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is practiceView, the fourth view added, so the practice list is fetched
                // again each time that page is selected.
                if (position == 3) {
                    loadPracticeList();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Finds this course's study row or creates one, records the last opened courseware if known,
     * and saves it; database errors are only logged.
     */
    public void saveStudyRecord() {
        try {
            studyMode = dbManager.selector(StudyMode.class).where("courseId", "=", courseId).findFirst();
            if (studyMode == null) {
                // 课程列表还没有列出过该课程（如从搜索打开的其他课程）
                studyMode = new StudyMode();
                studyMode.setCourseId(courseId);
            }
            if(!TextUtils.isEmpty(lastKejianId)){
                studyMode.last_readkejian_id = lastKejianId;
            }
            dbManager.saveOrUpdate(studyMode);
        } catch (DbException e) {
            Log.e("CurseListActivity", e.getMessage());
        }
    }


    /**
     * Back from a courseware screen: rereads every stored courseware row, copies progress into the
     * matching in-memory item by kejian_id, and recounts completed ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<KeJianListMode> KeJIanListArray = null;
        try {
            KeJIanListArray = dbManager.findAll(KeJianListMode.class);
            int count = 0;
            for (int i = 0; i < KeJIanListArray.size(); i++) {
                KeJianListMode keJianListMode = KeJIanListArray.get(i);
                int pos = -1;
                for (int j = 0; j < kejianList.size(); j++) {
                    if (keJianListMode != null && keJianListMode.kejian_id != null && kejianList != null && kejianList.get(j) != null) {

                        if (keJianListMode.kejian_id.equals(kejianList.get(j).kejian_id)) {
                            pos = j;
                            break;
                        }
                    }
                }
                if (keJianListMode != null && pos != -1) {
                    if (keJianListMode.CourseWareStuts == 1) {
                        count++;
                    }
                    kejianList.get(pos).progress = keJianListMode.progress;
                    kejianList.get(pos).page_count = keJianListMode.page_count;
                    kejianList.get(pos).progress_persent = keJianListMode.progress_persent;
                    kejianList.get(pos).CourseWareStuts = keJianListMode.CourseWareStuts;
                }
            }
            // The count can only rise: with five items, two done before and three stored now, the
            // label becomes "3/5"; a lower stored count keeps the old value.
            if(count >= studyProgress){
                studyProgress = count;
                setRightText(studyProgress  + "/" + kejianList.size());
            }else{
                setRightText(studyProgress  + "/" + kejianList.size());
            }

            setReturnImage(R.drawable.ic_back);
            lastKejianId = AppState.text;
            passageAdapter.notifyDataSetChanged();
        } catch (DbException e) {
            Log.d("msg", e.getMessage());
        }
        // The courseware screen returns its own "time" extra, which replaces the local count under
        // the same lock the timer uses; without the extra the value is kept.
        if(requestCode == CurseListActivity.requestCode && data != null){
            synchronized (this) { studyTime  = data.getIntExtra("time" , studyTime); }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The database manager must be set before loadKejianList, because its response handler reads
     * and writes progress rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication myApplication = (MyApplication) getApplicationContext();
        setReturnImage(R.drawable.ic_back);
        dbManager = x.getDb(myApplication.getDaoConfig());
        Intent intent = this.getIntent();
        courseId = intent.getIntExtra("courseId", 0);
        courseName =  intent.getStringExtra("courseName");
        courseDescription = intent.getStringExtra("courseDiscription");
        industryName = intent.getStringExtra("industryName");

        lastKejianId = intent.getStringExtra("click_kejian_id");
        studyTime  = intent.getIntExtra("Time" , 0);
        showContentLoading();
        loadKejianList();
    }



    /**
     * Opens the chosen courseware, passing current study seconds so the next screen can continue
     * the count and return it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(CurseListActivity.this ,CurseDetailsActivity.class);
        lastKejianId = kejianList.get(position).kejian_id;
        clickPosition = position;
        intent.putExtra("click_pos" ,position);
        intent.putExtra("id", lastKejianId);
        intent.putExtra("type",kejianList.get(position).type);
        intent.putExtra("isThereLink",kejianList.get(position).isThereLink);

        intent.putExtra("time" ,studyTime);
        intent.putExtra("courseName" ,courseName);
        intent.putExtra("courseId",courseId);
        intent.putExtra("CourseWareStuts", kejianList.get(position).CourseWareStuts);
        startActivityForResult(intent,requestCode);

    }

    /**
     * The back key is consumed and routed to the exit dialog, so the activity closes only after
     * study is committed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showExitDialog();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * Adds timerStep each second and posts the total to the handler; while paused the same value
     * is posted again every second.
     */
    private void startTimer() {

        timerThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        synchronized (CurseListActivity.this) { studyTime += timerStep; }
                        handler.sendEmptyMessage(studyTime);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        timerThread.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops counting while the screen is not visible; onResume sets it back to 1.
        timerStep = 0;
    }

    @Override
    protected void onDestroy() {
        // Without the interrupt the thread would keep posting to the handler after the activity is
        // gone.
        if (timerThread != null) {
            timerThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes notes with the current page size when the user comes back from another screen.
        loadNotes(notePageSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // passageAdapter exists only after the courseware list loaded, so the items are restamped
        // only then.
        if(passageAdapter != null){
            for (int i = 0; i < kejianList.size(); i++) {
                kejianList.get(i).clickId = AppState.text;
            }
            passageAdapter.notifyDataSetChanged();
        }
        timerStep = 1;
    }

    /**
     * Commits study time before a practice paper opens, then fetches the paper for the practice
     * entry at position.
     */
    final void commitStudy(int position , String resId) {
        // stime is sent in whole minutes by integer division: 125 seconds gives 2.
        VolleyService.sendWithSsidAlias("http://mobile.coursehub.example/pss/service/postPoint?operateType=spoint&userAccount=" + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode + "&stime=" + studyTime / 60 + "&version=" + VersionUtil.getVersionName(this), this);
        String url = "http://mobile.coursehub.example/sss/service/coursewareService!commitStudy.do?domainCode=" + AppState.currentUser.data.domainCode + "&userAccount=" + AppState.currentUser.data.userAccount + "&stime=" + studyTime / 60 + "&ssid=" + PrefUtil2.getString("sid") + "&validate=" + resId + "&type=" + 2;
        VolleyService.addToQueue(this, new CharsetStringRequeset(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("111", "onValidate: " + response);
                BaseMode mode = new Gson().fromJson(response,BaseMode.class);
                int code = mode.code;
                if (code == 200) {
                    // Practice type "1" gets a random series 0 to 49; every other type uses series
                    // 0.
                    if (AppState.courseRequests.get(position).type.trim().equals("1")) {
                        randomizeSeries();
                    } else {
                        AppState.position = 0;
                    }
                    VolleyService.addToQueue(CurseListActivity.this, new CharsetStringRequeset("http://mobile.coursehub.example/ess/service/getpaper?paperId=" + AppState.courseRequests.get(position).id + "&series=" + AppState.position + "&version=" + VersionUtil.getVersionName(CurseListActivity.this) + "&userAccount=" + MyApplication.getUserInfo().userid, new ExamListResponseListener(CurseListActivity.this, position), new Response.ErrorListener() {

                        public void onErrorResponse(VolleyError error) {
                            NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);

                        }
                    }));
                } else if(code == 300) {
                    showToast(mode.msg);
                    Intent intent = new Intent();
                    MyApplication.clearLoginInfo();
                    intent.setClass(CurseListActivity.this, LoginActivity.class);
                    startActivity(intent);
                    BaseActivity.getInstance().finish();
                    CurseListActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
            }
        }));

    }

    /**
     * Reports study points, sets the result extras and saves the study record before committing,
     * so the result is already in place when finish runs on success.
     */
    void finishStudy(String validate) {

        VolleyService.sendWithSsidAlias("http://mobile.coursehub.example/pss/service/postPoint?operateType=spoint&userAccount=" + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode + "&stime=" + studyTime / 60 + "&version=" + VersionUtil.getVersionName(this), this);

        Intent intent2 = new Intent();
        intent2.putExtra("time", studyTime);
        intent2.putExtra("study_progress", studyProgress);
        saveStudyRecord();
        // Result code 0 carries "time" in seconds and "study_progress" as the completed count.
        setResult(0, intent2);
        String url = "http://mobile.coursehub.example/sss/service/coursewareService!commitStudy.do?domainCode=" + AppState.currentUser.data.domainCode + "&userAccount=" + AppState.currentUser.data.userAccount + "&stime=" + studyTime / 60 + "&ssid=" + PrefUtil2.getString("sid") + "&validate=" + validate + "&type=" + 2;
        VolleyService.addToQueue(CurseListActivity.this, new CharsetStringRequeset(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("111", "onValidate: " + response);
                BaseMode mode = new Gson().fromJson(response,BaseMode.class);
                int code = mode.code;
                if (code == 200) {
                    finish();
                } else if(code == 300) {
                    showToast(mode.msg);
                    Intent intent = new Intent();
                    MyApplication.clearLoginInfo();
                    intent.setClass(CurseListActivity.this, LoginActivity.class);
                    startActivity(intent);
                    BaseActivity.getInstance().finish();
                    CurseListActivity.this.finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        }));
    }

    /**
     * Always requests page 1 with a growing page size, so each load returns all notes fetched so
     * far and replaces the adapter contents.
     */
    private void loadNotes(final  int pageSize){

        VolleyService.syncSystemTime(this);
        String url = "http://apps.coursehub.example/appbss/service/appNoteService!getUserNotes.do?page=" + 1 + "&userAccount=" + AppState.getUserAccount() +
                "&courseId=" +  courseId + "&pageSize=" + pageSize;
        Log.e("222" , "getNoteData: " + url);
        VolleyService.addToQueue(this, new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("222" , "onResponse: " + response);
                Gson gson = new Gson();
                BaseMode modeBase = gson.fromJson(response,BaseMode.class);
                NoteList noteList = gson.fromJson(response,NoteList.class);
                // A total of "0" hides the list and shows the empty text.
                if(!modeBase.getTotal().equals("0")){
                    noteListView.setVisibility(View.VISIBLE);
                    noteEmptyText.setVisibility(View.GONE);
                    String countSize = noteList.getData().get(0).getCourseNoteCount();
                    NoteList.DataBean dataBean  =  noteList.getData().get(0);
                    // A count containing "+" gives no exact total, so the end is found by
                    // comparing lists: if a larger page returns the same notes as the last
                    // request, loading more stops.
                    if(countSize.contains("+")){
                        noteListView.loadMoreComplete();
                        noteAdapter.setCourseNotes(dataBean.getCourseNotes());
                        Log.e("111","是否相等: " + courseNotes.equals(dataBean.getCourseNotes()));
                        if (courseNotes.equals(dataBean.getCourseNotes())) {
                            noteListView.noMoreLoading();
                            noteListView.setLoadingMoreEnabled(false);
                        }
                        courseNotes = dataBean.getCourseNotes();

                        Log.e("111" , "getNoteData: " + dataBean.getCourseNotes().toString());
                    }else {
                        Log.e("222" , "onResponse: " + countSize);
                        // An exact count below the page size means everything is shown: a count of
                        // 20 with pageSize 30 stops load-more, while 40 with pageSize 30 keeps it
                        // on.
                        if(Integer.valueOf(countSize) < pageSize){
                            noteListView.loadMoreComplete();
                            noteAdapter.setCourseNotes(dataBean.getCourseNotes());
                            noteListView.noMoreLoading();
                            noteListView.setLoadingMoreEnabled(false);
                        }else{
                            noteListView.loadMoreComplete();
                            noteAdapter.setCourseNotes(dataBean.getCourseNotes());
                        }
                    }
                }else{
                    noteListView.setVisibility(View.GONE);
                    noteEmptyText.setVisibility(View.VISIBLE);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // onRestart can request notes before initViews has created the list, so the list
                // is checked before use here.
                if (noteListView != null) {
                    noteListView.loadMoreComplete();
                }
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        }));

    }

}
