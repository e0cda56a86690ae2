/*
 * Shows the score screen after a practice run and grades each answer into the shared AppState
 * lists. onCreate wires the views, then installApk flags every question as right (1), wrong (2) or
 * unanswered (3), shows the counts passed in the Intent, and posts message 1 to the handler;
 * saveRecord then stores a local record of the practice. The handler chain is 1 → 2 → 100: message
 * 1 fetches the point rules, 2 picks the earned points and fetches the user's totals, and 100
 * shows the result text. The review and wrong-question buttons rebuild AppState.practiceAnswerList
 * before opening ExamMainActivity, and the wrong-question path narrows the AppState lists to
 * flagged questions. The full lists are kept in fields so that syncSessionData can put them back
 * later.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mivetia.R;
import com.google.gson.Gson;

import app.util.TimeUtils;
import app.util.VersionUtil;
import app.util.NetworkErrorHandler;
import app.util.VolleyService;
import com.mivetia.tools.CharsetStringRequeset;

import app.state.AppState;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.PracticeDBMode;
import bravario.com.bravario.mode.ExamAnswerMode;
import bravario.com.bravario.mode.ExamInfoMode;
import bravario.com.bravario.mode.ExamQuestionMode;
import bravario.com.bravario.mode.LianXiAnswerMode;
import bravario.com.bravario.mode.LianXiDaAnMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Every AppState list used here is read by question index, so questionList, answerList,
 * practiceList, infoList and idList must stay the same length and in the same order.
 */
public class PracticeCjActivity extends TitleBarActivity {
    private ImageView iconImg;
    private ImageView pointImg;
    private LinearLayout wrongListLayout;
    private LinearLayout retryLayout;
    private LinearLayout reviewLayout;
    private TextView nameTv;
    private TextView pointTv;
    private TextView scoreTv;// 成绩
    private TextView benciPointTv;
    private TextView timeTv;// 时长
    private TextView correctTv;// 正确数
    private TextView wrongTv;// 错误数
    private TextView doubtTv;// 未答数
    private double score = 0;// 成绩为多少分
    private int rightCount = 0;// 多少道题目是对的
    private int wrongCount = 0;// 多少道题是做错的
    private int doubtCount = 0;// 多少道题未答
    private int pointDelta = 0;// 获得多少积分
    private Spannable scoreText;// 获得多少积分修饰
    // 积分规则，每项为 "分数,积分"
    private String[] pointLevels;
    // 用来存放练习时保存的数据
    private List<LianXiDaAnMode> daAnModes;
    /**
     * Together with daAnModes and the fields below, this holds the full AppState lists that
     * prepareWrongQuestions saved before it narrowed them. Each field stays null until then, and
     * syncSessionData copies back only the non-null ones.
     */
    private List<LianXiAnswerMode> answerModes;
    private List<ExamQuestionMode> questionModes;
    private List<ExamAnswerMode> examAnswers;
    /**
     * Copy of the per-question flags from installApk: 1 right, 2 wrong, 3 unanswered.
     */
    private List<Integer> typeFlags;
    public List<ExamInfoMode> examInfos;
    /**
     * Taken from AppState.params in onCreate. Message 1 cuts three characters off the end on each
     * retry.
     */
    private String domainCode = "";
    /**
     * Grows by "000" each time domainCode loses three characters, so the query keeps the same
     * length. For example, "440300" with "" becomes "440" with "000", which queries "440000".
     */
    private String codeSuffix = "";
    /**
     * Key/value pairs parsed from the rule response. "exevald" holds the score tiers and "exevalb"
     * is the daily cap used in message 2.
     */
    private Map<String, String> resultMap = new HashMap<>();
    /**
     * Set while a retry paper request is in flight, so repeated taps do not queue more requests.
     * It is cleared on every response path.
     */
    private boolean loading = false;
    DbManager dbManager;
    /**
     * Copy of AppState.keyword, the comma-separated question ids in the same order as the lists.
     */
    private String questionIds = null;

    /**
     * Bound to the main thread's looper, because the field is set when the activity is built, so
     * every step and UI update here runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 asks for the point rules for domainCode plus codeSuffix, and retries with
            // a shorter code if none are found.
            if (msg.what == 1) {
                // 获取积分规则
                String url1 = "http://mobile.service.example/pss/service/getBasepoint?targetDomainCode=" + domainCode +
                        codeSuffix;
                VolleyService.addToQueue(PracticeCjActivity.this, new CharsetStringRequeset(url1, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("PracticeLog", s);
                        // A reply of one line counts as "no rules for this code". Anything longer
                        // is parsed as rules.
                        int length = s.split("\n").length;
                        if (length > 1) {
                            String[] split = s.split("\n");
                            for (int i = 0; split.length > i * 4 + 4; i++) {
                                Log.i(split[i * 4 + 2], split[i * 4 + 4]);
                                resultMap.put(split[i * 4 + 2].trim(), split[i * 4 + 4].trim());
                            }
                            handler.sendEmptyMessage(2);
                        } else if (domainCode.length() >= 3) {
                            // The rules were missing, so this falls back to a broader code and
                            // posts message 1 again. Once domainCode is shorter than three
                            // characters, no further request is made and no point text is shown.
                            domainCode = domainCode.substring(0, domainCode.length() - 3);
                            codeSuffix = codeSuffix + "000";
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                    }
                }));
            }
            // Message 2 runs only after the rules are in resultMap. It works out pointDelta, then
            // fetches the user's point totals.
            if (msg.what == 2) {
                // Each tier is "score,points" and tiers are joined by ";". The nested loop swaps
                // any out-of-order pair, which leaves the array in ascending score order.
                pointLevels = resultMap.get("exevald").split(";");
                // 排序
                for (int i = 0; i < pointLevels.length; i++) {
                    for (int j = i + 1; j < pointLevels.length; j++) {
                        int x = Integer.parseInt(pointLevels[i].split(",")[0]) - Integer.parseInt(pointLevels[j].split(",")[0]);
                        if (x > 0) {
                            String temp = pointLevels[i];
                            pointLevels[i] = pointLevels[j];
                            pointLevels[j] = temp;
                        }
                    }
                }
                // Later tiers overwrite earlier ones, so the last tier at or below the score wins.
                // With "60,2;80,5", a score of 85 gives 5, 70 gives 2, and 50 leaves pointDelta at
                // 0.
                for (int i = 0; i < pointLevels.length; i++) {
                    if (score >= Integer.parseInt(pointLevels[i].split(",")[0])) {
                        pointDelta = Integer.parseInt(pointLevels[i].split(",")[1]);
                    }
                }
                // 积分
                final String url = "http://mobile.service.example/pss/service/getpoint?type=mypoint&userAccount=" + MyApplication.getUserInfo().userid;
                Log.i("PracticeLog", url);
                // submitPoints runs right after this request is queued, not in its callback, so it
                // posts the tier points computed above.
                VolleyService.addToQueue(PracticeCjActivity.this, new CharsetStringRequeset(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("PracticeLog", s);
                        // Splits the points reply on CRLF. Field 10 is read as the points already
                        // gained and compared against the cap.
                        String[] split1 = s.trim().split("\r\n");
                        // After every line that contains "-1", an extra "0" entry is inserted,
                        // which moves each later field back one index before field 10 is read.
                        if (s.contains("-1")) {
                            List<String> list = new ArrayList<String>();
                            for (String str : split1) {
                                list.add(str);
                                if (str.contains("-1")) list.add("0");
                            }
                            split1 = new String[list.size()];// 转化为数组
                            for (int i = 0; i < list.size(); ++i)
                                split1[i] = list.get(i);
                        }
                        try {
                            // If today's points plus the new points reach the "exevalb" cap, the
                            // text shows only the remainder. For example, 18 gained, delta 5 and
                            // cap 20 gives 23 ≥ 20, so 20 − 18 = 2 is shown. Index 10 is the
                            // length of the fixed prefix, so the color starts at the number.
                            if (Integer.parseInt(split1[10]) + pointDelta >= Integer.parseInt(resultMap.get("exevalb"))
                                    && pointDelta != 0) {
                                String str = "您本次练习所获积分为" + (Integer.parseInt(resultMap.get("exevalb")) -
                                        Integer.parseInt(split1[10]))
                                        + ",已达到每日练习积分上限";
                                scoreText = new SpannableStringBuilder(str);
                                scoreText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.curse_text_blue)),
                                        10, str.indexOf(",已达到每日练习积分上限"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (pointDelta == 0) {
                                // Character 9 is the "0", and the second span colors the lowest
                                // tier score between "未满" and the final "分". After sorting,
                                // pointLevels[0] holds that lowest score.
                                String str = "您本次练习所获积分0  ,练习成绩未满" + pointLevels[0].split(",")[0] + "分";
                                scoreText = new SpannableStringBuilder(str);
                                scoreText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.curse_text_blue)),
                                        str.indexOf("未满") + 2, str.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                scoreText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.curse_text_blue)),
                                        9, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                String str = "您本次练习所获积分为" + pointDelta;
                                scoreText = new SpannableStringBuilder(str);
                                scoreText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.curse_text_blue)),
                                        10, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } catch (Exception e) {
                            // Any parse or index failure, such as a missing key or a short reply,
                            // falls back to a text of zero points.
                            e.printStackTrace();
                            String str = "您本次练习所获积分为0";
                            scoreText = new SpannableStringBuilder(str);
                            scoreText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.curse_text_blue)),
                                    10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // The text is built in the network callback and handed to message 100 to
                        // be shown.
                        handler.sendEmptyMessage(100);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                    }
                }));
                // 上传积分
                submitPoints();
            }
            if (msg.what == 100) {
                benciPointTv.setText(scoreText);
                // In guest mode, all three point views are hidden after the text is set.
                if (AppState.guestMode) {
                    benciPointTv.setVisibility(View.INVISIBLE);
                    pointTv.setVisibility(View.INVISIBLE);
                    pointImg.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    // 积分上传
    private void submitPoints() {
        // The score is cut to an int, and the points sent are the tier value of pointDelta, not
        // the capped amount shown on screen.
        String url = "http://mobile.service.example/pss/service/postPoint?"
                + "operateType=epoint"
                + "&userAccount=" + MyApplication.getUserInfo().userid
                + "&domainCode=" + AppState.currentUser.data.domainCode
                + "&exerScore=" + (int) score
                + "&expointValue=" + pointDelta
                + "&version=" + VersionUtil.getVersionName(PracticeCjActivity.this);
        // Sent without a listener here, so the result of the upload is not handled in this class.
        VolleyService.sendWithSsidAlias(url, this);
    }

    /**
     * Builds one answer row per question, holding the user's answer and the correct answer as
     * display strings, and replaces AppState.practiceAnswerList with the new list.
     */
    private void buildAnswerList() {
        // 重新build答案集合
        List<LianXiAnswerMode> list = new ArrayList<>();
        for (int i = 0; i < AppState.questionList.size(); i++) {
            ExamQuestionMode mode = AppState.questionList.get(i);
            String isRight;
            isRight = "错误";
            LianXiAnswerMode daAnMode = new LianXiAnswerMode();
            // 填充答案
            if (AppState.answerList.get(i).selectId == null || AppState.answerList.get(i).selectId.equals("")) {
                // True/false question with no answer: answerNo "0" means the correct answer is 错误,
                // and any other value means 正确.
                if (mode.type.trim().equals("3")) {
                    if (AppState.practiceList.get(i).answerNo.equals("0")) {
                        isRight = "错误";
                    } else {
                        isRight = "正确";
                    }
                    daAnMode.yourAnswer = "未选";
                    daAnMode.realAnswer = isRight;
                } else {
                    // Unanswered choice questions still get the correct letters from
                    // getAnswerLetters.
                    String realAnswer = getAnswerLetters(i);
                    daAnMode.yourAnswer = "未选";
                    daAnMode.realAnswer = realAnswer;
                }
            } else {
                if (mode.type.trim().equals("1")) {
                    String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H"};
                    // For single choice, selectId is one option index from 0 to 7, mapped to a
                    // letter.
                    String yourAnswers = letters[Integer.parseInt(AppState.answerList.get(i).selectId)];
                    daAnMode.yourAnswer = yourAnswers;
                    daAnMode.realAnswer = getAnswerLetters(i);
                }
                if (mode.type.trim().equals("2")) {
                    String yourAnswers = "";
                    String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H"};
                    // For multiple choice, selectId is a comma list of option indices; for
                    // example, "0,2" becomes "AC".
                    String[] split = AppState.answerList.get(i).selectId.split(",");
                    for (int j = 0; j < split.length; j++) {
                        yourAnswers += letters[Integer.parseInt(split[j])];
                    }
                    final String tempText = "正确答案：" + getAnswerLetters(i) + "，您的答案：" + yourAnswers;
                    daAnMode.yourAnswer = yourAnswers;
                    daAnMode.realAnswer = getAnswerLetters(i);
                }
                // 判断正确错误
                if (mode.type.trim().equals("3")) {
                    String realAnswer = "";
                    if (AppState.practiceList.get(i).answerNo.equals("0")) {
                        realAnswer = "错误";
                    } else {
                        realAnswer = "正确";
                    }
                    // A true/false selectId of "0" means the user picked 正确. Any other value is
                    // shown as 错误.
                    if (AppState.answerList.get(i).selectId.equals("0")) {
                        String tempText = "正确答案：" + realAnswer + "，您的答案：" + "正确";
                        daAnMode.yourAnswer = "正确";
                        daAnMode.realAnswer = realAnswer;
                    } else {
                        String tempText = "正确答案：" + realAnswer + "，您的答案：" + "错误";
                        daAnMode.yourAnswer = "错误";
                        daAnMode.realAnswer = realAnswer;
                    }
                }
            }
            list.add(daAnMode);
        }
        // Replaces the shared answer list as a whole, so ExamMainActivity reads the rows built
        // here.
        AppState.practiceAnswerList = list;
    }

    /**
     * Posts rather than calls, so the rule request starts only after onCreate has returned.
     */
    private void startLoad() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Restores the full lists saved by prepareWrongQuestions. Before that method has run, every
     * field is null and nothing changes.
     */
    private void syncSessionData() {
        if (daAnModes != null) AppState.practiceList = daAnModes;
        if (answerModes != null) AppState.practiceAnswerList = answerModes;
        if (questionModes != null) AppState.questionList = questionModes;
        if (examAnswers != null) AppState.answerList = examAnswers;
        if (typeFlags != null) AppState.idList = typeFlags;
        if (examInfos != null) AppState.infoList = examInfos;
        if (questionIds != null) AppState.keyword = questionIds;
    }

    /**
     * Must run before installApk, which writes text into these views.
     */
    private void initViews() {
        nameTv = (TextView) findViewById(R.id.practive_cj_name_tv);
        pointTv = (TextView) findViewById(R.id.practive_cj_point_tv);
        scoreTv = (TextView) findViewById(R.id.practive_cj_fenshu_Tv);
        benciPointTv = (TextView) findViewById(R.id.practive_point_benci);
        timeTv = (TextView) findViewById(R.id.practive_cj_shichang_Tv);
        correctTv = (TextView) findViewById(R.id.practive_cj_zhengque_Tv);
        wrongTv = (TextView) findViewById(R.id.practive_cj_cuowu_Tv);
        doubtTv = (TextView) findViewById(R.id.practive_cj_weida_Tv);
        wrongListLayout = (LinearLayout) findViewById(R.id.parctice_cj_chakancuoti);
        retryLayout = (LinearLayout) findViewById(R.id.parctice_cj_zailianyici);
        reviewLayout = (LinearLayout) findViewById(R.id.parctice_cj_chakanlianxi);
        iconImg = (ImageView) findViewById(R.id.practive_cj_icon_img);
        pointImg = (ImageView) findViewById(R.id.practive_cj_point_img);
        benciPointTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PracticeCjActivity.this, MyPointActivity.class));
            }
        });
        // The current date string is added as a query parameter, so the image URL, and with it
        // Glide's cache key, changes when that string changes.
        if (!TextUtils.isEmpty(AppState.params.get("imageUrl")))
            Glide.with(this).load(AppState.params.get("imageUrl") + "?key=" + TimeUtils.getCurrentDateString()).into(iconImg);
    }

    /**
     * Stores one local record for the course at the Intent's "position" (default 0).
     */
    private void saveRecord() {
        // 保存练习
        try {
            // Looks for an earlier record with the same course id and curseId.
            PracticeDBMode practiceDBMode = (PracticeDBMode) (dbManager.selector(PracticeDBMode.class).
                    where("id", "=", AppState.courseRequests.get(PracticeCjActivity.this.getIntent().
                            getIntExtra("position", 0)).id)
                    .and("curseId", "=", AppState.courseRequests.get(PracticeCjActivity.this.getIntent().
                            getIntExtra("position", 0)).curseId).findFirst());
            // The earlier record is deleted only when its curseName matches AppState.currentUrl.
            if (practiceDBMode != null) {
                if (practiceDBMode.curseName.equals(AppState.currentUrl)) {
                    dbManager.delete(practiceDBMode);
                }
            }
            // The new record gets a date made from server time, and AppState.pageIndex as curseId.
            PracticeDBMode dbMode = new PracticeDBMode();
            // Any database or index error is printed and swallowed, so the result screen still
            // shows.
            dbMode.time = TimeUtils.formatDate(TimeUtils.getServerTimeMillis());
            dbMode.id = AppState.courseRequests.get(PracticeCjActivity.this.getIntent().getIntExtra("position", 0)).id;
            dbMode.curseName = AppState.currentUrl;
            dbMode.curseId = AppState.pageIndex;
            dbMode.practiceName = AppState.courseRequests.get(PracticeCjActivity.this.getIntent().getIntExtra("position", 0)).title;
            dbMode.type = AppState.courseRequests.get(PracticeCjActivity.this.getIntent().getIntExtra("position", 0)).type;
            Log.i("PracticeLog", "储存了一个练习");
            dbManager.saveOrUpdate(dbMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Narrows the shared lists to wrong and unanswered questions for the wrong-question view.
     */
    private void prepareWrongQuestions() {
        // Restores the full lists first, so a second tap filters the complete set rather than an
        // already filtered one.
        syncSessionData();
        daAnModes = AppState.practiceList;
        answerModes = AppState.practiceAnswerList;
        questionModes = AppState.questionList;
        examAnswers = AppState.answerList;
        typeFlags = AppState.idList;
        examInfos = AppState.infoList;
        questionIds = AppState.keyword;
        // New lists are made here instead of clearing the old ones, because the fields above still
        // point to the full lists.
        AppState.practiceList = new ArrayList<LianXiDaAnMode>();
        AppState.practiceAnswerList = new ArrayList<LianXiAnswerMode>();
        AppState.questionList = new ArrayList<ExamQuestionMode>();
        AppState.answerList = new ArrayList<ExamAnswerMode>();
        AppState.idList = new ArrayList<Integer>();
        AppState.infoList = new ArrayList<ExamInfoMode>();
        // Id i in the keyword belongs to question i, the same index used in typeFlags.
        String[] split = questionIds.split(",");
        String cuoticuoticuoti = "";
        // Flags 2 (wrong) and 3 (unanswered) are kept, and all six lists plus the ids are copied
        // together so their indices stay aligned.
        for (int i = 0; i < typeFlags.size(); i++) {
            if (typeFlags.get(i) == 2 || typeFlags.get(i) == 3) {
                AppState.practiceList.add(daAnModes.get(i));
                AppState.practiceAnswerList.add(answerModes.get(i));
                AppState.questionList.add(questionModes.get(i));
                AppState.answerList.add(examAnswers.get(i));
                AppState.idList.add(typeFlags.get(i));
                AppState.infoList.add(examInfos.get(i));
                cuoticuoticuoti += split[i] + ",";
            }
        }
        Log.i("PracticeLog", cuoticuoticuoti);
        // Drops the trailing comma. The only caller reaches this point only when the Intent's
        // wrong plus unanswered count is non-zero.
        cuoticuoticuoti = cuoticuoticuoti.substring(0, cuoticuoticuoti.length() - 1);
        Log.i("PracticeLog", cuoticuoticuoti);
        AppState.keyword = cuoticuoticuoti;
    }

    // 获取正确答案
    private String getAnswerLetters(int i) {
        // answerNo is a string of option codes, and itemNo lists the codes in display order.
        String answerNo = AppState.practiceList.get(i).answerNo;
        String allItems = AppState.infoList.get(i).itemNo;
        String[] split = allItems.split(",");
        String realAnswers = "";
        // Each character of answerNo is matched against the itemNo entries, and the matching
        // position gives the letter. With itemNo "p,q,r,s" and answerNo "rp", this yields "CA".
        // Only one-character codes can match.
        for (int j = 0; j < answerNo.length(); j++) {
            for (int k = 0; k < split.length; k++) {
                Log.i("PracticeLog", answerNo.charAt(j) + "++++++++++" + split[k]);
                if ((answerNo.charAt(j) + "").equals(split[k])) {
                    Log.i("PracticeLog", answerNo.charAt(j) + "++++++++++" + split[k]);
                    if (k == 0) {
                        realAnswers += "A";
                    } else if (k == 1) {
                        realAnswers += "B";
                    } else if (k == 2) {
                        realAnswers += "C";
                    } else if (k == 3) {
                        realAnswers += "D";
                    } else if (k == 4) {
                        realAnswers += "E";
                    } else if (k == 5) {
                        realAnswers += "F";
                    }
                    if (k == 6) {
                        realAnswers += "G";
                    } else if (k == 7) {
                        realAnswers += "H";
                    }
                }
            }
        }
        char[] chars = realAnswers.toCharArray();
        Log.i("PracticeLog", new String(chars));
        // Sorting makes the letters come out in alphabetical order whatever the order of answerNo,
        // so "CA" becomes "AC".
        Arrays.sort(chars);
        Log.i("PracticeLog", chars.toString());
        realAnswers = new String(chars);
        return realAnswers;
    }

    /**
     * The order matters: domainCode must be set before the rule requests run, checkStates must be
     * a fresh list before installApk appends to it, and the views must exist before installApk
     * fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_practice_jieguo);
        setTitle("练习成绩");
        setReturnImage(R.drawable.ic_back);
        domainCode = AppState.params.get("domainCode");
        // 数据库初始化
        dbManager = x.getDb(((MyApplication) getApplicationContext()).getDaoConfig());
        // 每次进来都是新页面
        AppState.checkStates = new ArrayList<Boolean>();
        // Finds all views before installApk writes to them.
        initViews();
        // Grades the answers and fills the screen. The point lookup it starts runs only after
        // onCreate has returned.
        installApk();
        // 储存练习
        saveRecord();
    }

    // 计算对错并显示成绩
    @Override
    protected void installApk() {
        // 首先记录对错
        AppState.idList = new ArrayList<Integer>();
        // Adds one checkStates entry and one idList flag per question, in question order, so both
        // lists line up with the other AppState lists.
        for (int i = 0; i < AppState.practiceList.size(); i++) {
            AppState.checkStates.add(false);
            // A null or empty selectId counts as unanswered, whatever the question type.
            if (AppState.answerList.get(i).selectId == null || AppState.answerList.get(i).selectId.equals("")) {
                AppState.idList.add(3);
            } else {
                // True/false: a selectId of "0" becomes "1" and any other value becomes "0", and
                // the result is then compared with answerNo.
                if (AppState.questionList.get(i).type.trim().equals("3")) {
                    String isRight = "0";
                    if (AppState.answerList.get(i).selectId.equals("0"))
                        isRight = "1";
                    if (isRight.equals(AppState.practiceList.get(i).answerNo)) {
                        AppState.idList.add(1);
                    } else {
                        AppState.idList.add(2);
                    }
                }
                // 单选
                else if (AppState.questionList.get(i).type.trim().equals("1")) {
                    // Single choice: selectId is an index into the itemNo list, and the code at
                    // that index must equal answerNo.
                    int j = Integer.parseInt(AppState.answerList.get(i).selectId);
                    String itemNo = AppState.infoList.get(i).itemNo;
                    if (itemNo.split(",")[j].equals(AppState.practiceList.get(i).answerNo)) {
                        AppState.idList.add(1);
                    } else {
                        AppState.idList.add(2);
                    }
                }
                // 多选
                else if (AppState.questionList.get(i).type.trim().equals("2")) {
                    // Multiple choice is compared as sets of option codes.
                    String rightAnswer = AppState.practiceList.get(i).answerNo;
                    String yourAnswer = AppState.answerList.get(i).selectId;
                    String itemNo = AppState.infoList.get(i).itemNo;
                    String[] letters = itemNo.split(",");
                    // Turns the index list into codes. With itemNo "p,q,r,s", selectId "0,2"
                    // becomes "02" and then "pr".
                    yourAnswer = yourAnswer.replace(",", "");
                    if (letters.length > 0) yourAnswer = yourAnswer.replace("0", letters[0]);
                    if (letters.length > 1) yourAnswer = yourAnswer.replace("1", letters[1]);
                    if (letters.length > 2) yourAnswer = yourAnswer.replace("2", letters[2]);
                    if (letters.length > 3) yourAnswer = yourAnswer.replace("3", letters[3]);
                    if (letters.length > 4) yourAnswer = yourAnswer.replace("4", letters[4]);
                    if (letters.length > 5) yourAnswer = yourAnswer.replace("5", letters[5]);
                    if (letters.length > 6) yourAnswer = yourAnswer.replace("6", letters[6]);
                    if (letters.length > 7) yourAnswer = yourAnswer.replace("7", letters[7]);
                    // A different number of codes means the answer is wrong, so no per-code check
                    // is needed.
                    if (yourAnswer.length() != rightAnswer.length()) {
                        AppState.idList.add(2);
                    } else {
                        // 记录
                        int sum = 0;
                        // Counts how many correct codes appear in the user's answer. Equal length
                        // plus every code found counts as correct, so "pr" matches an answerNo of
                        // "rp".
                        for (int j = 0; j < rightAnswer.length(); j++) {
                            if (yourAnswer.indexOf(rightAnswer.charAt(j) + "") != -1) {
                                sum += 1;
                            }
                        }
                        if (sum == rightAnswer.length()) {
                            AppState.idList.add(1);
                        } else {
                            AppState.idList.add(2);
                        }
                    }
                }
            }
        }
        // The counts and the score come from the launching Intent, not from the flags computed
        // above.
        Intent mIntent = getIntent();
        wrongCount = mIntent.getIntExtra("dacuo", 0);
        rightCount = mIntent.getIntExtra("dadui", 0);
        doubtCount = mIntent.getIntExtra("weida", 0);
        score = mIntent.getDoubleExtra("defen", 0);
        // Queues message 1. The rule lookup uses domainCode and score, which are already set by
        // this point.
        startLoad();
        wrongTv.setText(buildCountSpan(wrongCount + "", "/题"));
        correctTv.setText(buildCountSpan(rightCount + "", "/题"));
        doubtTv.setText(buildCountSpan(doubtCount + "", "/题"));
        nameTv.setText(AppState.params.get("userName"));
        pointTv.setText(AppState.params.get("tpoint"));
        scoreTv.setText((int) score + "");
        // The Time extra is divided by 60 with integer division and shown as minutes, with at
        // least 1. For example, 59 gives 0, which is shown as 1, and 150 gives 2.
        int time = mIntent.getIntExtra("Time", 0) / 60;
        if (time == 0) {
            time = 1;
        }
        timeTv.setText(buildCountSpan(time + "", "/分"));
        // The retry button loads a new paper and opens the exam screen in place of this one.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a paper request is still pending.
                if (loading) return;
                loading = true;
                // 生成考卷的随机数
                if (AppState.courseRequests.get(PracticeCjActivity.this.getIntent().getIntExtra("position", 0)).type.trim().equals("1")) {
                    // Courses of type "1" get a random series from 0 to 49, and all other types
                    // always get series 0.
                    AppState.position = new Random().nextInt(50);
                } else {
                    AppState.position = 0;
                }
                Log.i("PracticeLog", "http://mobile.service.example/ess/service/getpaper?paperId=" + AppState.courseRequests.get(PracticeCjActivity.this.getIntent().getIntExtra("position", 0)).id +
                        "&series=" + AppState.position);
                VolleyService.addToQueue(PracticeCjActivity.this, new CharsetStringRequeset("http://mobile.service.example/ess/service/getpaper?paperId=" + AppState.courseRequests.get(PracticeCjActivity.this.getIntent().getIntExtra("position", 0)).id +
                        "&series=" + AppState.position, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("PracticeLog", s);
                        //解析：
                        String[] split = s.split("\n");
                        // Needs at least three lines, with the third holding the question list.
                        // Anything shorter resets loading without a message.
                        if (split.length > 2 && split[2].length() > 3) {
                            //先把infoData的内容保证正确
                            String substring1 = split[2].substring(1, split[2].length() - 2);
                            String replace = substring1.replace("},{", "},,,{");
                            split = replace.split(",,,");
                            //解析infoData
                            List<ExamInfoMode> infos = new ArrayList<ExamInfoMode>();
                            for (int i = 0; i < split.length; i++) {
                                Log.i("PracticeLog", split[i]);
                                ExamInfoMode infoMode1 = new Gson().fromJson(split[i], ExamInfoMode.class);
                                infos.add(infoMode1);
                            }
                            // Replaces infoList and rebuilds the keyword as comma-joined question
                            // ids in list order.
                            AppState.infoList = infos;
                            AppState.keyword = "";
                            for (int i = 0; i < AppState.infoList.size(); i++) {
                                if (i == 0) {
                                    AppState.keyword += AppState.infoList.get(i).questionId;
                                } else {
                                    AppState.keyword += "," + AppState.infoList.get(i).questionId;
                                }
                            }
                            // The exam screen is launched with the same "position", and this
                            // activity then finishes, so going back does not return to these
                            // results.
                            Intent mIntent = new Intent(PracticeCjActivity.this, ExamMainActivity.class);
                            mIntent.putExtra("From", "0");
                            mIntent.putExtra("position", PracticeCjActivity.this.getIntent().getIntExtra("position", 0));
                            startActivity(mIntent);
                            loading = false;
                            finish();
                        } else {
                            // The reply was too short to hold a paper, so the button is unlocked
                            // again.
                            loading = false;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                        loading = false;
                    }
                }));
            }
        });
        // The review button shows every question with its answers.
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重新生成答案列表并恢复完整列表
                buildAnswerList();
                // Runs after buildAnswerList, so any full lists saved by an earlier wrong-question
                // view, the answer list included, replace the current ones.
                syncSessionData();
                // 查看练习按钮的话
                Intent mIntent = new Intent(PracticeCjActivity.this, ExamMainActivity.class);
                mIntent.putExtra("From", "0");
                mIntent.putExtra("position", PracticeCjActivity.this.getIntent().getIntExtra("position", 0));
                // 是查看练习，我们要默认赋值这个变量
                mIntent.putExtra("showView", true);
                mIntent.putExtra("isCuoTi", false);
                startActivity(mIntent);
            }
        });
        // The wrong-question button works only when the Intent reported wrong or unanswered
        // questions.
        wrongListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重新生成答案列表
                buildAnswerList();
                // 查看错题按钮的话，要加个判断，如果没有错题，则提示用户本次无错题
                if ((wrongCount + doubtCount) == 0) {
                    // 本次无错题，提示后直接返回
                    Toast.makeText(PracticeCjActivity.this, "本次练习没有错题", Toast.LENGTH_SHORT).show();
                } else {
                    // Narrows the AppState lists to flagged questions before ExamMainActivity
                    // reads them.
                    prepareWrongQuestions();
                    // 执行查看错题
                    Intent mIntent = new Intent(PracticeCjActivity.this, ExamMainActivity.class);
                    mIntent.putExtra("From", "0");
                    mIntent.putExtra("position", PracticeCjActivity.this.getIntent().getIntExtra("position", 0));
                    // 是查错题，我们要默认赋值这个变量
                    mIntent.putExtra("showView", true);
                    mIntent.putExtra("isCuoTi", true);
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * Draws the number at 70 px and the unit at 30 px. For "12" + "/题", the size 70 covers 0–2 and
     * the size 30 covers 3–4 ("题"), while the "/" at index 2 keeps the default size.
     */
    private Spannable buildCountSpan(String count, String ext) {
        Spannable numberSpan = new SpannableString(count + ext);
        numberSpan.setSpan(new AbsoluteSizeSpan(70), 0, count.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberSpan.setSpan(new AbsoluteSizeSpan(30), count.length() + 1, count.length() + ext.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return numberSpan;
    }
}
