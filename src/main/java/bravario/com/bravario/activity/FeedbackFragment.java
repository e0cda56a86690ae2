/*
 * Feedback screen where the user types a message and an optional contact. A live counter shows the
 * message length out of 400, and the commit button POSTs both fields with the user id to the
 * feedback service. The watcher enables the button whenever the message has any characters, while
 * the click handler also rejects text made only of whitespace. On success both fields are cleared;
 * on failure a retry toast appears.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.listener.HintOnFocusListener;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.BaseContentFragment;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFragment extends BaseContentFragment {
    private EditText feedbackEt;
    private EditText contactEt;
    private Button commitBtn;

    private TextView numTv;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setContentLayout(R.layout.activity_feedback);
        getTitleBar().setRightText("意见反馈");
        initViews();

        return rootView;
    }

    private void initViews(){
        feedbackEt = findView(R.id.feedback_content);
        contactEt = findView(R.id.feedback_lianxifangshi);
        commitBtn = findView(R.id.feedback_commit);
        numTv = findView(R.id.feedback_num_tv);
        // The counter view takes focus at start-up, so neither EditText begins focused.
        numTv.setFocusable(true);
        numTv.setFocusableInTouchMode(true);
        numTv.requestFocus();


        // Each field gets a focus listener built from that field's own layout hint text.
        feedbackEt.setOnFocusChangeListener(new HintOnFocusListener(feedbackEt.getHint().toString()));
        contactEt.setOnFocusChangeListener(new HintOnFocusListener(contactEt.getHint().toString()));
        feedbackEt.addTextChangedListener(contentWatcher);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes a message of only spaces count as empty, even though the watcher
                // enabled the button for it.
                if(feedbackEt.getText().toString().trim().length() != 0) {
                    uploadFeedback();
                }else{
                    Toast.makeText(getActivity(),"意见反馈内容不能为空",Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length counts UTF-16 chars of the current text: 12 characters show "12/400", and an
            // empty field shows "0/400" and disables the button.
            numTv.setText(feedbackEt.getText().toString().length() + "/400");
            if(feedbackEt.getText().toString().length() != 0){
                commitBtn.setEnabled(true);
            }else{
                commitBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void uploadFeedback(){
        String url = "http://apps.backend.example/appbss/service/feedbackService!feedback.do";
        // Any successful response counts as success, because its body is never inspected.
        VolleyService.addToQueue(getActivity(),new CharsetStringRequeset(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply may arrive after the fragment is detached; with no activity, the toast
                // and field reset are skipped.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"提交成功",Toast.LENGTH_SHORT).show();
                feedbackEt.setText("");
                contactEt.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }){
            // Volley calls getParams when it builds the POST body, so the field text is read at
            // send time rather than at click time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Characters in the emoji ranges named by the regex are removed from both fields
                // before sending. These are two surrogate-pair blocks and the symbol block U+2600
                // to U+27FF.
                params.put("content",feedbackEt.getText().toString()
                        .replaceAll("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",""));// 表情符号
                params.put("contactWay",contactEt.getText().toString()
                        .replaceAll("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",""));// 特殊的表情符号
                params.put("userAccount", MyApplication.getUserInfo().userid);
                return params;
            }
        });
    }

}
