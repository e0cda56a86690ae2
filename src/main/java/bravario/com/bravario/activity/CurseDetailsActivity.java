/*
 * Shows one courseware item of a course, picking a fragment by the item's type and counting study
 * seconds while the screen is in front. onCreate reads the intent extras, starts the one-second
 * timer and calls loadCourseWares. That method merges the server list with local database rows
 * into kejianList, then calls initViews, which binds the tabs and calls setupPopups, which loads
 * currentMode and calls showFragmentForType. The fields kejianId, curseType, isThereLink,
 * courseWareStuts and currentIndex describe the item on screen. The catalog popup and
 * showNextChapter/showPrevChapter change them together before the fragment is rebuilt. The back
 * key and the title bar's return button either reopen the course list, finish, or ask to submit
 * study time.
 */
package bravario.com.bravario.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.mivetia.R;
import com.umeng.analytics.MobclickAgent;

import app.state.AppState;

import app.util.CaptchaVerifier;
import app.util.DialogUtils;
import app.util.EmptyCommonCallback;
import app.util.HttpUtils;
import app.util.LogUtil;
import app.util.NetworkErrorHandler;
import app.util.PermissionUtil;
import app.util.PrefUtil2;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VersionUtil;
import app.util.VolleyService;

import bravario.com.bravario.baidutts.BaseVoiceActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.CoursePdfFragment;
import bravario.com.bravario.fragment.CoursePictureFragment;
import bravario.com.bravario.fragment.CurseTextFragment;
import bravario.com.bravario.fragment.CurseTextFragment2;
import bravario.com.bravario.fragment.CurseVideoFragment;
import bravario.com.bravario.fragment.CurseWebFragment;
import bravario.com.bravario.mode.BaseMode;
import bravario.com.bravario.mode.KeJianDetailMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.view.NoteDialog;
import bravario.com.bravario.view.popup.NotesPopup;
import bravario.com.bravario.view.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class CurseDetailsActivity extends BaseVoiceActivity implements View.OnClickListener {

    /**
     * Log tag, used only by the permission result logging in onActivityResult.
     */
    private final String TAG = CurseDetailsActivity.class.getSimpleName();

    /**
     * Opened in onCreate from the application's DaoConfig; holds KeJianListMode rows, which keep
     * each courseware's progress and status between visits.
     */
    public DbManager db2;
    private FrameLayout contentLayout;

    /**
     * 要显示的内容
     */
    public Fragment currentFragment;
    /**
     * Replaced on every switchFragment call and committed there.
     */
    private FragmentTransaction fragmentTransaction;

    private LinearLayout bottomBar;

    /**
     * Index 0 is the catalog tab, 1 the setting tab and 2 the progress tab. The array is built in
     * initViews, so code that indexes it must not run before the list has loaded.
     */
    private RadioButton[] tabButtons;

    /**
     * Catalog popup, rebuilt on every setupPopups call, so it always holds the current kejianList
     * and kejianId.
     */
    private NotesPopup contentPopup;
    /**
     * Holds either a ProgressPopup built here or the progressPopup taken from a
     * CurseTextFragment2, depending on which fragment was showing when the progress tab was
     * pressed.
     */
    private ProgressPopup settingPopup;

    /**
     * Volley queue kept from the last loadCourseWares call.
     */
    private RequestQueue requestHandle;

    /**
     * 当前课件id
     */
    private String kejianId;
    /**
     * 课程Id
     */
    private int courseId;
    private int courseWareCount;
    /**
     * addStudyRecord returns early while this is 1. onCreate sets it to 1 when opened from the
     * course list, and navigation copies it from the chosen list entry.
     */
    private int courseWareStuts;
    private int studyProgress;

    private String courseName;
    private String courseDiscription;
    private String curseType;
    /**
     * Starts empty and is replaced only when the screen is opened from the course list.
     */
    private String industryName = "";
    private boolean isFromCurseList;
    private boolean isFromLearend;

    /**
     * Elapsed seconds. timerStep is added once per second, so onPause (step 0) freezes the count
     * and onResume (step 1) restarts it. For example, 150 counted seconds are sent as 150 / 60 = 2
     * minutes by commitStudy.
     */
    private int studyTime = 0;
    private int timerStep = 1;
    private Thread timerThread;

    /**
     * Position of the shown item in kejianList. It starts as the click_pos extra and is corrected
     * when the list response contains kejianId.
     */
    private int currentIndex;

    /**
     * Database row for the shown item, looked up again on each navigation. It is a different
     * object from the matching kejianList entry, which is why markStudied writes both.
     */
    KeJianListMode currentMode = null;
    /**
     * Set in onCreate to the newest instance and read through getInstance.
     */
    private static CurseDetailsActivity instance;

    private List<KeJianListMode> kejianList = new ArrayList<>();
    private String isThereLink;
    /**
     * First and last flags for currentIndex, recomputed in setupPopups and in the catalog
     * listener, and passed to fragments and the ProgressPopup.
     */
    private boolean isFirstData = false;
    private boolean isLastData = false;
    private LinearLayout refreshLayout;
    private Button errorButton;

    /**
     * Window alpha shared by both fade threads, which move it in 0.01 steps between about 0.4 and
     * 1.0.
     */
    private float alpha = 1.0f;

    /**
     * 是否正在加载
     */
    public boolean isLoading = false;
    /**
     * The loading overlay last added by showLoading; hideLoading removes this reference only.
     */
    private View loadingView2;
    private RelativeLayout parentLayout2;

    /**
     * Receives the total seconds in msg.what from the timer thread and shows it as the title on
     * the thread that owns this handler, since the timer thread cannot touch views.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int time = msg.what;
            // Negative totals are ignored, so only counted time reaches the title.
            if (time > -1) {
                String timeStr;
                timeStr = TimeUtils.formatDuration(time);
                setTitle(timeStr);
            }
        }
    };

    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static CurseDetailsActivity getInstance() {
        return instance;
    }

    /**
     * The fade threads post each new alpha here, so the window attributes are changed on the
     * handler's thread rather than on the background thread.
     */
    private Handler alphaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WindowManager.LayoutParams lp = getWindow()
                    .getAttributes();
            // msg.obj carries the alpha as a boxed Float, set by startFadeAnimation and
            // startFadeInAnimation.
            lp.alpha = (float) msg.obj;
            getWindow().setAttributes(lp);
        }
    };

    /**
     * 底部菜单栏是否可见
     */
    public boolean isBottomBarVisible = false;

    /**
     * 学习结束提示,确认后提交学习时长
     */
    private void showStudyPrompt() {
        // The confirm action asks the server whether verification is on for the user's domainCode.
        // The cancel action is null, so cancelling leaves the screen open.
        DialogUtils.showTwoButtonDialog(this, getString(R.string.study_prompt), getString(R.string.ok),
                getString(R.string.cancel), () -> {
                    String url = "http://mobile.study.example/useris/service/getcodes?domainCode=" + AppState.params.get("domainCode");
                    CharsetStringRequeset phoneVerifyRequest = new CharsetStringRequeset(url,
                            response -> {
                                // Any response containing the character 1 takes the verification
                                // path. The listener is handed this activity so it can continue to
                                // commitStudy; any other answer commits with an empty validate
                                // value.
                                if (response.contains("1")) {   //开启验证
                                    new CaptchaVerifier(CurseDetailsActivity.this, new CurseDetailsValidateListener(CurseDetailsActivity.this));
                                } else {
                                    commitStudy("");
                                }
                            }, error -> {
                    });
                    // A failed request runs the empty error handler, so nothing is committed and
                    // the activity stays open.
                    VolleyService.addToQueue(this, phoneVerifyRequest);
                }, null);
    }

    /**
     * Requests the course's courseware list, rebuilds kejianList from the rows array and then
     * builds the screen through initViews.
     */
    private void loadCourseWares() {
        requestHandle = VolleyService.getRequestQueue(this);
        String url = "http://apps.study.example/appbss/service/appCoureWarService!getCoureWarList.do?courseId=" + courseId + "&userAccount=" + MyApplication.getUserInfo().userid;
        Response.Listener<String> responseListener1 = response -> {
            JSONObject jsonObject1 = null;
            try {
                jsonObject1 = new JSONObject(response);
                String rows = jsonObject1.getString("rows");
                // When rows is empty, kejianList keeps its old entries and initViews still runs.
                if (!TextUtils.isEmpty(rows)) {
                    // Cleared only after a non-empty rows value arrives, so a retry never appends
                    // duplicates.
                    kejianList.clear();
                    JSONArray jsonArray = new JSONArray(rows);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        String kejianId = jsonObject2.getString("kejian_id");
                        String status = jsonObject2.getString("CourseWareStuts");
                        String title = jsonObject2.getString("title");
                        // Each row is matched to its local record by kejian_id. A missing record
                        // is saved at once with zero progress, so the lookups in setupPopups and
                        // the catalog listener find it.
                        KeJianListMode listMode = db2.selector(KeJianListMode.class).where("kejian_id", "=", kejianId).findFirst();
                        if (listMode == null) {
                            listMode = new KeJianListMode();
                            listMode.progress = 0;
                            listMode.progress_persent = 0;
                            listMode.kejian_id = kejianId;
                            db2.saveOrUpdate(listMode);
                        }
                        // These server values are set on the in-memory object only. They reach the
                        // database later, through markStudied, markCompleted or the save in
                        // installApk.
                        listMode.CourseWareStuts = Integer.parseInt(status);
                        listMode.title = title;
                        listMode.curseId = courseId;
                        listMode.type = jsonObject2.getString("type");
                        listMode.isThereLink = jsonObject2.getString("isThereLink");
                        kejianList.add(listMode);
                        // Marks the entry matching the opened id as current and copies its type
                        // and link flag. If no entry matches, currentIndex keeps the click_pos
                        // extra.
                        if (listMode.kejian_id.equals(this.kejianId)) {
                            currentIndex = i;
                            curseType = listMode.type;
                            isThereLink = listMode.isThereLink;
                        }
                    }
                }
                // Runs only after the list is filled, because setupPopups, the catalog popup and
                // showFragmentForType all read kejianList and curseType.
                initViews();
            } catch (Exception e) {
                //课件显示不了
                showContentMissing();
            }
        };

        // A network failure shows the retry view, and the retry button calls this method again.
        CharsetStringRequeset stringRequest1 = new CharsetStringRequeset(url, responseListener1, error -> showOtherError());
        requestHandle.add(stringRequest1);
    }

    /**
     * 窗口逐渐变暗
     */
    private void startFadeAnimation() {
        // Background thread that lowers alpha by 0.01 every 8 ms until it is no longer above 0.4.
        // Starting from 1.0 that is about 60 steps, roughly half a second.
        new Thread(() -> {
            while (alpha > 0.4f) {
                try {
                    Thread.sleep(8L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                alpha -= 0.01f;
                Message msg = alphaHandler.obtainMessage();
                msg.obj = alpha;
                alphaHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 启动计算学习时间的线程
     */
    private void startTimer() {
        // The thread adds timerStep to studyTime every second and posts the total, so the title
        // updates even while paused; the count just stops growing. It loops until interrupted.
        timerThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!false) {
                        studyTime = studyTime + timerStep;
                        timerHandler.sendEmptyMessage(studyTime);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timerThread.start();
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the sleeping timer thread with InterruptedException, which leaves its
        // loop and ends the thread.
        if (timerThread != null) {
            timerThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Loads content for kejianId, reached from showFragmentForType when the type contains 1. The
     * text from the first { onward is parsed. A link flag of "1" shows CurseWebFragment; a
     * non-empty resourceUrl shows CoursePictureFragment. Otherwise a second request fetches name
     * and description for CurseTextFragment2. The link and picture paths first mark currentMode
     * complete in the database.
     */
    @Override
    protected void installApk() {
        String url = "http://mobile.study.example/sss/service/getcoursecontent?coursewareId=" + kejianId;
        Log.e("111", "initData: " + url);
        VolleyService.addToQueue(this, new CharsetStringRequeset(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Drops anything before the first brace. If the response has no brace,
                            // substring throws and the catch below shows the retry view.
                            String json = response.substring(response.indexOf("{"), response.length());
                            JSONObject jsonObject = new JSONObject(json);
                            if (isThereLink.equals("1")) {
                                if (json.length() > 1) {
                                    // Progress 1 of page_count 1 is stored as 100 percent together
                                    // with the server time, so a link or picture item counts as
                                    // fully read as soon as it opens.
                                    currentMode.progress = 1;
                                    currentMode.page_count = 1;
                                    currentMode.progress_persent = 100;
                                    currentMode.type = "1";
                                    currentMode.isThereLink = "1";
                                    KeJianDetailMode detailMode = new Gson().fromJson(json, KeJianDetailMode.class);
                                    currentMode.title = detailMode.courseWareName;
                                    currentMode.curseName = courseName;
                                    currentMode.curseId = courseId;
                                    currentMode.study_time = TimeUtils.getServerDateTime();
                                    db2.saveOrUpdate(currentMode);
                                    Fragment webFragment = new CurseWebFragment();
                                    Bundle webBundle = new Bundle();
                                    webBundle.putString("id", kejianId);
                                    webBundle.putString("json", json);
                                    webBundle.putString("curseName", courseName);
                                    webBundle.putInt("courseId", courseId);
                                    webFragment.setArguments(webBundle);
                                    switchFragment(webFragment, "4");
                                    addStudyRecord();
                                }
                                // The setting tab is disabled for link and picture content. It is
                                // enabled only on the text path, whose CurseTextFragment2 is the
                                // one the setting tab handles.
                                tabButtons[1].setEnabled(false);
                                return;
                            } else if (!TextUtils.isEmpty(jsonObject.getString("resourceUrl"))) {
                                if (json.length() > 1) {
                                    currentMode.progress = 1;
                                    currentMode.page_count = 1;
                                    currentMode.progress_persent = 100;
                                    currentMode.type = "1";
                                    KeJianDetailMode detailMode = new Gson().fromJson(json, KeJianDetailMode.class);
                                    currentMode.title = detailMode.courseWareName;
                                    currentMode.curseName = courseName;
                                    currentMode.curseId = courseId;
                                    currentMode.study_time = TimeUtils.getServerDateTime();
                                    db2.saveOrUpdate(currentMode);
                                    Fragment pictureFragment = new CoursePictureFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", kejianId);
                                    bundle.putString("json", json);
                                    bundle.putString("curseName", courseName);
                                    bundle.putInt("courseId", courseId);
                                    pictureFragment.setArguments(bundle);
                                    switchFragment(pictureFragment, "2");
                                    addStudyRecord();
                                }
                                tabButtons[1].setEnabled(false);
                            } else {
                                tabButtons[1].setEnabled(true);
                                // isLoading stays true until hideLoading, which blocks
                                // showNextChapter and showPrevChapter while the second request
                                // runs.
                                showLoading(parentLayout2);
                                String secondUrl = "http://apps.study.example/appbss/service/getcoursewarelist?coursewareId=" + kejianId;
                                Log.e("222", "onResponse: " + secondUrl);
                                HttpUtils.get(secondUrl, new EmptyCommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        // Same brace stripping as the first response.
                                        String json = result.substring(result.indexOf("{"), result.length());
                                        KeJianDetailMode kejianDetailMode = null;
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            // Fields are copied one by one. A missing key throws
                                            // and stops the copying there, leaving the rest at
                                            // their defaults.
                                            kejianDetailMode = new KeJianDetailMode();
                                            kejianDetailMode.courseId = jsonObject.getInt("courseId");
                                            kejianDetailMode.coursewareId = jsonObject.getInt("coursewareId");
                                            kejianDetailMode.courseWareType = jsonObject.getInt("courseWareType");
                                            kejianDetailMode.couresWareDiscription = jsonObject.getString("couresWareDiscription");
                                            kejianDetailMode.courseWareTemplate = jsonObject.getInt("courseWareTemplate");
                                            kejianDetailMode.courseWareName = jsonObject.getString("courseWareName");
                                            kejianDetailMode.userAccount = jsonObject.getString("userAccount");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The guide drawable is handed to sendWhat only once per
                                        // install. The isFirstRead flag in the curse_shared
                                        // preferences is written false right after.
                                        SharedPreferences sharedPreferences = getSharedPreferences("curse_shared", Context.MODE_PRIVATE);
                                        Boolean isFirstRead = sharedPreferences.getBoolean("isFirstRead", true);
                                        if (isFirstRead) {
                                            sendWhat(R.drawable.guide_page);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("isFirstRead", false);
                                            editor.commit();
                                        }
                                        /**获取到title,body去加载fragment*/
                                        Fragment fragment = new CurseTextFragment2();
                                        // Title and body come from the second response;
                                        // isFirstData and isLastData were computed by setupPopups
                                        // before this request.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", kejianId);
                                        bundle.putString("curseName", courseName);
                                        bundle.putString("title", kejianDetailMode.courseWareName);
                                        bundle.putString("bodyText", kejianDetailMode.couresWareDiscription);
                                        bundle.putInt("courseId", courseId);
                                        bundle.putBoolean("isFirstData", isFirstData);
                                        bundle.putBoolean("isLastData", isLastData);
                                        fragment.setArguments(bundle);
                                        // Switching before hideLoading means isLoading stays true
                                        // until the new fragment has been handed to the fragment
                                        // manager.
                                        switchFragment(fragment, "1");
                                        hideLoading(parentLayout2);
                                        addStudyRecord();
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        // Shows the retry view and removes the overlay so
                                        // navigation is unblocked.
                                        showOtherError();
                                        hideLoading(parentLayout2);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception while handling the first response, such as a missing
                            // key or bad JSON, switches to the retry view.
                            showOtherError();
                            e.printStackTrace();
                        }

                    }

                }, error -> {
                    showOtherError();
                }));
    }

    /**
     * 获取课件资源列表失败
     */
    @Override
    public void showOtherError() {
        // Looks its views up again because it can run before initViews has bound them, for example
        // when the list request fails.
        isLoading = false;
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        refreshLayout = (LinearLayout) findViewById(R.id.refresh);
        refreshLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorButton = (Button) findViewById(R.id.othererror_view_button);
        // Retry hides the error view and reloads the whole list, which rebuilds the tabs, popups
        // and fragment through initViews.
        errorButton.setOnClickListener(v -> {
            refreshLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadCourseWares();
        });
    }

    /**
     * 添加学习记录(sss系统)
     */
    public void addStudyRecord() {
        // Records study of the current item unless courseWareStuts is 1. When the server answers,
        // the item is marked studied through markStudied, except for items whose currentMode type
        // is "2".
        if (courseWareStuts == 1) {
            return;
        }
        // All values travel in the query string; the account comes from AppState.currentUser.
        String url = "http://mobile.study.example/sss/service/coursewareService!addStudyLearn.do?vo.bean.courseId=" + courseId + "&vo.bean.id=" + kejianId + "&vo.bean.userAccount=" + AppState.currentUser.data.userAccount;
        VolleyService.addToQueue(this, new CharsetStringRequeset(0, url,
                response -> {
                    response = response.trim();
                    if (!"2".equals(currentMode.type)) {
                        markStudied();
                    }
                }, error -> {
                    // Request failures only show a toast; the item is not marked.
                    NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Supplies no extra request parameters.
                return new HashMap<>();
            }
        });
    }

    /**
     * 隐藏菜单
     */
    public void dismissPopups() {
        // INVISIBLE keeps the bar's layout space, so the content does not shift. All three
        // possible popups are closed, including the one owned by a CurseTextFragment2.
        bottomBar.setVisibility(View.INVISIBLE);
        if (contentPopup != null) {
            contentPopup.dismiss();
        }
        if (settingPopup != null) {
            settingPopup.dismiss();
        }
        if (currentFragment instanceof CurseTextFragment2 && ((CurseTextFragment2) currentFragment).settingPopup != null) {
            ((CurseTextFragment2) currentFragment).settingPopup.dismiss();
        }
        isBottomBarVisible = false;
    }

    /**
     * 创建弹出的popupWindow,并设置各种监听
     */
    public void setupPopups() {
        // 初始化课件目录弹窗
        contentPopup = new NotesPopup(this, kejianList, kejianId, courseId);
        // Picking a catalog entry copies that entry's type, link flag, id, status and position
        // into the shared fields. It then reloads currentMode and recomputes the first and last
        // flags before showing the matching fragment.
        contentPopup.setCatalogListener((kJid, position) -> {
            contentPopup.dismiss();
            curseType = kejianList.get(position).type;
            isThereLink = kejianList.get(position).isThereLink;
            refreshKejianList();
            kejianId = kJid;
            courseWareStuts = kejianList.get(position).CourseWareStuts;
            currentIndex = position;
            try {
                // On a database error currentMode keeps its previous value and only a toast is
                // shown.
                currentMode = db2.selector(KeJianListMode.class).where("kejian_id", "=", kJid).findFirst();
            } catch (DbException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // With five entries, position 0 sets isFirstData and position 4 sets isLastData; a
            // single-entry list sets both.
            if (currentIndex == 0) {
                isFirstData = true;
            } else {
                isFirstData = false;
            }
            if (currentIndex == kejianList.size() - 1) {
                isLastData = true;
            } else {
                isLastData = false;
            }
            showFragmentForType();
        });
        // Closing the catalog brightens the window again, hides the bottom bar, unchecks the
        // catalog tab and calls showCatalog on the popup.
        contentPopup.setOnDismissListener(() -> {
            startFadeInAnimation();
            dismissPopups();
            tabButtons[0].setChecked(false);
            contentPopup.showCatalog();
        });
        // Listeners are set again on each call; since showNextChapter and showPrevChapter call
        // setupPopups, this runs on every navigation.
        for (RadioButton rb : tabButtons) {
            rb.setOnClickListener(this);
        }
        // currentMode is read from the database for the current kejianId; if no row exists it
        // becomes null, and the video branch then starts at index 1.
        try {
            currentMode = db2.selector(KeJianListMode.class).where("kejian_id", "=", kejianId).findFirst();
        } catch (DbException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // 设置标题栏图标
        setRightImage(R.drawable.menu);
        // These title icons pair with the listeners set in onCreate: the menu toggles the bottom
        // bar and the edit icon opens the note dialog.
        setRightImage2(R.mipmap.edit);
        setReturnImage(R.drawable.ic_back);
        if (currentIndex == 0) {
            isFirstData = true;
        } else {
            isFirstData = false;
        }
        if (currentIndex == kejianList.size() - 1) {
            isLastData = true;
        } else {
            isLastData = false;
        }
        showFragmentForType();
    }
    /**
     * Chooses the fragment by substring tests on curseType, checked in the order 5, 1, 2, 4, with
     * video as the fallback. A type such as "15" therefore takes the 5 branch. Only the 5 branch
     * calls addStudyRecord directly; the 1 branch reaches it through installApk.
     */
    public void showFragmentForType() {
        if (curseType.contains("5")) {
            Fragment textFragment1 = new CurseTextFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", kejianId);
            bundle.putString("curseName", courseName);
            bundle.putInt("courseId", courseId);
            bundle.putBoolean("isFirstData", isFirstData);
            bundle.putBoolean("isLastData", isLastData);
            textFragment1.setArguments(bundle);
            switchFragment(textFragment1, "5");
            ((RadioButton) tabButtons[1]).setEnabled(false);
            addStudyRecord();
        } else if (curseType.contains("1")) {
            // Content for this type is chosen only after the server response, inside installApk.
            installApk();
        } else if (curseType.contains("2")) {
            Fragment pictureFragment = new CoursePictureFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", kejianId);
            bundle.putString("curseName", courseName);
            bundle.putInt("courseId", courseId);
            pictureFragment.setArguments(bundle);
            switchFragment(pictureFragment, "2");
            ((RadioButton) tabButtons[1]).setEnabled(false);
        } else if (curseType.contains("4")) {
            Fragment pdfFragment = new CoursePdfFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", kejianId);
            bundle.putString("curseName", courseName);
            bundle.putInt("courseId", courseId);
            pdfFragment.setArguments(bundle);
            switchFragment(pdfFragment, "2");
            ((RadioButton) tabButtons[1]).setEnabled(false);
        } else {
            Fragment videoFragment = new CurseVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", kejianId);
            bundle.putString("curseName", courseName);
            bundle.putInt("courseId", courseId);
            // The stored page_count is passed as the playback start position; without a database
            // row playback starts at 1.
            if (currentMode == null) {
                bundle.putInt("seekIndex", 1);  //视频第一秒
            } else {
                bundle.putInt("seekIndex", currentMode.page_count);//视频播放位置
            }
            videoFragment.setArguments(bundle);
            switchFragment(videoFragment, "3");
            ((RadioButton) tabButtons[1]).setEnabled(false);
        }
    }

    /**
     * 初始化界面元素及设置监听
     */
    public void initViews() {
        // Views are bound here rather than in onCreate because this runs after the list request,
        // and it must run before any tab or popup code. It ends by calling setupPopups.
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        parentLayout2 = (RelativeLayout) findViewById(R.id.parent);
        refreshLayout = (LinearLayout) findViewById(R.id.refresh);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar_layout);
        tabButtons = new RadioButton[3];
        tabButtons[0] = (RadioButton) findViewById(R.id.button_content);
        tabButtons[1] = (RadioButton) findViewById(R.id.button_setting);
        tabButtons[2] = (RadioButton) findViewById(R.id.button_progress);
        setupPopups();
    }

    /**
     * 窗口逐渐恢复亮度
     */
    public void startFadeInAnimation() {
        // Counterpart of startFadeAnimation: raises alpha by 0.01 every 8 ms until it reaches 1.0,
        // about 60 steps from 0.4.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (alpha < 1.0f) {
                    try {
                        Thread.sleep(8L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    alpha += 0.01f;
                    Message msg = alphaHandler.obtainMessage();
                    msg.obj = alpha;
                    alphaHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 刷新目录
     */
    public void refreshKejianList() {
        // Does nothing before setupPopups has built the catalog. Otherwise every entry's clickId
        // is set to the current id before the list is handed to the popup.
        if (contentPopup == null) {
            return;
        }
        for (KeJianListMode course : kejianList) {
            course.clickId = kejianId;
        }
        contentPopup.setCatalogs(kejianList);
        contentPopup.updateCourse(kejianId, courseId);
    }

    /**
     * 课程内容缺失
     */
    public void showContentMissing() {
        // Unlike showOtherError, the retry button is hidden and the text says the content does not
        // exist, so the user cannot reload from here.
        isLoading = false;
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        refreshLayout = (LinearLayout) findViewById(R.id.refresh);
        refreshLayout.setVisibility(View.VISIBLE);
        TextView errorText = (TextView) findViewById(R.id.texterr);
        errorText.setText("内容不存在");
        contentLayout.setVisibility(View.GONE);
        errorButton = (Button) findViewById(R.id.othererror_view_button);
        errorButton.setVisibility(View.GONE);
    }

    /**
     * Sets status 1 on both the database row and the list entry at currentIndex. This relies on
     * currentMode and currentIndex describing the same item, which the navigation methods keep in
     * step.
     */
    public void markStudied() {
        try {
            currentMode.CourseWareStuts = 1;
            db2.saveOrUpdate(currentMode);
            kejianList.get(currentIndex).CourseWareStuts = 1;
        } catch (DbException e) {
            Log.e("CurseListActivity", e.getMessage());
        }
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        isBottomBarVisible = true;
    }

    /**
     * Reopens the course list with the course details it was opened with, the current item's id
     * when the list is non-empty, and the elapsed seconds, then finishes this screen.
     */
    public void goToCurseList() {
        Intent intent = new Intent(this, CurseListActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseWareCount", courseWareCount);
        intent.putExtra("courseName", courseName);
        intent.putExtra("industryName", industryName);
        intent.putExtra("courseDiscription", courseDiscription);
        if (kejianList.size() > 0) {
            intent.putExtra("click_kejian_id", kejianList.get(currentIndex).kejian_id);
        }
        // The course list receives the seconds under "Time", while the result intents below use
        // "time".
        intent.putExtra("Time", studyTime);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
        finish();
    }

    /**
     * Every touch on this screen is shown to each registered listener before normal dispatch.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>(10);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //分发触摸事件
        for (TouchListener listener : touchListeners) {
            if (listener != null) {
                listener.handleTouch(ev);
            }
        }
        // Listener return values are ignored, so listeners only observe touches and the normal
        // dispatch always runs.
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 is the write-settings permission check; its outcome is only logged.
        if (requestCode == 1) {
            if (PermissionUtil.canWriteSettings(this)) {
                LogUtil.debug(TAG, "write settings granted");
            } else {
                LogUtil.debug(TAG, "write settings deny");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_content:
                contentPopup.setAnimationStyle(R.style.AnimBottom);
                // A negative y offset equal to the popup's height places the catalog above the
                // bottom bar instead of below it.
                contentPopup.showAsDropDown(bottomBar, 0, -contentPopup.getHeight());

                // Other open popups are closed first so only the catalog shows, then the list is
                // refreshed and the window dimmed.
                if (currentFragment instanceof CurseTextFragment2 && ((CurseTextFragment2) currentFragment).settingPopup != null) {
                    ((CurseTextFragment2) currentFragment).settingPopup.dismiss();
                }

                if (settingPopup != null) {
                    settingPopup.dismiss();
                }
                //加载课件列表
                refreshKejianList();
                //设置半透明度
                startFadeAnimation();

                break;
            case R.id.button_setting:
                // Acts only when a CurseTextFragment2 is shown; for the other fragment types this
                // tab is disabled by showFragmentForType or installApk.
                if (currentFragment instanceof CurseTextFragment2) {
                    //关闭其他popupWindow
                    if (contentPopup != null) {
                        contentPopup.dismiss();
                    }

                    if (settingPopup != null) {
                        settingPopup.dismiss();
                    }

                    ((CurseTextFragment2) currentFragment).settingPopup.showAsDropDown(bottomBar, 0, 0);
                    //添加监听
                    ((CurseTextFragment2) currentFragment).setupSizeListener();
                    ((CurseTextFragment2) currentFragment).settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            tabButtons[1].setChecked(false);
                        }
                    });
                }
                break;
            case R.id.button_progress:
                //设置为打开
                tabButtons[2].setChecked(true);
                if (contentPopup != null) {
                    contentPopup.dismiss();
                }

                if (currentFragment instanceof CurseTextFragment2 && ((CurseTextFragment2) currentFragment).settingPopup != null) {
                    ((CurseTextFragment2) currentFragment).settingPopup.dismiss();
                }
                // A text fragment supplies its own progress popup and shows its page number. For
                // the other fragments, a new ProgressPopup is built from the current first and
                // last flags.
                if (currentFragment instanceof CurseTextFragment2) {
                    settingPopup = ((CurseTextFragment2) currentFragment).progressPopup;
                    ((CurseTextFragment2) currentFragment).pageNumToast.setVisibility(View.VISIBLE);
                } else {
                    if (settingPopup != null) {
                        settingPopup.dismiss();
                    }
                    settingPopup = new ProgressPopup(this, isFirstData, isLastData, 0);
                }
                settingPopup.setOnDismissListener(() -> {
                    // 设置为关闭
                    tabButtons[2].setChecked(false);
                    if (currentFragment instanceof CurseTextFragment2) {
                        ((CurseTextFragment2) currentFragment).pageNumToast.setVisibility(View.GONE);
                    }
                });
                settingPopup.showAsDropDown(bottomBar, 0, 0);
                // The right button moves to the next item and the left to the previous one; both
                // then close every popup.
                settingPopup.setActionListener(new ProgressPopup.OnActionListener() {

                    @Override
                    public void onRightClick(Button leftBtn, Button rightBtn) {
                        showNextChapter(leftBtn, rightBtn);
                        settingPopup.dismiss();
                        dismissPopups();
                    }

                    @Override
                    public void onLeftClick(Button leftBtn, Button rightBtn) {
                        showPrevChapter(leftBtn, rightBtn);
                        settingPopup.dismiss();
                        dismissPopups();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before anything else so getInstance returns this screen while it loads.
        instance = this;
        // The window resizes when the keyboard opens, for example while writing a note.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentLayout(R.layout.activity_curse_details);
        // The database must be opened before loadCourseWares, whose response reads and writes db2.
        db2 = org.xutils.x.getDb(((MyApplication) getApplicationContext()).getDaoConfig());
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("click_pos", 0);
        kejianId = intent.getStringExtra("id");
        courseId = intent.getIntExtra("courseId", 0);
        Log.e("课件id", "onCreate: " + kejianId);
        Log.e("课程id", "onCreate: " + courseId);
        courseName = intent.getStringExtra("courseName");
        // The count continues from the time extra rather than starting at zero.
        studyTime = intent.getIntExtra("time", 0);
        isFromCurseList = intent.getBooleanExtra("isFromCurseList", false);
        isFromLearend = intent.getBooleanExtra("isFromLearend", false);

        // Only the course list supplies these details. Setting courseWareStuts to 1 means the
        // first item shown is not recorded by addStudyRecord.
        if (isFromCurseList) {
            courseDiscription = intent.getStringExtra("courseDiscription");
            courseWareCount = intent.getIntExtra("courseWareCount", 0);
            industryName = intent.getStringExtra("industryName");
            courseWareStuts = 1;
            studyProgress = intent.getIntExtra("study_progress", 0);
        }
        //重新加载课件列表中介绍文字
        loadCourseWares();
        // The timer starts right away, without waiting for the list, so loading time is counted.
        startTimer();
        //笔记按钮的事件
        setRightImage2ClickListener(v -> {
            // Opening notes needs an item id; the id is parsed as an int, so kejianId must be
            // numeric.
            if (TextUtils.isEmpty(kejianId) || TextUtils.isEmpty(courseId + "")) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("id", Integer.valueOf(kejianId));
            bundle.putInt("curse_id", courseId);
            FragmentManager fm = getFragmentManager();
            NoteDialog notesDialog = new NoteDialog();
            notesDialog.setArguments(bundle);
            notesDialog.show(fm, "note");
        });
        // The menu icon toggles the bottom bar, using isBottomBarVisible as the current state.
        setRightImageClickListener(v -> {
            if (isBottomBarVisible) {
                dismissPopups();
            } else {
                showBottomBar();
            }
        });
        //返回事件
        setReturnClickListener(v -> {
            // For a link item or a video item, the fragment's onBackPressed is asked first, and a
            // false result ends the return press here.
            if (curseType != null && curseType.contains("1") && isThereLink.equals("1")) {
                if (currentFragment instanceof CurseWebFragment) {
                    if (!((CurseWebFragment) currentFragment).onBackPressed()) {
                        return;
                    }
                }
            }
            if (curseType != null && curseType.contains("3")) {
                if (currentFragment instanceof CurseVideoFragment) {
                    if (!((CurseVideoFragment) currentFragment).onBackPressed()) {
                        return;
                    }
                }
            }
            // goToCurseList opens the list and finishes this screen; the result and prompt steps
            // below still run.
            if (isFromCurseList) {
                goToCurseList();
            }
            // The caller receives the elapsed seconds under "time" with RESULT_CANCELED.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("time", studyTime);
            setResult(RESULT_CANCELED, resultIntent);
            // When opened with the isFromLearend extra, the screen does not close here:
            // showStudyPrompt leads to commitStudy, which finishes on code 200.
            if (isFromLearend) {
                showStudyPrompt();
            } else {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same sequence as the return button, but the web and video fragments are asked by type
        // alone, without checking curseType. A false answer returns false without leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof CurseWebFragment) {
                if (!((CurseWebFragment) currentFragment).onBackPressed()) {
                    return false;
                }
            } else if (currentFragment instanceof CurseVideoFragment) {
                if (!((CurseVideoFragment) currentFragment).onBackPressed()) {
                    return false;
                }
            }

            if (isFromCurseList) {
                goToCurseList();
            }
            Intent intent = new Intent();
            intent.putExtra("time", studyTime);
            setResult(RESULT_CANCELED, intent);
            if (isFromLearend) {
                showStudyPrompt();
            } else {
                finish();
            }
            // The back key is consumed, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the count while the screen is hidden, and keeps the current item id in
        // AppState.text.
        timerStep = 0;
        MobclickAgent.onPageEnd("课程详情");
        MobclickAgent.onPause(this);
        AppState.text = kejianId;
        Log.i("CYX", AppState.text);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Counting restarts at one second per tick.
        timerStep = 1;
        MobclickAgent.onPageStart("课程详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (currentFragment instanceof CurseTextFragment2) {
            runOnUiThread(() -> {
            });
            ((CurseTextFragment2) currentFragment).readButton.reset();
            setPaused(false);
            ((CurseTextFragment2) currentFragment).canSpeak = true;
        }
        super.update(observable, data);
    }

    /**
     * Sends the points request and then the commit request, both with whole minutes from integer
     * division (119 seconds become 1). The commit response is parsed as BaseMode. Code 200
     * finishes; code 300 shows the message, clears the login, opens LoginActivity and finishes
     * both BaseActivity's instance and this screen. Any other code does nothing.
     */
    void commitStudy(String validate) {
        //提交学习时长与积分
        VolleyService.sendWithSsidAlias("http://mobile.study.example/pss/service/postPoint?operateType=spoint&userAccount="
                        + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode + "&stime=" + studyTime / 60
                        + "&version=" + VersionUtil.getVersionName(this),
                this);
        String url = "http://mobile.study.example/sss/service/coursewareService!commitStudy.do?domainCode=" + AppState.currentUser.data.domainCode
                + "&userAccount=" + AppState.currentUser.data.userAccount + "&stime=" + studyTime / 60 + "&ssid=" + PrefUtil2.getString("sid") + "&validate=" + validate + "&type=" + 2;
        Response.Listener<String> listener = response -> {
            Log.e("111", "onValidate: " + response);
            BaseMode baseMode = new Gson().fromJson(response, BaseMode.class);
            switch (baseMode.code) {
                case 200:
                    finish();
                    break;
                case 300:
                    showToast(baseMode.msg);
                    Intent intent = new Intent();
                    MyApplication.clearLoginInfo();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    BaseActivity.getInstance().finish();
                    finish();
                    break;
            }

        };
        // Commit failures are ignored, so the screen stays open.
        CharsetStringRequeset utf8StringRequest = new CharsetStringRequeset(0, url, listener, error -> {
        });
        VolleyService.addToQueue(this, utf8StringRequest);
    }

    /**
     * Implemented by views or fragments that need to watch raw touches; registered through
     * addTouchListener.
     */
    public interface TouchListener {
        public boolean handleTouch(MotionEvent event);
    }

    /**
     * Lets other code pause (0) or resume (1) the study counter, the same way onPause and onResume
     * do.
     */
    public void setTimerStep(int step) {
        timerStep = step;
    }

    /**
     * Set at the start of a move and cleared at the end of the same call.
     */
    private boolean isNextBusy = false;
    private boolean isPrevBusy = false;

    /**
     * 显示下一个课件内容
     */
    public void showNextChapter(Button leftBtn, Button rightBtn) {
        // Refused while a loading overlay is up. With five items, index 3 moves to 4. At index 4 a
        // last-chapter toast is shown. After the shared fields are copied, setupPopups rebuilds
        // the catalog and shows the new fragment.
        if (isLoading) {
            return;
        }
        if (isNextBusy) {
            Toast.makeText(this, "已是最后一章", Toast.LENGTH_SHORT).show();
            return;
        }
        isNextBusy = true;
        if (currentIndex < kejianList.size() - 1) {
            currentIndex += 1;

            kejianId = kejianList.get(currentIndex).kejian_id;
            curseType = kejianList.get(currentIndex).type;
            isThereLink = kejianList.get(currentIndex).isThereLink;
            courseWareStuts = kejianList.get(currentIndex).CourseWareStuts;
            setupPopups();
            // With more than one item, the left button takes the color used when a previous item
            // exists.
            if (kejianList.size() != 1) {
                if (leftBtn != null) {
                    leftBtn.setTextColor(getResources().getColor(R.color.text_gree));
                }
            }
        } else {
            Toast.makeText(this, "已是最后一章", Toast.LENGTH_SHORT).show();
        }
        isNextBusy = false;
    }

    /**
     * Clears isLoading and removes the overlay added by the latest showLoading.
     */
    public void hideLoading(RelativeLayout mainLayout) {
        isLoading = false;
        mainLayout.removeView(loadingView2);
    }

    public void removeTouchListener(TouchListener l) {
        touchListeners.remove(l);
    }

    /**
     * currentFragment is set before the commit, so instanceof checks elsewhere see the new
     * fragment as soon as this returns.
     */
    protected void switchFragment(Fragment fragment, String page) {
        currentFragment = fragment;
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * 显示上一个课件内容
     */
    public void showPrevChapter(Button leftBtn, Button rightBtn) {
        // Mirror of showNextChapter: refused while loading, moves back one item unless at index 0,
        // then rebuilds through setupPopups.
        if (isLoading) {
            return;
        }
        if (isPrevBusy) {
            Toast.makeText(this, "已是第一章", Toast.LENGTH_SHORT).show();
            return;
        }
        isPrevBusy = true;

        if (currentIndex != 0) {
            currentIndex -= 1;

            kejianId = kejianList.get(currentIndex).kejian_id;
            curseType = kejianList.get(currentIndex).type;
            isThereLink = kejianList.get(currentIndex).isThereLink;
            courseWareStuts = kejianList.get(currentIndex).CourseWareStuts;


            if (kejianList.size() != 1) {
                if (leftBtn != null) {
                    leftBtn.setTextColor(getResources().getColor(R.color.text_gree));
                }
            }
            setupPopups();
        } else {
            Toast.makeText(this, "已是第一章", Toast.LENGTH_SHORT).show();
        }
        isPrevBusy = false;
    }

    /**
     * Each call inflates a new full-size overlay and adds it to the given layout. Glide loads the
     * loading image into the overlay's image view, and isLoading stays true until hideLoading.
     */
    public void showLoading(RelativeLayout mainLayout) {
        isLoading = true;
        loadingView2 = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        mainLayout.addView(loadingView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView loadingImageView = (ImageView) mainLayout.findViewById(
                R.id.loading_view_imaeview);
        Glide.with(this).load(Integer.valueOf(R.mipmap.myloading)).into(loadingImageView);
    }

    /**
     * The given row gets status 1 only when its progress has reached page_count, for example 5 of
     * 5. The row is saved either way, and a database error is caught with no action.
     */
    public void markCompleted(KeJianListMode kem) {
        try {
            if (kem.progress >= kem.page_count) {
                kem.CourseWareStuts = 1;
            }
            db2.saveOrUpdate(kem);
            kejianList.get(currentIndex).CourseWareStuts = 1;
        } catch (DbException e) {
        }
    }

    /**
     * Listeners are kept in insertion order; removeTouchListener removes the first matching entry.
     */
    public void addTouchListener(TouchListener l) {
        touchListeners.add(l);
    }
}
