/*
 * Shows how many collected questions the user has of each type (single choice, multiple choice,
 * true/false) and opens a review screen for the chosen type. Counts are fetched on every onResume
 * and passed to a handler, which looks up the views, shows each count over 50 and wires the three
 * rows to loadQuestions. loadQuestions turns the fetched rows into six parallel lists plus a
 * joined id string, stores them in AppState and starts ExamMainActivity. onCreate copies the
 * AppState fields it will overwrite into backup fields, and onDestroy copies them back, so the
 * earlier lists return once this screen closes.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;

import app.state.AppState;
import app.util.JsonRequest;
import app.util.NetworkErrorHandler;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.CollectInfoMode;
import bravario.com.bravario.mode.CollectListMode;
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

public class CollectListActivity extends TitleBarActivity {

    private TextView radioCountTv, multiselectCountTv, judgeCountTv;

    private RelativeLayout radioLayout, multiselectLayout, judgeLayout;
    /**
     * Set by the count response just before the handler message is sent, and read only inside the
     * handler, so it is never read before the first response arrives.
     */
    private CollectListMode collectListMode;

    /**
     * 收藏列表加载完成后显示各题型数量
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initTitleBar();
            radioCountTv.setText(collectListMode.getRows().getRadioCount() + "/50");
            multiselectCountTv.setText(collectListMode.getRows().getMultiselectCount() + "/50");
            judgeCountTv.setText(collectListMode.getRows().getJudgeCount() + "/50");

            radioLayout.setOnClickListener(v -> {
                loadQuestions(1);
            });
            multiselectLayout.setOnClickListener(v -> {
                loadQuestions(2);
            });
            judgeLayout.setOnClickListener(v -> {
                loadQuestions(3);
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collectlist);
        setReturnImage(R.mipmap.left);
        setTitle("我的收藏");
        // Backs up each AppState field that loadQuestions replaces; onDestroy restores the same
        // pairs in reverse direction.
        AppState.practiceAnswers = AppState.practiceList;
        AppState.practiceResults = AppState.practiceAnswerList;
        AppState.examQuestionList = AppState.questionList;
        AppState.examAnswerList = AppState.answerList;
        AppState.examIdList = AppState.idList;
        AppState.examInfoList = AppState.infoList;
        AppState.searchKeyword = AppState.keyword;
        AppState.answerFlags = AppState.checkStates;
    }

    private void initTitleBar() {
        radioCountTv = (TextView) findViewById(R.id.collect_danxuan_tv);
        multiselectCountTv = (TextView) findViewById(R.id.collect_duoxuan_tv);
        judgeCountTv = (TextView) findViewById(R.id.collect_panduan_tv);

        radioLayout = (RelativeLayout) findViewById(R.id.collect_danxuan_layout);
        multiselectLayout = (RelativeLayout) findViewById(R.id.collect_duoxuan_layout);
        judgeLayout = (RelativeLayout) findViewById(R.id.collect_panduan_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tagList has no backup pair, so it is cleared rather than restored.
        AppState.tagList = null;
        AppState.practiceList = AppState.practiceAnswers;
        AppState.practiceAnswerList = AppState.practiceResults;
        AppState.questionList = AppState.examQuestionList;
        AppState.answerList = AppState.examAnswerList;
        AppState.idList = AppState.examIdList;
        AppState.infoList = AppState.examInfoList;
        AppState.keyword = AppState.searchKeyword;
        AppState.checkStates = AppState.answerFlags;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetching on every resume, not only at creation, keeps the counts in step with each
        // return to this screen.
        installApk();
    }

    @Override
    protected void installApk() {
        showLoading();
        VolleyService.addToQueue(this, new JsonRequest<CollectListMode>(Request.Method.GET, "http://apps.service.example/appbss/service/appConutEerrorService!doCountError.do?userAccount=" + AppState.currentUser.data.userAccount, CollectListMode.class, new Response.Listener<CollectListMode>() {
            @Override
            public void onResponse(CollectListMode collectListMode) {
                // Both callbacks remove the loading view, so it does not stay up after the request
                // ends.
                removeLoadingView();
                CollectListActivity.this.collectListMode = collectListMode;
                // The handler ignores the message code and reads collectListMode, which was
                // assigned on the line above.
                handler.sendEmptyMessage(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                removeLoadingView();
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Log.i("CYX", "走了");
                return params;
            }
        });
    }

    //1单、2多、3判
    private void loadQuestions(int type) {
        //作答准备
        showLoading();
        Log.i("CYX", "http://apps.service.example/appbss/service/appQuestionService!getQuestionlist.do?questionType=" + type + "&userAccount=testuser001");
        // The type goes into the query as 1, 2 or 3, following the comment above this method; both
        // callbacks remove the loading view.
        VolleyService.addToQueue(this, new JsonRequest<CollectInfoMode>(Request.Method.GET, "http://apps.service.example/appbss/service/appQuestionService!getQuestionlist.do?questionType=" + type + "&userAccount=" + MyApplication.getUserInfo().userid, CollectInfoMode.class, new Response.Listener<CollectInfoMode>() {
            @Override
            public void onResponse(CollectInfoMode collectInfoMode) {
                removeLoadingView();
                Log.i("CYX", collectInfoMode.getRows().size() + "");
                List<LianXiDaAnMode> examAnswers = new ArrayList<>();
                List<LianXiAnswerMode> examResults = new ArrayList<>();
                List<ExamQuestionMode> examQuestions = new ArrayList<>();
                List<ExamAnswerMode> examAnswerList = new ArrayList<>();
                List<Integer> examIndexes = new ArrayList<>();
                List<ExamInfoMode> examInfos = new ArrayList<>();
                // checkStates, names and tagList are replaced before the empty check, so an empty
                // result still leaves these three as empty lists while the other AppState lists
                // keep their earlier values.
                AppState.checkStates = new ArrayList<>();
                AppState.names = new ArrayList<>();
                AppState.tagList = new ArrayList<>();
                // With no rows, a toast is shown and ExamMainActivity is not started.
                if (collectInfoMode.getRows().size() == 0) {
                    Toast.makeText(CollectListActivity.this, "没有该类型错题", Toast.LENGTH_SHORT).show();
                    return;
                }

                String keyWord = "";
                // Each row adds one entry to every list at the same index, so the six local lists
                // and the three AppState lists stay the same length and aligned by position.
                for (int i = 0; i < collectInfoMode.getRows().size(); ++i) {
                    LianXiDaAnMode examAnswerMode = new LianXiDaAnMode();
                    examAnswerMode.answerNo = collectInfoMode.getRows().get(i).answerNo;
                    examAnswerMode.questionId = collectInfoMode.getRows().get(i).questionId;
                    examAnswerMode.score = "0";
                    examAnswers.add(examAnswerMode);

                    LianXiAnswerMode examResultMode = new LianXiAnswerMode();
                    // Choice questions map option ids to letters; true/false questions use the
                    // correct, incorrect and not-chosen labels instead.
                    if (type != 3) {
                        examResultMode.realAnswer = convertRealAnswer(collectInfoMode.getRows().get(i).answerNo, collectInfoMode.getRows().get(i).itemNo);
                        examResultMode.yourAnswer = convertUserAnswer(collectInfoMode.getRows().get(i).userselect, collectInfoMode.getRows().get(i).itemNo);
                    } else {
                        // answerNo "0" gives the incorrect label and anything else the correct
                        // one; an empty userselect gives the not-chosen label, "A" the correct
                        // label and any other value the incorrect one.
                        examResultMode.realAnswer = collectInfoMode.getRows().get(i).answerNo.equals("0") ? "错误" : "正确";
                        examResultMode.yourAnswer = collectInfoMode.getRows().get(i).userselect.equals("") ? "未选" : (collectInfoMode.getRows().get(i).userselect.equals("A") ? "正确" : "错误");
                    }
                    examResults.add(examResultMode);

                    ExamQuestionMode examQuestionMode = new ExamQuestionMode();
                    examQuestionMode.content = collectInfoMode.getRows().get(i).content;
                    examQuestionMode.options = collectInfoMode.getRows().get(i).options;
                    examQuestionMode.questionId = collectInfoMode.getRows().get(i).questionId;
                    examQuestionMode.type = type + "";
                    examQuestions.add(examQuestionMode);

                    ExamAnswerMode examAnswerMode1 = new ExamAnswerMode();
                    examAnswerMode1.answerNo = collectInfoMode.getRows().get(i).answerNo;
                    examAnswerMode1.questionId = collectInfoMode.getRows().get(i).questionId;
                    // selectId is derived from the converted user answer: "AC" becomes "0,2", a
                    // true/false label becomes "0" or "1", and no answer becomes null.
                    examAnswerMode1.selectId = letterToIndex(examResultMode.yourAnswer);
                    examAnswerList.add(examAnswerMode1);

                    // The same value 2 is stored for every question.
                    examIndexes.add(2);

                    ExamInfoMode examInfoMode = new ExamInfoMode();
                    examInfoMode.itemNo = collectInfoMode.getRows().get(i).itemNo;
                    examInfoMode.questionId = collectInfoMode.getRows().get(i).questionId;
                    examInfoMode.score = "0";
                    examInfoMode.type = type + "";
                    examInfos.add(examInfoMode);

                    //收藏题目id集合
                    keyWord += collectInfoMode.getRows().get(i).questionId + ",";

                    AppState.checkStates.add(true);
                    AppState.names.add(collectInfoMode.getRows().get(i).id);
                    AppState.tagList.add(collectInfoMode.getRows().get(i).courseTitle);
                }
                AppState.practiceList = examAnswers;
                AppState.practiceAnswerList = examResults;
                AppState.questionList = examQuestions;
                AppState.answerList = examAnswerList;
                AppState.idList = examIndexes;
                AppState.infoList = examInfos;
                // Drops the trailing comma; the empty check above guarantees at least one id, so
                // the string is never empty here. Example: ids 11 and 12 build "11,12," and end as
                // "11,12".
                AppState.keyword = keyWord.substring(0, keyWord.length() - 1);
                // The question data travels through AppState, set just above, while the intent
                // carries only flag extras.
                Intent intent = new Intent(CollectListActivity.this, ExamMainActivity.class);
                intent.putExtra("From", "0");
                intent.putExtra("showView", true);
                intent.putExtra("isCuoTi", true);
                intent.putExtra("isCollect", true);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                removeLoadingView();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Log.i("CYX", "走了");
                return params;
            }
        });
    }

    /**
     * 对真实答案进行编码转换
     *
     * @param realAnswer 真实答案
     * @param itemNo     答案索引
     */
    private String convertRealAnswer(String realAnswer, String itemNo) {
        // itemNo is a comma-separated list of option ids whose position gives the letter, 0 to A
        // up to 7 to H. Each single character of realAnswer is compared with the ids, so only
        // one-character ids can match. Example: itemNo "5,7,9,3" and realAnswer "93" give "CD".
        // Characters with no matching id, or matching beyond the eighth position, add nothing.
        String[] answerNos = itemNo.split(",");
        String answer = "";
        for (int i = 0; i < realAnswer.length(); ++i) {
            for (int j = 0; j < answerNos.length; ++j) {
                Log.i("CYX", realAnswer.charAt(i) + "++++++++++" + answerNos[j]);
                if (("" + realAnswer.charAt(i)).equals(answerNos[j])) {
                    Log.i("CYX", realAnswer.charAt(i) + "++++++++++" + answerNos[j]);
                    if (j == 0) {
                        answer += "A";
                    } else if (j == 1) {
                        answer += "B";
                    } else if (j == 2) {
                        answer += "C";
                    } else if (j == 3) {
                        answer += "D";
                    } else if (j == 4) {
                        answer += "E";
                    } else if (j == 5) {
                        answer += "F";
                    }
                    // Only one j matches per pass, so this separate if adds G or H exactly as an
                    // else-if chain would.
                    if (j == 6) {
                        answer += "G";
                    } else if (j == 7) {
                        answer += "H";
                    }
                }
            }
        }
        char[] ansArr = answer.toCharArray();
        Log.i("CYX", new String(ansArr));
        // Sorting makes the result independent of input order, so realAnswer "39" also yields
        // "CD".
        Arrays.sort(ansArr);
        Log.i("CYX", ansArr.toString());
        return new String(ansArr);
    }

    /**
     * 对用户选择记过进行编码转换
     *
     * @param userSelect 用户选择
     * @param itemNo     答案索引
     */
    private String convertUserAnswer(String userSelect, String itemNo) {
        // An empty selection returns the not-chosen label, which letterToIndex turns into null.
        if (userSelect.equals("")) {
            return "未选";
        }
        // The selection is split on semicolons and whole tokens are compared, so multi-character
        // ids can match here. Example: userSelect "9;5" with itemNo "5,7,9,3" gives "C" then "A",
        // sorted to "AC".
        String[] currentRealAnswers = userSelect.split(";");
        String[] answerNos = itemNo.split(",");
        String answer = "";
        for (int i = 0; i < currentRealAnswers.length; ++i) {
            for (int j = 0; j < answerNos.length; ++j) {
                Log.i("CYX", currentRealAnswers[i] + "++++++++++" + answerNos[j]);
                if (("" + currentRealAnswers[i]).equals(answerNos[j])) {
                    Log.i("CYX", currentRealAnswers[i] + "++++++++++" + answerNos[j]);
                    if (j == 0) {
                        answer += "A";
                    } else if (j == 1) {
                        answer += "B";
                    } else if (j == 2) {
                        answer += "C";
                    } else if (j == 3) {
                        answer += "D";
                    } else if (j == 4) {
                        answer += "E";
                    } else if (j == 5) {
                        answer += "F";
                    }
                    if (j == 6) {
                        answer += "G";
                    } else if (j == 7) {
                        answer += "H";
                    }
                }
            }
        }
        char[] ansArr = answer.toCharArray();
        Log.i("CYX", new String(ansArr));
        Arrays.sort(ansArr);
        Log.i("CYX", ansArr.toString());
        return new String(ansArr);
    }

    /**
     * Reverses the letter coding for selectId: the three labels map to null, "0" and "1";
     * otherwise each letter A to H adds its zero-based index after a comma, and other characters
     * add nothing.
     */
    private String letterToIndex(String letter) {
        if (letter.equals("未选")) {
            return null;
        } else if (letter.equals("正确")) {
            return "0";
        } else if (letter.equals("错误")) {
            return "1";
        }
        String indexs = "";
        for (int i = 0; i < letter.length(); ++i) {
            if ("A".equals("" + letter.charAt(i))) {
                indexs += "," + 0;
            } else if ("B".equals("" + letter.charAt(i))) {
                indexs += "," + 1;
            } else if ("C".equals("" + letter.charAt(i))) {
                indexs += "," + 2;
            } else if ("D".equals("" + letter.charAt(i))) {
                indexs += "," + 3;
            } else if ("E".equals("" + letter.charAt(i))) {
                indexs += "," + 4;
            } else if ("F".equals("" + letter.charAt(i))) {
                indexs += "," + 5;
            } else if ("G".equals("" + letter.charAt(i))) {
                indexs += "," + 6;
            } else if ("H".equals("" + letter.charAt(i))) {
                indexs += "," + 7;
            }
        }
        // Strips the leading comma, so "AC" goes from ",0,2" to "0,2"; the input must contain at
        // least one letter A to H for this substring to have a character to skip.
        return indexs.substring(1, indexs.length());
    }
}
