/*
 * Drives a paged question screen for timed exams, timed practice and read-only review: it loads
 * questions, shows them through a three-page ViewPager that reuses its pages, records each answer
 * into the shared AppState lists, and submits the answers for scoring. A background thread posts
 * one handler message per second. Network callbacks post negative message codes that the handler
 * turns into navigation, pager setup or label updates. Question, answer, info, practice and
 * collect-state data live in parallel AppState lists indexed by question position, so each read or
 * removal must keep those lists aligned. The "showView", "isCuoTi", "isCollect" and "From" intent
 * extras select the mode.
 */
package bravario.com.bravario.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.mivetia.R;
import com.umeng.analytics.MobclickAgent;

import app.adapter.AnswerCardAdapter;
import app.adapter.ExamPagerAdapter;
import app.state.AppState;
import app.util.CaptchaVerifier;
import app.util.DialogUtils;
import bravario.com.bravario.view.widget.dragview.ScreenUtils;
import app.util.NetworkErrorHandler;
import app.util.PrefUtil;
import app.util.PrefUtil2;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VersionUtil;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.ExamAnswerMode;
import bravario.com.bravario.mode.ExamQuestionMode;
import bravario.com.bravario.mode.IndustryData;
import bravario.com.bravario.mode.IndustryMode;
import bravario.com.bravario.mode.JiaoJuanMode;
import bravario.com.bravario.mode.LianXiDaAnMode;
import bravario.com.bravario.mode.ScoreMode;
import bravario.com.bravario.view.widget.TextSizeBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

public class ExamMainActivity extends TitleBarActivity implements ViewPager.OnPageChangeListener {
    /**
     * Chosen option index for a single-choice or true/false question on the current page, or -1
     * for none. It is public, so other classes can read and set it; saveCurrentAnswer copies it
     * into AppState.answerList and loadAnswerState refills it when the page changes.
     */
    public int singleChoice = -1;
    /**
     * Upper bound on pager pages; with more questions the three pages are reused by moving the
     * adapter's data window instead of adding pages.
     */
    private static final int MAX_PAGES = 3;
    private TextView submitTv;
    private ViewPager viewPager;
    private ArrayList<View> mViewList;
    private ExamPagerAdapter mExamAdapter;
    /**
     * mPosition is the AppState index of the question on screen and the index every save, load,
     * collect and delete call uses. onPageSelected sets it as the adapter's current index plus the
     * selected page, and applyPosition sets it directly.
     */
    private int mSelectedPos;
    /**
     * True while a swipe has just moved the adapter's data window. The idle callback then snaps
     * the pager back to the middle page, and the page selection that happens during that shift
     * does not save or load an answer.
     */
    private boolean mOverlap;
    private int mPosition;
    private static final int DEFAULT_MODE = 1;
    private TextSizeBar textSizeBar;
    private ImageView collectImg;
    private ImageView exitImg;
    private TextView answerCardTv;
    private LinearLayout commitLayout;
    /**
     * One flag per option of the current multi-choice question. It is public, so other classes can
     * read and set it. loadAnswerState sizes it from the option count and saveCurrentAnswer turns
     * its true entries into a comma-separated list of indices.
     */
    public boolean[] multiChecked;
    DbManager dbManager;
    private LinearLayout bottomLayout;
    private JiaoJuanMode commitResult;
    private AlertDialog answerCardDialog;
    private int mLastPage = -1;
    /**
     * Step added to timeLeft each second: 1 in practice (counts up), -1 in an exam (counts down),
     * 0 while a practice screen is paused. It stays 0 in review mode, where no timer thread is
     * started.
     */
    private int examMode = 0;
    /**
     * Seconds shown in the title. An exam starts from the "Time" extra and submits when it reaches
     * 0; practice starts at 0 and counts up. It is also passed on to the practice result screen.
     */
    private int timeLeft = 0;
    /**
     * Set by a page selection that is not a window shift; the next idle scroll state uses it to
     * fix the window's home index once and refresh the adapter.
     */
    private boolean pageChanging;
    /**
     * mAtStart and mAtEnd mark that the pager was positioned at the first or last question. After
     * the next real page change, the idle handler resets mHomeIndex to 1 or to size minus 2 so
     * later window shifts start from the right place.
     */
    private boolean mAtStart = true;
    private boolean mAtEnd;
    private boolean textSizeShown;
    private List<JiaoJuanMode.DataBean> resultData = new ArrayList<>();
    private double score;
    /**
     * Index that moves the adapter's data window. onPageSelected raises it on page 2 while it is
     * below size minus 2 and lowers it on page 0 while it is at least 2, so the window stops
     * shifting at both ends of the list.
     */
    private int mHomeIndex;
    private boolean destroyed;
    private int mPageIndex = 1;
    private int mExtraCount = 0;
    private boolean collected;
    private boolean mScrollPaused;
    /**
     * Guards submitExam so that an answer upload cannot be sent twice, for example when the timer
     * reaches 0 while the user also confirms. It is cleared only when a submit fails.
     */
    private boolean mSubmitting;
    private View mRootView;
    /**
     * Blocks repeated delete taps while a delete request is in flight. It is cleared when the
     * request fails or is rejected, and by applyPosition or setupPager after the list has been
     * reloaded.
     */
    private boolean deleting;
    private List<ExamQuestionMode> questions = new ArrayList<>();
    private double examScore = 0.0;
    private int rightCount = 0;
    private int wrongCount = 0;
    private int noAnswerCount = 0;

    /**
     * Runs on the main thread. Negative codes come from network callbacks and from installApk,
     * while the timer thread only posts values of 0 or more, so any code not listed here is
     * treated as the remaining or elapsed seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -10:
                    // Practice result: opens the practice score screen with the counts and score
                    // that commitPaper stored, then closes this screen.
                    Intent intent3 = new Intent(ExamMainActivity.this, PracticeCjActivity.class);
                    intent3.putExtra("Time", timeLeft);
                    intent3.putExtra("position", getIntent().getIntExtra("position", 0));
                    intent3.putExtra("dacuo", wrongCount);
                    intent3.putExtra("dadui", rightCount);
                    intent3.putExtra("weida", noAnswerCount);
                    intent3.putExtra("defen", examScore);
                    startActivity(intent3);
                    finish();
                    break;
                case -3:
                    //如果true则从用户点击查看考试 false 则从答题跳来
                    if (!getIntent().getBooleanExtra("showView", false)) {
                        // Questions have just been fetched, so they are published as the shared
                        // question list and one blank answer is created for each question that has
                        // a questionId. In review mode the shared lists already hold data and are
                        // only read.
                        AppState.questionList = questions;
                        AppState.answerList = new ArrayList<>();
                        for (ExamQuestionMode questionMode : questions) {
                            ExamAnswerMode mode = new ExamAnswerMode();
                            if (questionMode.questionId != null) {
                                mode.questionId = questionMode.questionId;
                                AppState.answerList.add(mode);
                            }
                        }
                        // With a single question there is no page change to reveal the submit
                        // area, so it is shown at once.
                        if (questions.size() == 1) {
                            commitLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Log.i("CYX", "mListSize" + questions.size());
                        questions = AppState.questionList;
                        Log.i("CYX", "mListSize2222" + questions.size());
                    }
                    // The pager is built only now that questions exist, and the loading overlay is
                    // shown and removed right after.
                    setupPager();
                    showLoading();
                    removeLoadingView();
                    break;
                case -2:
                    // Fetches the questions named in AppState.keyword; the response posts -3.
                    getJsonData();
                    break;
                case -100:
                    // Exam result: opens the exam score screen with the parsed score and the
                    // per-question results, then closes this screen.
                    Intent intent = new Intent(ExamMainActivity.this, ExamCjActivity.class);
                    intent.putExtra("fen", score);
                    intent.putExtra("date", (Serializable) resultData);
                    startActivity(intent);
                    finish();
                    break;
                case -111:
                    // A delete succeeded on the server. Entry mPosition is removed from every
                    // parallel AppState list so they stay aligned, and with one entry left index 0
                    // is removed.
                    if (AppState.practiceList.size() == 1) {
                        mPosition = 0;
                    }
                    AppState.practiceList.remove(mPosition);
                    AppState.practiceAnswerList.remove(mPosition);
                    AppState.questionList.remove(mPosition);
                    AppState.answerList.remove(mPosition);
                    AppState.names.remove(mPosition);
                    AppState.tagList.remove(mPosition);
                    AppState.infoList.remove(mPosition);
                    AppState.idList.remove(mPosition);
                    // Rebuilds the comma-separated id list without entry mPosition. For example
                    // "11,22,33" with mPosition 1 gives "11,33," and then "11,33" once the
                    // trailing comma is cut.
                    String[] ss = AppState.keyword.split(",");
                    String pp = "";
                    for (int i = 0; i < ss.length; i++) {
                        if (i != mPosition) {
                            pp += ss[i] + ",";
                        }
                    }
                    // The length check keeps substring from running on an empty result; in that
                    // case the keyword is left as it was.
                    if (pp.length() >= 1) {
                        AppState.keyword = pp.substring(0, pp.length() - 1);
                    }
                    Log.i("CYX", "移除了" + mPosition);
                    Log.i("CYX", "剩余" + AppState.questionList.size());
                    // With nothing left to show, the screen closes instead of rebuilding the
                    // pager.
                    if (AppState.questionList.size() == 0) {
                        finish();
                        return;
                    }
                    // Reloads through the normal entry path, which ends in setupPager; the adapter
                    // already exists by then, so setupPager re-fits the pager to the shorter list.
                    ExamMainActivity.this.installApk();
                    break;
                case -222:
                    // An import succeeded, so the collect icon and label are refreshed from
                    // AppState.checkStates for the current question.
                    collected = isCollected(mPosition);
                    if (!collected) {
                        collectImg.setImageResource(R.mipmap.shoucang);
                        answerCardTv.setText("收藏");
                        answerCardTv.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        if (!getIntent().getBooleanExtra("isCollect", false)) {
                            collectImg.setImageResource(R.mipmap.quxiaoshoucang);
                            answerCardTv.setText("已收藏");
                            answerCardTv.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            collectImg.setImageResource(R.mipmap.shanchu);
                            answerCardTv.setText("删除");
                            answerCardTv.setTextColor(getResources().getColor(R.color.text_gree));

                        }
                    }
                    break;
                default:
                    // Timer tick: msg.what is the second count and is shown as the title.
                    setTitle(TimeUtils.formatDuration(msg.what));
                    // Only an exam (examMode -1) ends at 0. The current page's choice is saved
                    // first, because it normally reaches AppState.answerList only when the page
                    // changes.
                    if (msg.what == 0 && examMode == -1) {
                        //答题时间结束
                        saveCurrentAnswer();
                        Log.i("CYX", "时间到了提交试卷");
                        submitExam();
                    }
                    break;
            }
        }
    };

    /**
     * Uploads the exam answers as a POST form. On code 200 it parses the score and posts -100 to
     * open the result screen; otherwise it shows the server message in a dialog that closes the
     * screen.
     */
    private void submitExam() {
        // A second call while a submit is pending returns here, which stops the timer and a user
        // confirm from sending twice.
        if (mSubmitting) {
            return;
        }
        mSubmitting = true;
        showLoading();
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.POST, "http://mobile.service.example/ess/service/myexam/myExamAo!doCommitExam.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                removeLoadingView();
                Gson gson = new Gson();
                // The whole body is mapped to JiaoJuanMode by Gson; the score is then read from
                // its message text instead of a numeric field.
                commitResult = gson.fromJson(s, JiaoJuanMode.class);
                if (commitResult.code == 200) {
                    // Takes the text after the full-width colon as the score; for example a
                    // message of the form "label：85" gives 85.0. A message without that colon
                    // throws here.
                    score = Double.parseDouble(commitResult.message.split("：")[1].trim());
                    if (commitResult.getData() != null) {
                        resultData = commitResult.getData();
                    }
                    mHandler.sendEmptyMessage(-100);
                } else {
                    // The flag is reset so the user can try again, although the dialog finishes
                    // the screen when it is confirmed.
                    showFinishDialog(commitResult.message);
                    mSubmitting = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSubmitting = false;
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                removeLoadingView();
                // If the time has already run out, the user is asked to submit again, because the
                // timer will not trigger another submit.
                if (timeLeft <= 0) {
                    showTimeUpDialog();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("domainCode", AppState.params.get("domainCode"));
                map.put("examId", getIntent().getStringExtra("ExamId"));
                map.put("myExamAnswer", buildAnswerJson());
                map.put("paperId", getIntent().getStringExtra("examPaperId"));
                map.put("series", "" + AppState.position);
                map.put("userAccount", MyApplication.getUserInfo().userid);

                Log.i("domainCode", AppState.params.get("domainCode"));
                Log.i("examId", getIntent().getStringExtra("ExamId"));
                Log.i("myExamAnswer", buildAnswerJson());
                Log.i("paperId", getIntent().getStringExtra("examPaperId"));
                Log.i("series", "" + AppState.position);
                Log.i("userAccount", AppState.currentUser.data.userAccount);
                return map;

            }
        };
        VolleyService.addToQueue(ExamMainActivity.this, request);
    }

    /**
     * Builds the answer text from AppState.answerList, reading each entry's question type and
     * option labels from the AppState.infoList entry with the same index. An unanswered question
     * gets an empty answerNo, and the questionId is written without quotes. For example a single
     * type "1" answer with selectId "2" and itemNo "A,B,C,D" gives
     * [{"questionId":5,"answerNo":"C"}] when its questionId is 5.
     */
    private String buildAnswerJson() {
        String json = "[";
        for (int i = 0; i < AppState.answerList.size(); i++) {
            // A null selectId, which saveCurrentAnswer writes when nothing is chosen, becomes an
            // empty answer.
            if (AppState.answerList.get(i).selectId == null) {
                json += "{\"questionId\":" + AppState.answerList.get(i).questionId + ",\"answerNo\":\"" + "" + "\"}";
            } else {
                String answerNo = "";
                // Single choice: selectId holds one option index, which picks a label from the
                // comma-separated itemNo.
                if (AppState.infoList.get(i).type.trim().equals("1")) {
                    answerNo = AppState.infoList.get(i).itemNo.split(",")[Integer.parseInt(AppState.answerList.get(i).selectId)];
                }
                // Multiple choice: each comma-separated index is mapped to its label and the
                // labels are joined with commas, so "0,2" with "A,B,C,D" becomes "A,C".
                if (AppState.infoList.get(i).type.trim().equals("2")) {
                    String[] strings = AppState.answerList.get(i).selectId.split(",");
                    for (int j = 0; j < strings.length; j++) {
                        if (j == 0) {
                            answerNo = AppState.infoList.get(i).itemNo.split(",")[Integer.parseInt(strings[j])];
                        } else {
                            answerNo += "," + AppState.infoList.get(i).itemNo.split(",")[Integer.parseInt(strings[j])];
                        }
                    }
                }
                // True/false: option index 0 is sent as "1" and any other index as "0". Types
                // other than 1, 2 and 3 keep the empty answerNo.
                if (AppState.infoList.get(i).type.trim().equals("3")) {
                    if (Integer.parseInt(AppState.answerList.get(i).selectId) == 0) {

                        answerNo = "1";
                    } else {
                        answerNo = "0";
                    }
                }
                json += "{\"questionId\":" + AppState.answerList.get(i).questionId + ",\"answerNo\":\"" + answerNo + "\"}";
            }
        }
        json += "]";
        return json;
    }

    /**
     * Binds the views and click handlers and inflates the pager pages. It needs examMode from
     * initMode, which onCreate calls first.
     */
    private void initViews() {
        textSizeBar = (TextSizeBar) findViewById(R.id.textsize_bar);
        submitTv = (TextView) findViewById(R.id.exam_main_jiaojuan_tv);
        commitLayout = (LinearLayout) findViewById(R.id.commit_layout);
        // In an exam the submit area stays hidden until the last question is reached;
        // onPageSelected shows it.
        if (examMode == -1) {
            submitTv.setText("交卷");
            commitLayout.setVisibility(View.GONE);
        } else {
            submitTv.setText("结束练习");
        }
        // The text size button binds every text and list view on all pages to the size bar on each
        // tap, then toggles the bar between shown and hidden.
        setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TextView> tvlist = new ArrayList<>();
                for (View view : mViewList) {
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_question_content_tv));
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_question_type_tv));
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_questionnum_tv));
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_question_you_tv));
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_question_true_tv));
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_question_state_tv));
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_jiexi_tv));
                    tvlist.add((TextView) view.findViewById(R.id.exam_main_jiexi_title));
                }
                List<ListView> lvlist = new ArrayList<>();
                for (View view : mViewList) {
                    lvlist.add((ListView) view.findViewById(R.id.exam_main_question_listview));
                }
                textSizeBar.bindTextViews(tvlist, lvlist);
                if (!textSizeShown) {
                    textSizeBar.setVisibility(View.VISIBLE);
                    textSizeShown = true;
                } else {
                    textSizeBar.setVisibility(View.GONE);
                    textSizeShown = false;
                }
            }
        });
        setReturnImage(R.drawable.ic_back);
        setRightImage(R.drawable.change_text_size);
        // The title bar's back button follows the same rules as the hardware back key in
        // onKeyDown: review closes, an exam asks to submit, and practice asks to end and then goes
        // through the captcha check.
        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("showView", false)) {
                    finish();
                    return;
                }
                if (examMode == -1) {
                    confirmSubmit();
                } else {
                    DialogUtils.showTwoButtonDialog(ExamMainActivity.this, "是否要退出练习", getString(R.string.parctice_ok), getString(R.string.parctice_cancel), new Runnable() {
                        @Override
                        public void run() {
                            saveCurrentAnswer();
                            checkCaptcha();
                        }
                    }, null);
                }
            }
        });
        viewPager = (ViewPager) findView(R.id.exam_main_viewpager);

        bottomLayout = (LinearLayout) findViewById(R.id.exam_main_bottom_layout);
        // Review mode is read-only, so the bottom action bar is hidden; error review turns it back
        // on further down.
        if (getIntent().getBooleanExtra("showView", false)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        viewPager.setOnPageChangeListener(this);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTextSizeBar();
            }
        });
        collectImg = (ImageView) findView(R.id.exam_main_answercard_img);
        // The limit is above the page count of at most three, so every page stays in memory and
        // keeps its views.
        viewPager.setOffscreenPageLimit(5);

        mViewList = new ArrayList<>();
        //如果true则从用户点击查看考试 false 则从答题跳来
        if (getIntent().getBooleanExtra("showView", false)) {
            // One page is inflated per question, up to MAX_PAGES. Review counts the shared
            // question list, while a fresh session counts the comma-separated ids in
            // AppState.keyword, because its questions have not been fetched yet; "11,22" gives two
            // pages.
            if (AppState.questionList.size() >= 3) {
                mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));
                mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));
                mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));
            } else {
                for (int i = 0; i < AppState.questionList.size(); i++) {
                    mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));

                }
            }
        } else {
            if (AppState.keyword.split(",").length >= 3) {
                mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));
                mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));
                mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));
            } else {
                for (int i = 0; i < AppState.keyword.split(",").length; i++) {
                    mViewList.add(0, LayoutInflater.from(this).inflate(R.layout.view_exam_main, null));
                }
            }
        }


        // The text size is stored per user under the user id followed by a fixed suffix, in sp,
        // with 20 as the default when nothing is saved.
        int textSize = PrefUtil.getInt(this, MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 20);
        for (View view : mViewList) {
            TextView questionNumTv = (TextView) view.findViewById(R.id.exam_main_questionnum_tv);
            questionNumTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ((TextView) view.findViewById(R.id.exam_main_question_content_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ((TextView) view.findViewById(R.id.exam_main_question_type_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ((TextView) view.findViewById(R.id.exam_main_question_you_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ((TextView) view.findViewById(R.id.exam_main_question_true_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ((TextView) view.findViewById(R.id.exam_main_question_state_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ((TextView) view.findViewById(R.id.exam_main_jiexi_tv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            ((TextView) view.findViewById(R.id.exam_main_jiexi_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideTextSizeBar();
                }
            });
            view.findViewById(R.id.exam_main_kongbai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideTextSizeBar();
                }
            });
        }
        exitImg = (ImageView) findViewById(R.id.exam_main_exit_img);
        // The default action of this icon opens the answer card. The current answer is saved first
        // so the card shows it, and selectedIndex is set to the current question so cancelling the
        // card returns to the same place. In error review this listener is replaced below.
        collectImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCurrentAnswer();
                AppState.selectedIndex = mPosition;
                showAnswerCard();
            }
        });
        exitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("showView", false)) {
                    finish();
                } else {
                    if (examMode == -1) {
                        confirmSubmit();
                    } else {
                        DialogUtils.showTwoButtonDialog(ExamMainActivity.this, "是否确认结束练习", getString(R.string.parctice_ok), getString(R.string.parctice_cancel), new Runnable() {
                            @Override
                            public void run() {
                                saveCurrentAnswer();
                                checkCaptcha();
                            }
                        }, null);
                    }

                }

            }
        });
        answerCardTv = (TextView) findViewById(R.id.exam_main_answercard_tv);

        // Error and collection review: the bottom icon becomes a collect or delete toggle, and its
        // label is set from the first question's collect state.
        if (getIntent().getBooleanExtra("isCuoTi", false)) {
            bottomLayout.setVisibility(View.VISIBLE);
            commitLayout.setVisibility(View.GONE);

            collected = isCollected(0);
            if (!collected) {
                collectImg.setImageResource(R.mipmap.shoucang);
                answerCardTv.setText("收藏");
                answerCardTv.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                if (!getIntent().getBooleanExtra("isCollect", false)) {
                    collectImg.setImageResource(R.mipmap.quxiaoshoucang);
                    answerCardTv.setText("已收藏");
                    answerCardTv.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    collectImg.setImageResource(R.mipmap.shanchu);
                    answerCardTv.setText("删除");
                    answerCardTv.setTextColor(getResources().getColor(R.color.text_gree));
                }

            }

            // Outside the collection list a tap collects the question (guests get a login prompt).
            // Inside the collection list a tap deletes it.
            collectImg.setOnClickListener(v -> {
                if (!getIntent().getBooleanExtra("isCollect", false)) {
                    if (!AppState.guestMode) {
                        if (!collected) {
                            // The import is asynchronous, so the state read just after still shows
                            // the old value; message -222 updates the label once the server
                            // accepts it.
                            importError(mPosition);
                        }
                        collected = isCollected(mPosition);
                        if (!collected) {
                            collectImg.setImageResource(R.mipmap.shoucang);
                            answerCardTv.setText("收藏");
                            answerCardTv.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            if (!getIntent().getBooleanExtra("isCollect", false)) {
                                collectImg.setImageResource(R.mipmap.quxiaoshoucang);
                                answerCardTv.setText("已收藏");
                                answerCardTv.setTextColor(getResources().getColor(R.color.gray));
                            } else {
                                collectImg.setImageResource(R.mipmap.shanchu);
                                answerCardTv.setText("删除");
                                answerCardTv.setTextColor(getResources().getColor(R.color.text_gree));
                            }
                        }
                    } else {
                        showLoginRequired();
                    }

                } else {
                    // Ignores taps while a delete is pending. With one item left the index is
                    // forced to 0 before the request.
                    if (deleting) {
                        return;
                    }
                    deleting = true;
                    if (AppState.practiceList.size() == 1) {
                        mPosition = 0;
                    }

                    deleteError(mPosition);
                }

            });
        }

    }

    /**
     * Copies the on-screen choice for mPosition into AppState.answerList. It must run before
     * mPosition changes, or the choice is lost. Review mode stores nothing.
     */
    private void saveCurrentAnswer() {
        if (getIntent().getBooleanExtra("showView", false)) {
            return;
        }
        Log.i("CYX", "记录" + mPosition);
        ExamQuestionMode examQuestionMode = AppState.questionList.get(mPosition);
        // Types "1" and "3" keep one option index as a string; -1 is stored as null, meaning
        // unanswered.
        if (examQuestionMode.type.trim().equals("1") || examQuestionMode.type.trim().equals("3")) {
            if (singleChoice != -1) {
                Log.i("CYX", "记录+1");
                AppState.answerList.get(mPosition).selectId = "" + singleChoice;
            } else {
                Log.i("CYX", "未选");
                AppState.answerList.get(mPosition).selectId = null;
            }
        } else if (examQuestionMode.type.trim().equals("2")) {
            // Multiple choice: checked positions are joined with commas, so flags true,false,true
            // give "0,2". If nothing is checked, or the array is missing, null is stored. Other
            // types leave the stored answer unchanged.
            if (multiChecked == null) {
                multiChecked = new boolean[0];
            }
            String an = "";
            for (int i = 0; i < multiChecked.length; i++) {
                if (multiChecked[i] == true) {
                    if (an.equals("")) {
                        an += i;
                    } else {
                        an += "," + i;
                    }
                }
            }
            if (!an.equals("")) {
                AppState.answerList.get(mPosition).selectId = an;
            } else {
                AppState.answerList.get(mPosition).selectId = null;
            }
        }
    }

    /**
     * Shows the answer card as a dialog at the bottom, 70 percent of the screen high, with a grid
     * filled by AnswerCardAdapter.
     */
    private void showAnswerCard() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Dialog_FS);
        AlertDialog alertDialog = dialog.create();
        answerCardDialog = alertDialog;
        alertDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams wl = alertDialog.getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(wl);
        alertDialog.show();
        alertDialog.setContentView(R.layout.activity_answercard);
        alertDialog.setCanceledOnTouchOutside(true);
        // Cancelling the card moves the pager to AppState.selectedIndex; when that is -1,
        // applyPosition changes nothing except clearing the delete flag.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                applyPosition();
            }
        });

        Window window = answerCardDialog.getWindow();
        //设置输入法显示模式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //添加透明导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example a 2000-pixel-high display gives a 1400-pixel card; the y offset is the
        // status bar height.
        params.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
        params.y = ScreenUtils.getStatusBarHeight(this);
        window.setAttributes(params);
        GridView gridView = (GridView) answerCardDialog.findViewById(R.id.answercard_gridview);
        gridView.setAdapter(new AnswerCardAdapter(ExamMainActivity.this));
    }

    /**
     * Asks the server whether a verification step is needed before a practice is committed; either
     * way the path ends in commitPaper.
     */
    private void checkCaptcha() {
        String captchaUrl = "http://mobile.service.example/useris/service/getcodes?domainCode=" + AppState.params.get("domainCode");
        VolleyService.addToQueue(this, new CharsetStringRequeset(captchaUrl, response -> {
            // Any "1" in the response body counts as a request for verification. Otherwise
            // commitPaper runs at once with an empty token, and a network error only shows a
            // toast.
            boolean needCaptcha = response.contains("1");
            if (needCaptcha) {
                new CaptchaVerifier(this, new ExamMainValidateListener(this));
            } else {
                commitPaper("");
            }
        }, error -> NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error)));
    }

    /**
     * Fills singleChoice or multiChecked from the stored answer for mPosition, the reverse of
     * saveCurrentAnswer. Call it after mPosition has been updated.
     */
    private void loadAnswerState() {
        Log.i("CYX", "设置" + mPosition);
        if (AppState.questionList.get(mPosition).type.trim().equals("2")) {
            // The flag array has one entry per ";"-separated option. Stored indices such as "0,2"
            // set entries 0 and 2 to true.
            multiChecked = new boolean[AppState.questionList.get(mPosition).options.split(";").length];
            if (AppState.answerList.get(mPosition).selectId != null) {
                String[] strings = AppState.answerList.get(mPosition).selectId.split(",");
                for (int i = 0; i < strings.length; i++) {
                    multiChecked[Integer.parseInt(strings[i])] = true;
                }
            }
        } else {
            singleChoice = -1;
            // A null or empty selectId leaves -1, meaning nothing is selected.
            if (AppState.answerList.get(mPosition).selectId != null && !AppState.answerList.get(mPosition).selectId.equals("")) {
                singleChoice = Integer.parseInt(AppState.answerList.get(mPosition).selectId);
            }
        }

    }

    /**
     * On the first call it creates the adapter with one page per question, capped at MAX_PAGES.
     * Later calls, such as the reload after a deletion, fit the existing pager to the new list
     * length.
     */
    private void setupPager() {
        if (viewPager.getAdapter() == null) {
            boolean isReview = getIntent().getBooleanExtra("showView", false);
            // For example 2 questions give 2 pages and 10 questions give 3.
            int pageCount = AppState.questionList.size() <= 3
                    ? AppState.questionList.size() : MAX_PAGES;
            mExamAdapter = new ExamPagerAdapter(this, mViewList, isReview, pageCount);
            viewPager.setAdapter(mExamAdapter);
            // The adapter is told to refresh its pages after a short delay of 100 ms, after it has
            // been attached.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExamAdapter.notifyPageChanged();
                }
            }, 100);
        } else {
            // With fewer than three questions left, the page count shrinks, so the adapter is
            // rebuilt. mPosition is clamped to the last index and the pager moves to the page
            // before it; for example 2 left with mPosition 2 becomes 1 and page 0.
            if (AppState.questionList.size() < 3) {

                boolean isReview = getIntent().getBooleanExtra("showView", false);
                int pageCount = AppState.questionList.size() <= 3
                        ? AppState.questionList.size() : MAX_PAGES;
                mExamAdapter = new ExamPagerAdapter(this, mViewList, isReview, pageCount);
                viewPager.setAdapter(mExamAdapter);
                mPosition = mPosition >= AppState.questionList.size() ? AppState.questionList.size() - 1 : mPosition;
                viewPager.setCurrentItem(mPosition - 1, false);
                deleting = false;
            } else {
                // With three or more left, the current index, clamped to the last question, is
                // routed through applyPosition, which re-centres the window and loads the stored
                // answer.
                AppState.selectedIndex = mPosition > AppState.questionList.size() - 1 ?
                        AppState.questionList.size() - 1 : mPosition;
                applyPosition();
            }
        }
    }

    //游客模式登录提醒
    private void showLoginRequired() {
        // Non-cancelable prompt shown to guests who try to collect, 80 percent of the screen wide,
        // with buttons to log in, open the contact page or close.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Dialog).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.dialog_shiyong_exam);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        window.setAttributes(params);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_shiyong_title);
        title.setText("对不起，您尚未登录，不能收藏！");

        TextView tv1 = (TextView) dialog.findViewById(R.id.dialog_shiyong_login);
        TextView tv2 = (TextView) dialog.findViewById(R.id.dialog_shiyong_contact);
        TextView tv3 = (TextView) dialog.findViewById(R.id.dialog_shiyong_button);
        tv1.setOnClickListener(v -> {
            //去登陆
            startActivity(new Intent(this, LoginActivity.class));
            dialog.dismiss();
        });
        tv2.setOnClickListener(v -> {
            //更多了解
            startActivity(new Intent(this, ContactUsActivity.class));
            dialog.dismiss();
        });
        tv3.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Saves the current page first so the answered and unanswered counts include it. Only
     * confirming the dialog submits.
     */
    private void confirmSubmit() {
        saveCurrentAnswer();
        int answered = 0;
        int unanswered = 0;
        // An answer counts as given only when its selectId is not null.
        for (ExamAnswerMode mode : AppState.answerList) {
            if (mode.selectId != null) {
                answered += 1;
            } else {
                unanswered += 1;
            }
        }
        DialogUtils.showTwoButtonDialog(this, "您已经回答了" + answered + "题，剩余未答题目" + unanswered + "道，是否确认交卷", getString(R.string.exam_ok), getString(R.string.exam_cancel), new Runnable() {
            @Override
            public void run() {
                submitExam();
            }
        }, null);
    }

    /**
     * Offers a single button that retries the submit; it is used after a failed upload once the
     * time is up.
     */
    private void showTimeUpDialog() {
        DialogUtils.showSingleButtonDialog(this, "", "没有剩余考试时间，请交卷！", "交卷", new Runnable() {
            @Override
            public void run() {
                submitExam();
            }
        });
    }

    /**
     * Sets the title and examMode from the extras. Outside review it also starts the one-second
     * timer thread, so onCreate must call it before anything reads examMode. Outside review the
     * "From" extra must be present, because its value is compared directly.
     */
    private void initMode() {
        if (getIntent().getBooleanExtra("showView", false)) {
            if (getIntent().getBooleanExtra("isCuoTi", false)) {
                setTitle("查看错题");
            } else {
                setTitle("查看练习");
            }
            if (getIntent().getBooleanExtra("isCollect", false)) {
                setTitle("我的收藏");
            }
        } else {
            //0 =练习来 1=考试来
            if (getIntent().getStringExtra("From").equals("0")) {
                //练习
                setTitle("查看练习");
                // Practice counts up from 0. An exam counts down from the "Time" extra, which
                // defaults to 0.
                examMode = 1;
            } else {
                examMode = -1;
                //考试
                timeLeft = getIntent().getIntExtra("Time", 0);
            }
            //每秒按模式计时（练习递增，考试递减）
            new Thread() {
                @Override
                public void run() {
                    // Each second it posts timeLeft as the message code while it is 0 or more,
                    // then adds examMode. A countdown runs down to -11 and the thread then ends;
                    // counting up runs until onDestroy sets destroyed.
                    while (timeLeft >= -10 && !destroyed) {
                        try {
                            if (timeLeft >= 0) {
                                mHandler.sendEmptyMessage(timeLeft);
                            }
                            // While examMode is 0 (practice paused), the time does not change.
                            timeLeft += examMode;
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }.start();
        }

    }

    /**
     * Moves the pager to AppState.selectedIndex and resets that value to -1. It picks a window
     * layout by case: first question, last question, or a middle question shown on page 1.
     */
    public void applyPosition() {
        if (AppState.selectedIndex != -1) {
            // First question: shown on page 0 with the start flag set, so the next real page
            // change sets mHomeIndex to 1.
            if (AppState.selectedIndex == 0) {
                Log.i("CYX", "aaaaaaa");
                mPosition = 0;
                mHomeIndex = 0;
                mAtStart = true;
                mAtEnd = false;
                mExamAdapter.setCurrentIndex(1);
                loadAnswerState();
                viewPager.setCurrentItem(0, false);
                mExamAdapter.notifyPageChanged();
                AppState.selectedIndex = -1;
            } else if (AppState.selectedIndex == AppState.questionList.size() - 1) {
                Log.i("CYX", "vvvvvvvvvv");

                // With exactly two questions outside the collection list, the last question is
                // page 1. In an exam the submit area is shown at once, because no page change will
                // reveal it.
                if (AppState.questionList.size() == 2 && !getIntent().getBooleanExtra("isCollect", false)) {
                    mHomeIndex = AppState.questionList.size() - 1;
                    mPosition = AppState.questionList.size() - 1;
                    mAtStart = false;
                    mAtEnd = true;
                    viewPager.setCurrentItem(1, false);
                    if (examMode == -1) {
                        commitLayout.setVisibility(View.VISIBLE);
                    }
                    deleting = false;
                    AppState.selectedIndex = -1;
                    return;
                }
                // Last question of a longer list: the adapter index is moved to size minus 2 and
                // the pager shows page 2, the end of the window.
                mHomeIndex = AppState.questionList.size() - 1;
                mPosition = AppState.questionList.size() - 1;

                mExamAdapter.setCurrentIndex(mHomeIndex - 1);
                mAtStart = false;
                mAtEnd = true;
                loadAnswerState();
                viewPager.setCurrentItem(2, false);
                mExamAdapter.notifyPageChanged();
                AppState.selectedIndex = -1;
            } else {
                // Middle question: the adapter is centred on the selected index and page 1 is
                // shown, so either neighbour is one swipe away.
                mHomeIndex = AppState.selectedIndex;
                mPosition = AppState.selectedIndex;
                mAtStart = false;
                mAtEnd = false;
                Log.i("CYX", "mPosition" + mHomeIndex);
                mExamAdapter.setCurrentIndex(AppState.selectedIndex);
                mExamAdapter.notifyPageChanged();
                loadAnswerState();
                viewPager.setCurrentItem(1, false);
                AppState.selectedIndex = -1;
            }
        }
        // Clears the delete guard on every call, including when selectedIndex is -1, since a
        // delete reload ends here.
        deleting = false;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Needs showAnswerCard to have run first, because answerCardDialog is only assigned there.
     */
    public void dismissAnswerCard() {
        answerCardDialog.dismiss();
    }

    public void hideTextSizeBar() {
        if (textSizeShown) {
            textSizeBar.setVisibility(View.GONE);
            textSizeShown = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_exam_main);

        // initMode must run before the examMode check and before initViews, which both depend on
        // the mode it sets.
        initMode();
        // The one-time exam notice is shown only in practice mode, and the flag is then marked
        // done.
        if (MyApplication.isFirstExam() && examMode == DEFAULT_MODE) {
            sendWhat(R.mipmap.exam_notify);
            MyApplication.markFirstExamDone();
        }
        MyApplication myApplication = (MyApplication) this.getApplicationContext();
        DbManager.DaoConfig daoConfig = myApplication.getDaoConfig();
        dbManager = x.getDb(daoConfig);
        initViews();
        // Starts loading: a fetch for a fresh session, or a direct build from the shared lists in
        // review.
        installApk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside review the back key asks to submit or to end the practice and returns true, so
        // the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent().getBooleanExtra("showView", false)) {
                return super.onKeyDown(keyCode, event);
            }
            if (examMode == -1) {
                confirmSubmit();
            } else {
                DialogUtils.showTwoButtonDialog(this, "是否确认结束练习", getString(R.string.parctice_ok), getString(R.string.parctice_cancel), new Runnable() {
                    @Override
                    public void run() {
                        saveCurrentAnswer();
                        checkCaptcha();
                    }
                }, null);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The window logic runs only once the scroll has settled, so the page jump does not
        // interrupt the swipe animation.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // After a window shift the pager is put back on the middle page without animation. The
            // flag is cleared first so the selection this jump causes is handled as a real page
            // change.
            if (mOverlap) {
                mOverlap = false;
                viewPager.setCurrentItem(1, false);
                mScrollPaused = true;
            }
            // On the first real change after starting at an edge, the home index is set to match
            // that edge so later shifts are counted correctly.
            if (pageChanging) {
                if (mAtStart) {
                    mHomeIndex = 1;
                    mAtStart = false;
                }
                if (mAtEnd) {
                    mHomeIndex = AppState.questionList.size() - 2;
                    mAtEnd = false;
                }
                mExamAdapter.notifyPageChanged();
                pageChanging = false;
            }
        }
    }

    /**
     * Called on every selection, including the jump back to page 1. A swipe to page 2 or 0 shifts
     * the data window while questions remain beyond it; for example with 10 questions and
     * mHomeIndex 1, page 2 moves it to 2 and the idle callback jumps back to page 1.
     */
    @Override
    public void onPageSelected(int position) {
        //三页循环复用，滑到两端时移动数据窗口
        if (position == 2 && mHomeIndex < questions.size() - 2) {
            mHomeIndex += 1;
            mExamAdapter.setCurrentIndex(mHomeIndex);
            mOverlap = true;
        } else if (position == 0 && mHomeIndex >= 2) {
            mHomeIndex -= 1;
            mExamAdapter.setCurrentIndex(mHomeIndex);
            mOverlap = true;
        }
        // In an exam the submit area appears on page 2 only when the window did not shift, which
        // means the last question has been reached; it does not appear in error review.
        if (examMode == -1) {
            if (position == 2 && !mOverlap && !getIntent().getBooleanExtra("isCuoTi", false)) {
                commitLayout.setVisibility(View.VISIBLE);
            } else {
                commitLayout.setVisibility(View.GONE);
            }
            // With two questions the pager has only pages 0 and 1, so page 1 is the last question.
            if (AppState.questionList.size() == 2) {
                if (position == 1) {
                    commitLayout.setVisibility(View.VISIBLE);
                } else {
                    commitLayout.setVisibility(View.GONE);
                }
            }
        }
        // Only a real page change saves the answer of the question being left, and it does so
        // before mPosition moves to the new question.
        if (!mOverlap) {
            saveCurrentAnswer();
            // The index is the adapter's current window index plus the page that was selected.
            mPosition = mExamAdapter.getCurrentIndex() + position;
            Log.i("CYX", "mPageIndex" + mPosition);
            if (getIntent().getBooleanExtra("isCuoTi", false)) {
                collected = isCollected(mPosition);
                if (!collected) {
                    collectImg.setImageResource(R.mipmap.shoucang);
                    answerCardTv.setText("收藏");
                    answerCardTv.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    if (!getIntent().getBooleanExtra("isCollect", false)) {
                        collectImg.setImageResource(R.mipmap.quxiaoshoucang);
                        answerCardTv.setText("已收藏");
                        answerCardTv.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        collectImg.setImageResource(R.mipmap.shanchu);
                        answerCardTv.setText("删除");
                        answerCardTv.setTextColor(getResources().getColor(R.color.text_gree));
                    }
                }
            }
            loadAnswerState();
            mLastPage = position;
            pageChanging = true;
        }
    }

    @Override
    protected void onPause() {
        // Pausing a practice sets the timer step to 0 and resuming sets it back to 1, so practice
        // time does not count while the screen is in the background. An exam step of -1 is left
        // unchanged, so the countdown continues.
        if (examMode == DEFAULT_MODE) {
            examMode = 0;
        }
        super.onPause();
        // Page tracking is labelled by the "From" extra, which must be present here in every mode,
        // because its value is compared directly.
        if (getIntent().getStringExtra("From").equals("1")) {
            MobclickAgent.onPageEnd("考试详情");
        } else {
            MobclickAgent.onPageEnd("练习详情");
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        if (examMode == 0) {
            examMode = DEFAULT_MODE;
        }
        super.onResume();
        if (getIntent().getStringExtra("From").equals("1")) {
            MobclickAgent.onPageStart("考试详情");
        } else {
            MobclickAgent.onPageStart("练习详情");
        }
        MobclickAgent.onResume(this);
    }

    //提交练习
    void commitPaper(String validate) {
        // Commits a practice in two steps: it first fetches the answer key for the paper at the
        // intent's "position" entry in AppState.courseRequests, then sends the user's answers with
        // the verification token. The returned counts are stored and message -10 is posted.
        CharsetStringRequeset request = new CharsetStringRequeset("http://mobile.service.example/ess/service/getpaper?paperId=" + AppState.courseRequests.get(getIntent().getIntExtra("position", 0)).id + "&series=" + AppState.position + "_answer" + "&version=" + VersionUtil.getVersionName(this) + "&userAccount=" +
                MyApplication.getUserInfo().userid, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The answer key is read from the third line of the body; a body with fewer than
                // three lines ends the commit without any message.
                String[] strings = s.split("\n");
                if (strings.length > 2) {
                    String s2 = strings[2];
                    // The first character and the last two are dropped from that line. What
                    // remains is split into single objects by turning each "},{" boundary into a
                    // ",,," marker and splitting on it.
                    String json = s2.substring(1, s2.length() - 2);
                    String[] strings1 = json.replace("},{", "},,,{").split(",,,");
                    List<LianXiDaAnMode> practiceList = new ArrayList<LianXiDaAnMode>();
                    for (int i = 0; i < strings1.length; i++) {
                        Log.i("CYX", strings1[i]);
                        practiceList.add(new Gson().fromJson(strings1[i], LianXiDaAnMode.class));
                    }
                    // The parsed key replaces the shared practice list, which other parts use as
                    // the correct answer of each question.
                    AppState.practiceList = practiceList;
                    // The answers are sent in the query string together with the user, paper,
                    // series, session id and the verification token, or an empty string when no
                    // verification was needed.
                    String url = "http://mobile.service.example/sss/service/coursewareService!commitExercises.do?" +
                            "domainCode=" + AppState.currentUser.data.domainCode +
                            "&userAccount=" + AppState.currentUser.data.userAccount +
                            "&paperId=" + AppState.courseRequests.get(getIntent().getIntExtra("position", 0)).id +
                            "&series=" + AppState.position +
                            "&myExamAnswer=" + buildAnswerJson()
                            + "&ssid=" + PrefUtil2.getString("sid") + "&validate=" + validate + "&type=" + "2";
                    Log.e("111", "onResponse: commitExercises");
                    CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, url,
                            response -> {
                                Log.e("111", "onValidate: " + response);
                                ScoreMode scoreMode = new Gson().fromJson(response, ScoreMode.class);
                                // Code 200 stores the score and counts and opens the result screen
                                // through the handler.
                                if (scoreMode.getCode() == 200) {
                                    examScore = scoreMode.getData().getExamScore();
                                    noAnswerCount = scoreMode.getData().getNoAnswer();
                                    rightCount = scoreMode.getData().getRightNum();
                                    wrongCount = scoreMode.getData().getErrorNum();
                                    mHandler.sendEmptyMessage(-10);
                                } else if (scoreMode.getCode() == 300) {
                                    showToast(scoreMode.getMsg());
                                    Intent intent = new Intent();
                                    MyApplication.clearLoginInfo();
                                    intent.setClass(ExamMainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    BaseActivity.getInstance().finish();
                                    finish();
                                }
                            }, error -> showToast(error.getMessage()));
                    VolleyService.addToQueue(ExamMainActivity.this, request);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        });
        VolleyService.addToQueue(ExamMainActivity.this, request);
    }

    /**
     * Single-button dialog whose only action closes this screen.
     */
    private void showFinishDialog(String msg) {
        DialogUtils.showSingleButtonDialog(this, "", msg, "确定", new Runnable() {

            @Override
            public void run() {
                finish();
            }
        });
    }

    //删除错题
    private void deleteError(int position) {
        // Deletes the stored error entry whose id is AppState.names at this index; the question
        // type is sent with it.
        Log.i("CYX", "http://mobile.service.example/sss/service/errorService!doDeleteError.do?id=" + AppState.names.get(position) + "&questionType=" + AppState.questionList.get(position).type + "&userAccount=" + MyApplication.getUserInfo().userid);
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, "http://mobile.service.example/sss/service/errorService!doDeleteError.do?id=" + AppState.names.get(position) + "&questionType=" + AppState.questionList.get(position).type + "&userAccount=" + MyApplication.getUserInfo().userid, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                Log.i("CYX", str);
                str = str.trim();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                    Toast.makeText(ExamMainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Only code 200 removes the item locally, through message -111. Any other code
                    // or a parse failure clears the guard so the user can tap again.
                    if (jsonObject.getInt("code") == 200) {
                        mHandler.sendEmptyMessage(-111);
                    } else {
                        deleting = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deleting = false;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                deleting = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        VolleyService.addToQueue(ExamMainActivity.this, request);
    }

    //导入错题
    private void importError(int position) {
        // Adds the question at this index to the user's error collection, sending its id, type,
        // option labels, the correct answer from the practice list and the user's answer from
        // buildUserSelect.
        String userSelect = buildUserSelect(position);
        Log.i("CYX", "http://mobile.service.example/sss/service/errorService!doImportError.do?" +
                "courseId=" + AppState.pageIndex +
                "&questionId=" + AppState.questionList.get(position).questionId +
                "&questionType=" + AppState.questionList.get(position).type +
                "&itemNo=" + AppState.infoList.get(position).itemNo +
                "&answerNo=" + AppState.practiceList.get(position).answerNo +
                "&userselect=" + userSelect +
                "&userAccount=" + MyApplication.getUserInfo().userid);
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, "http://mobile.service.example/sss/service/errorService!doImportError.do?" +
                "courseId=" + AppState.pageIndex +
                "&questionId=" + AppState.questionList.get(position).questionId +
                "&questionType=" + AppState.questionList.get(position).type +
                "&itemNo=" + AppState.infoList.get(position).itemNo +
                "&answerNo=" + AppState.practiceList.get(position).answerNo +
                "&userselect=" + userSelect +
                "&userAccount=" + MyApplication.getUserInfo().userid, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                Log.i("CYX", str);
                str = str.trim();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                    Toast.makeText(ExamMainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // One exact server message marks the collection limit; it brings up a dialog
                    // that offers to open the collection list.
                    if (jsonObject.getString("msg").equals("单选/多选/判断错题导入已到上限50，请清理后再导入!")) {
                        DialogUtils.showTwoButtonDialog(ExamMainActivity.this, "每个类别错题最多收藏50道", "清除", "取消", new Runnable() {
                            @Override
                            public void run() {
                                Intent cllIntent = new Intent(ExamMainActivity.this, CollectListActivity.class);
                                startActivity(cllIntent);
                            }
                        }, null);
                    }

                    // On success the question is marked collected in AppState.checkStates before
                    // -222 refreshes the icon from that list.
                    if (jsonObject.getInt("code") == 200) {
                        AppState.checkStates.set(position, true);
                        mHandler.sendEmptyMessage(-222);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        VolleyService.addToQueue(ExamMainActivity.this, request);
    }

    /**
     * Formats a stored answer as option labels, like buildAnswerJson, but multiple choice is
     * joined with ";" and true/false becomes "A" for index 0 and "B" otherwise. Other types give
     * an empty string.
     */
    private String buildUserSelect(int position) {
        String s = AppState.answerList.get(position).selectId;
        String ss = "";
        // An unanswered question gives an empty string.
        if (s == null) {
            return "";
        }
        // For example itemNo "A,B,C,D" with selectId "1" gives "B", and with a multiple-choice
        // selectId "1,3" gives "B;D".
        if (AppState.infoList.get(position).type.trim().equals("1")) {
            ss = AppState.infoList.get(position).itemNo.split(",")[Integer.parseInt(AppState.answerList.get(position).selectId)];
        }
        if (AppState.infoList.get(position).type.trim().equals("2")) {
            String[] strings = AppState.answerList.get(position).selectId.split(",");
            for (int j = 0; j < strings.length; j++) {
                if (j == 0) {
                    ss = AppState.infoList.get(position).itemNo.split(",")[Integer.parseInt(strings[j])];
                } else {
                    ss += ";" + AppState.infoList.get(position).itemNo.split(",")[Integer.parseInt(strings[j])];
                }
            }
        }
        if (AppState.infoList.get(position).type.trim().equals("3")) {
            if (Integer.parseInt(AppState.answerList.get(position).selectId) == 0) {
                ss = "A";
            } else {
                ss = "B";
            }
        }
        return ss;
    }

    /**
     * Items opened from the collection list always count as collected; otherwise the state at this
     * index in AppState.checkStates is used.
     */
    private boolean isCollected(int position) {
        if (!getIntent().getBooleanExtra("isCollect", false)) {
            //不是收藏
            return AppState.checkStates.get(position);
        } else {
            return true;
        }
    }

    /**
     * Entry point for loading. A fresh session fetches questions through -2. Review goes straight
     * to -3, which builds the pager from the shared lists.
     */
    @Override
    protected void installApk() {
        if (!getIntent().getBooleanExtra("showView", false)) {
            mHandler.sendEmptyMessage(-2);
        } else {
            mHandler.sendEmptyMessage(-3);
        }
    }

    private void getJsonData() {
        // AppState.keyword is sent as is, the comma-separated list of question ids.
        CharsetStringRequeset request = new CharsetStringRequeset("http://mobile.service.example/ess/service/getexerinfo?questionId=" + AppState.keyword, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A trimmed body of exactly four characters counts as no data, so nothing is
                // posted and the pager is not built.
                if (s.trim().length() != 4) {
                    //去掉外层包裹和转义，再拆成单个题目的JSON
                    String cc = s.substring(1, s.length() - 2);
                    // Unwraps escaped JSON: triple-escaped quotes are marked with "&", every
                    // remaining backslash is removed, and the marks are turned back into \".
                    // Quotes around whole objects are then removed, so each object can be split
                    // out and parsed with Gson.
                    cc = cc.replace("\\\\\\\"", "&");
                    cc = cc.replace("\\", "");
                    cc = cc.replace("&", "\\\"");
                    cc = cc.replace("}\"", "}");
                    cc = cc.replace("\"{", "{");
                    // Each question is parsed separately after splitting at "},{" boundaries, and
                    // all of them are added to the questions list before -3 is posted.
                    String[] ss = cc.replace("},{", "},,,{").split(",,,");
                    for (int i = 0; i < ss.length; i++) {
                        ExamQuestionMode questionMode = new Gson().fromJson(ss[i], ExamQuestionMode.class);
                        questions.add(questionMode);
                    }
                    mHandler.sendEmptyMessage(-3);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        });
        VolleyService.addToQueue(ExamMainActivity.this, request);
    }

    /**
     * Fetches names for the given industry codes and replaces every stored IndustryData row with
     * the fetched rows. A network error is ignored.
     */
    public void loadIndustryData(String industryCodes) {
        String url = "http://apps.service.example/appbss/service/industryService!getIndustryName.do?industryCodes=" + industryCodes;
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                IndustryMode industryMode = new Gson().fromJson(s, IndustryMode.class);
                List<IndustryData> data = industryMode.getData();
                try {
                    // Old rows are deleted before the new ones are saved. If a save fails, the
                    // method logs and returns without posting, so some rows may already be stored.
                    dbManager.delete(IndustryData.class);
                    for (IndustryData d : data) {
                        dbManager.save(d);
                    }
                } catch (Exception e) {
                    Log.e("CYX", "industry data save failed", e);
                    return;
                }
                // Code 3 is not one of the handler's listed cases, so the default branch handles
                // it.
                mHandler.sendEmptyMessage(3);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        VolleyService.addToQueue(this, stringRequest);

    }
}
