/*
 * Shows the point-earning rules for the user's domain as four lines of text: login, exercises,
 * profile edits and course study. onCreate reads domainCode from AppState.params, and initTitleBar
 * binds the views and sends message 1 to ruleHandler. Message 1 fires a network request; its
 * callback fills ruleMap and sends message 0, which builds the text from that map. If the reply
 * holds no rules, the callback shortens domainCode, pads codeSuffix and sends message 1 again, so
 * domainCode, codeSuffix and ruleMap are shared state that each retry mutates.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class PointRuleActivity extends TitleBarActivity {

    private TextView loginPointText;
    private TextView examPointText;
    private TextView infoPointText;
    private TextView coursePointText;

    /**
     * Queried as domainCode + codeSuffix; each fallback moves three characters from the end of
     * this value into zeros in codeSuffix.
     */
    private String domainCode = "";
    private String codeSuffix = "";
    /**
     * Keys and values are both trimmed lines of the service reply; message 0 reads them by fixed
     * key names.
     */
    private Map<String, String> ruleMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pointrule);
        setTitle("积分规则");
        setReturnImage(R.drawable.ic_back);
        domainCode = AppState.params.get("domainCode");
        initTitleBar();

    }

    private void initTitleBar() {
        loginPointText = (TextView) findViewById(R.id.pointrule_login_content);
        examPointText = (TextView) findViewById(R.id.pointrule_exam_content);
        infoPointText = (TextView) findViewById(R.id.pointrule_info_content);
        coursePointText = (TextView) findViewById(R.id.pointrule_study_content);
        setReturnImage(R.drawable.ic_back);

        setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the first fetch; message 1 never renders, it only requests.
        ruleHandler.sendEmptyMessage(1);

    }

    /**
     * what == 0 renders ruleMap into the four views; any other value issues the request for the
     * current domain code.
     */
    private Handler ruleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String exevald = ruleMap.get("exevald");
                // Each entry is "minScore,points", and entries are separated by ';'.
                String[] exeArray = exevald.split(";");
                // sort the exercise rules by their minimum score, ascending
                for (int i = 0; i < exeArray.length; i++) {
                    for (int j = i + 1; j < exeArray.length; j++) {
                        if (Integer.parseInt(exeArray[i].split(",")[0]) - Integer.parseInt(exeArray[j].split(",")[0]) > 0) {
                            String c = exeArray[i];
                            exeArray[i] = exeArray[j];
                            exeArray[j] = c;
                        }
                    }
                }
                String exeString = "";
                for (int i = 0; i < exeArray.length; i++) {

                    // For example, the entry "80,5" yields "...不少于80分，可得5积分;", so every rule ends
                    // with a ';'.
                    exeString += ("每天做一套练习分数不少于" + exeArray[i].split(",")[0] + "分，可得" + exeArray[i].split(",")[1] + "积分" + ";");
                }
                loginPointText.setText("登录赚积分：用户每次登录系统得" + ruleMap.get("loginvala") + "积分，每日上限为" + ruleMap.get("loginvalb") + "分");
                // The substring drops the trailing ';' that the loop above leaves after the last
                // rule.
                examPointText.setText("做题赚积分：" + exeString.substring(0, exeString.length() - 1) + "，每日上限为" + ruleMap.get("exevalb") + "积分");
                infoPointText.setText("完善信息赚积分：每修改一次个人信息获得" + ruleMap.get("personinfoa") + "积分，每日上限为" + ruleMap.get("personinfob") + "积分");
                coursePointText.setText("课程学习赚积分：每学习课件" + ruleMap.get("ext1") + "分钟以上获得" + ruleMap.get("courseval1") + "积分，每日上限为" + ruleMap.get("courseval2") + "积分");
            } else {
                CharsetStringRequeset ruleRequest = new CharsetStringRequeset("http://points.learning.example/pss/service/getBasepoint?targetDomainCode=" + domainCode + codeSuffix, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("DEBUG", response);
                        // A reply of a single line is taken to mean there are no rules for this
                        // code.
                        if (response.split("\n").length > 1) {
                            String[] lines = response.split("\n");
                            // lines come in groups of four: the key at offset 2, its value at offset 4
                            for (int i = 0; lines.length > 4 * i + 4; i++) {
                                Log.i(lines[4 * i + 2], lines[4 * i + 4]);
                                ruleMap.put(lines[4 * i + 2].trim(), lines[4 * i + 4].trim());
                            }
                            // Rendering is posted only after every pair has been stored.
                            ruleHandler.sendEmptyMessage(0);
                        } else if (domainCode.length() >= 3) {
                            // no rules for this domain: retry with the parent domain code
                            domainCode = domainCode.substring(0, domainCode.length() - 3);
                            // For example, "110105" + "" becomes "110" + "000", so the next query
                            // is "110000". A code shorter than three characters gets no further
                            // retry.
                            codeSuffix += "000";
                            ruleHandler.sendEmptyMessage(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                    }
                });
                VolleyService.addToQueue(PointRuleActivity.this, ruleRequest);

            }
        }
    };

    @Override
    protected void installApk() {

    }
}
