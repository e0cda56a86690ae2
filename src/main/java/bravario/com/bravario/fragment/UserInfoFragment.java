/*
 * Lets the user edit name, gender and ID card, while unit, rank, area and politics are shown from
 * AppState.params. Focusing an edit field or confirming a gender sets changed and shows "完成" as
 * the title bar's right action. Tapping that action runs submitChanges, which validates the input,
 * skips unchanged data and sends every profile field in one query string. A 200 reply reports
 * points and calls VolleyService.fetchDetail with InfoUpdateSuccessTask, which resets changed and
 * the title. The clear buttons stay hidden until onResume lifts the suppression flags.
 */
package bravario.com.bravario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;

import com.mivetia.R;

import app.state.AppState;
import core.app.shared.util.InputValidator;
import app.util.JsonRequest;
import app.util.NetworkErrorHandler;
import app.util.VersionUtil;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.BaseMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserInfoFragment extends BaseContentFragment implements View.OnClickListener {
    private ImageView clearNameButton,clearIdButton;
    private TextView areaText,genderText,politicsText,rankText;
    private RelativeLayout genderLayout;
    private TextView unitText;
    /**
     * Package-private so InfoUpdateSuccessTask can move focus back here; gaining focus hides the
     * soft keyboard.
     */
    View changeInfoLayout;
    private NumberPicker genderPicker;
    private EditText nameEdit,idCardEdit;
    private View genderCancelView;
    private LinearLayout genderCancelLayout;
    /**
     * True once the user starts an edit, and reset to false when a submit finds no change or
     * succeeds; isChanged and InfoUpdateSuccessTask also read it.
     */
    boolean changed = false;
    /**
     * 1 for 男 and 0 otherwise, rebuilt from genderText on each submit; this matches fillUserInfo,
     * where a stored "0" shows 女.
     */
    private int gender = 0;
    /**
     * Indexed by the picker value, so 0 is 男 and 1 is 女, in the same order as the picker's
     * displayed values.
     */
    private String[] genderNames = {"男","女"};

    /**
     * Both flags start true so the text written by fillUserInfo during onCreateView does not
     * reveal the clear buttons; onResume sets them false.
     */
    private boolean nameClearSuppressed = true;
    private boolean idClearSuppressed = true;

    /**
     * userSex must be present in AppState.params, since equals is called on it; any value other
     * than "0" shows 男.
     */
    private void fillUserInfo() {
        nameEdit.setText(AppState.params.get("userName"));
        genderText.setText(AppState.params.get("userSex").equals("0") ? "女" : "男");
        idCardEdit.setText(AppState.params.get("userIdCard"));
        unitText.setText(AppState.params.get("domainName"));
        rankText.setText(AppState.params.get("rankName"));
        areaText.setText(AppState.params.get("areaName"));
        politicsText.setText(AppState.params.get("politicsName"));
    }

    private void initViews() {
        changeInfoLayout = findView(R.id.my_changeinfo_layout);
        // Made focusable in touch mode so the layout can take focus away from the edit fields,
        // which ends an edit.
        changeInfoLayout.setFocusable(true);
        changeInfoLayout.setFocusableInTouchMode(true);
        changeInfoLayout.requestFocus();
        changeInfoLayout.setOnClickListener(view -> changeInfoLayout.requestFocus());
        changeInfoLayout.setOnFocusChangeListener((view,focused)->{
            if(focused!=false){
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard whenever the layout gains focus, which happens on a tap on
                // the layout or after a submit.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        genderLayout = (RelativeLayout) findView(R.id.changeinfo_gender_layout);
        nameEdit = (EditText) findView(R.id.changeinfo_name_et);
        clearNameButton = (ImageView) findView(R.id.iv_name_clear);
        genderText = (TextView) findView(R.id.changeinfo_gender_tv);
        idCardEdit = (EditText) findView(R.id.changeinfo_shenfenzheng_et);
        clearIdButton = (ImageView) findView(R.id.iv_id_clear);
        unitText = (TextView) findView(R.id.changeinfo_danwei_tv);
        rankText = (TextView) findView(R.id.changeinfo_zhiwujibie_tv);
        genderCancelLayout = (LinearLayout) findView(R.id.gender_cancel_layout);
        politicsText = (TextView) findView(R.id.changeinfo_zhengzhimianmao_tv);
        genderCancelView = findView(R.id.gender_cancel_view);
        genderCancelView.setOnClickListener(view->genderCancelLayout.setVisibility(View.GONE));
        areaText = (TextView) findView(R.id.changeinfo_diqu_tv);
        genderLayout.setOnClickListener(this);
        getTitleBar().setTitle("个人资料");
        // The keyboard is hidden after every tap, whatever submitChanges decides.
        getTitleBar().setRightTextClick(view -> {
            submitChanges();
            getBaseActivity().hideKeyboard();
        });
        genderPicker = (NumberPicker) findView(R.id.selectView);
        // Keeps the picker's inner text field from taking focus, so scrolling the picker never
        // opens the keyboard.
        genderPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String[] data_gender = new String[]{"男", "女"};
        genderPicker.setDisplayedValues(data_gender);
        genderPicker.setMinValue(0);
        genderPicker.setMaxValue(1);
        genderPicker.setValue(4);
        TextView genderOKTextView = (TextView) findView(R.id.wacheng);
        // Copies the picked name into genderText; the gender value that is sent is recomputed from
        // that text only in submitChanges.
        genderOKTextView.setOnClickListener(view -> {
            getTitleBar().setRightText("完成");
            changed=true;
            genderText.setText(genderNames[genderPicker.getValue()]);
            genderCancelLayout.setVisibility(View.GONE);
        });
        nameEdit.setOnFocusChangeListener((view,focused) ->{
            if(focused!=false){
                clearNameButton.setVisibility(View.VISIBLE);
                getTitleBar().setRightText("完成");
                changed = true;
            }else {
                clearNameButton.setVisibility(View.GONE);
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i2 is the count of characters just inserted; an insertion shows the clear button
                // unless it is still suppressed, and a pure deletion (count 0) hides it even if
                // text remains.
                if (i2 != 0) {
                    if (nameClearSuppressed) {
                        clearNameButton.setVisibility(View.GONE);
                    } else {
                        clearNameButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the name field, driven by idClearSuppressed.
                if (i2 != 0) {
                    if (idClearSuppressed) {
                        clearIdButton.setVisibility(View.GONE);
                    } else {
                        clearIdButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearIdButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focusing the ID field marks the form changed even if nothing is typed; submitChanges
        // later detects unchanged data.
        idCardEdit.setOnFocusChangeListener((view,focused)->{
            if(focused!=false){
                getTitleBar().setRightText("完成");
                changed = true;
                clearIdButton.setVisibility(View.VISIBLE);
            }else {
                clearIdButton.setVisibility(View.GONE);
            }
        });
        clearNameButton.setOnClickListener(view->{
            // Setting empty text fires onTextChanged with count 0, which also hides the button.
            nameEdit.setText("");
            clearNameButton.setVisibility(View.GONE);
        });
        clearIdButton.setOnClickListener(view -> {
            idCardEdit.setText("");
            clearIdButton.setVisibility(View.GONE);
        });
    }

    private void submitChanges(){
        // The gender comes from the displayed text, not the picker, so both the value from
        // fillUserInfo and a newly picked one are covered.
        if(genderText.getText().equals("男")){
            gender = 1;
        }else {
            gender = 0;
        }
        String nameInput = nameEdit.getText().toString();
        if(nameInput.length()==0){
            Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Names of 1 to 20 characters pass only if InputValidator.isValidName accepts them; a
        // 21-character name is rejected here.
        if(nameInput.length()<1||nameInput.length()>20||!InputValidator.isValidName(nameInput)){
            Toast.makeText(getActivity(), "姓名只能输入1-20位的汉字、字母或数字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only an empty string from validateIdCard is treated as valid; any other result blocks
        // the submit.
        if(!InputValidator.validateIdCard(idCardEdit.getText().toString()).equals("")){
            Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
            return ;
        }
        try {
            // The inputs are trimmed for this comparison; if name, gender and ID card all match
            // the stored values, no request is sent and the edit state is reset.
            if(AppState.params.get("userName").equals(nameEdit.getText().toString().trim())
                    &&AppState.params.get("userSex").equals(""+gender)
                    &&AppState.params.get("userIdCard").equals(idCardEdit.getText().toString().trim())){
                Toast.makeText(getActivity(), "信息无变化，未获得而积分", Toast.LENGTH_SHORT).show();
                getTitleBar().setRightText("");
                changeInfoLayout.requestFocus();
                changed = false;
                return;
            }
            // The loading view shown here is removed on each reply path: the error listener, the
            // non-200 branch and InfoUpdateSuccessTask.
            getBaseActivity().showLoading();
            // Free-text fields (domain name, user name, e-mail, address) are URL-encoded as UTF-8;
            // the other values are appended as they are.
            VolleyService.addToQueue(getActivity(),new JsonRequest<BaseMode>(0,"http://mobile.lawapp.example/bss/service/userService!doUserUpdate.do?id="+ AppState.params.get("id")+ "&domainCode=" + AppState.params.get("domainCode") + "&domainName=" + URLEncoder.encode(AppState.params.get("domainName"), "UTF-8") + "&userAccount=" + MyApplication.getUserInfo().userid + "&userName=" + URLEncoder.encode(nameEdit.getText().toString(), "UTF-8") + "&userSex=" + gender + "&userType=" + AppState.params.get("userType") + "&userEmail=" + URLEncoder.encode(AppState.params.get("userEmail"), "UTF-8") + "&userPhone=" + AppState.params.get("userPhone") + "&rankId=" + AppState.params.get("rankId") + "&lockFlag=" + AppState.params.get("lockFlag") + "&operator=" + MyApplication.getUserInfo().userid + "&userIdCard="+idCardEdit.getText().toString()+"&userAddress=" + URLEncoder.encode(AppState.params.get("userAddress"), "UTF-8") +"&userPassword="+MyApplication.getUserInfo().password+ "&areaCode=" + AppState.params.get("areaCode") + "&roleId=" + AppState.params.get("roleId")  +"&code=API_CODE_PLACEHOLDER",BaseMode.class,response->{
                if (response.code == 200) {
                    reportPoints();
                    // Points are reported first, then fetchDetail receives InfoUpdateSuccessTask,
                    // which ends the edit state.
                    VolleyService.fetchDetail(getActivity(),new InfoUpdateSuccessTask(this),true);
                } else {
                    getBaseActivity().removeLoadingView();
                    Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                }
            },error -> {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(),error);
                getBaseActivity().removeLoadingView();
            }){
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    Map<String,String> mapTemp = new HashMap<>();
                    Log.i("CYX","走了");
                    return mapTemp;
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the gender row is registered with this listener; a tap hides the keyboard and opens
        // the picker panel.
        switch (view.getId()){
            case R.id.changeinfo_gender_layout: {
                getBaseActivity().hideKeyboard();
                genderCancelLayout.setVisibility(View.VISIBLE);
            }break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_changuserinfo);
        initViews();
        fillUserInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifting the flags here means that typing after the screen is shown can reveal the clear
        // buttons.
        clearIdButton.setVisibility(View.GONE);
        nameClearSuppressed=false;
        idClearSuppressed=false;

    }

    private void reportPoints(){
        // Posts an ipoint operation with the current user's account and domain and the app's
        // version name.
        VolleyService.sendWithSsidAlias("http://mobile.lawapp.example/pss/service/postPoint?operateType=ipoint&userAccount=" + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode + "&version=" + VersionUtil.getVersionName(getActivity()),getActivity());
    }

    /**
     * Exposes whether the form holds an edit that has not yet been submitted or reset.
     */
    public boolean isChanged() {
        return changed;
    }

    private void resetState(){
    }
}
