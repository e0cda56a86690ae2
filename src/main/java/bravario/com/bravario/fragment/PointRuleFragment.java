/*
 * Loads the points rules for the user's domain and writes them as four sentences into text views.
 * initViews sends message 1, whose branch requests the rules for domainCode plus domainSuffix. A
 * multi-line response fills pointConfig and sends message 0, which formats the stored values. A
 * single-line response drops the last three digits of domainCode, pads the suffix with zeros and
 * asks again, until the code is shorter than three characters.
 */
package bravario.com.bravario.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

public class PointRuleFragment extends BaseContentFragment {
    private TextView examPointText,personInfoPointText,loginPointText,coursePointText;
    /**
     * Gets three zeros for each level dropped from domainCode, so domainCode plus domainSuffix
     * keeps the length of the starting code.
     */
    private String domainSuffix = "";
    private String domainCode = "";
    /**
     * Filled from the service response and read back by key when formatting; a key seen again
     * overwrites the earlier value.
     */
    private Map<String,String> pointConfig = new HashMap<>();
    // what 0: show the loaded rules; any other: load the rules for the current domain code
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String temp = pointConfig.get("exevald");
                // exevald holds entries of the form score,points separated by semicolons; each
                // score must parse as an int.
                String[] array = temp.split(";");
                int l = array.length;
                // sort the "score,points" entries by score ascending
                for (int i = 0; i < l; i++) {
                    for (int j = i + 1; j < l; j++) {
                        int a = Integer.parseInt(array[i].split(",")[0]);
                        int b = Integer.parseInt(array[j].split(",")[0]);
                        // For example "80,5;60,3" becomes ["60,3","80,5"] after this pass, so the
                        // thresholds read from lowest to highest.
                        if (a - b > 0) {
                            String tmp = array[i];
                            array[i] = array[j];
                            array[j] = tmp;
                        }
                    }
                }
                String aFragement = "";
                for (int index = 0; index < array.length; index++) {
                    aFragement = aFragement + "每天做一套练习分数不少于" + array[index].split(",")[0] + "分，可得" + array[index].split(",")[1] + "积分;";
                }
                loginPointText.setText("登录赚积分：用户每次登陆系统得" + pointConfig.get("loginvala") + "积分，每日上限为" + pointConfig.get("loginvalb") + "分");
                // The substring drops the semicolon added after the last entry, so the entries end
                // up joined by single semicolons with none trailing.
                examPointText.setText("做题赚积分：" + aFragement.substring(0, aFragement.length() - 1) + "，每日上限为" + pointConfig.get("exevalb") + "积分");
                personInfoPointText.setText("完善信息赚积分：每修改一次个人信息获得" + pointConfig.get("personinfoa") + "积分，每日上限为" + pointConfig.get("personinfob") + "积分");
                coursePointText.setText("课程学习赚积分：每学习课件" + pointConfig.get("ext1") + "分钟以上获得" + pointConfig.get("courseval1") + "积分，每日上限为" + pointConfig.get("courseval2") + "积分");
            } else {
                VolleyService.addToQueue(getActivity(),new CharsetStringRequeset("http://mobile.lawapp.example/pss/service/getBasepoint?targetDomainCode=" + domainCode + domainSuffix, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String temp) {
                        Log.i("CYX", temp);
                        // A reply with no newline counts as no rules for this domain code.
                        if (temp.split("\n").length > 1) {
                            String[] array = temp.split("\n");
                            // the response comes in blocks of four lines: key at offset 2, value at offset 4
                            for (int i = 0; array.length > 4 * i + 4; i++) {
                                String key = array[4 * i + 2].trim();
                                Log.i(array[4 * i + 2], array[4 * i + 4]);
                                String value = array[4 * i + 4].trim();
                                pointConfig.put(key, value);
                            }
                            messageHandler.sendEmptyMessage(0);
                        } else {
                            // no rules for this domain: retry with the parent domain code
                            if (domainCode == null || domainCode.length() < 3) {
                                return;
                            }
                            // Example: "110101" with suffix "" becomes "110" with "000", so the
                            // next request asks for 110000; one more level gives "" and "000000",
                            // after which the length check stops.
                            domainCode = domainCode.substring(0, domainCode.length() - 3);
                            domainSuffix = domainSuffix + "000";
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors only toast; there is no retry and the text views stay
                        // empty.
                        NetworkErrorHandler.showErrorToast(MyApplication.getContext(),error);
                    }
                }));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_pointrule);
        getTitleBar().setTitle("积分规则");
        // Read before initViews, because initViews sends the first request that uses it.
        domainCode = AppState.params.get("domainCode");
        initViews();
        return rootView;
    }

    private void initViews() {
        loginPointText = (TextView) findView(R.id.pointrule_login_content);
        examPointText = (TextView) findView(R.id.pointrule_exam_content);
        personInfoPointText = (TextView) findView(R.id.pointrule_info_content);
        coursePointText = (TextView) findView(R.id.pointrule_study_content);
        messageHandler.sendEmptyMessage(1);
    }
}
