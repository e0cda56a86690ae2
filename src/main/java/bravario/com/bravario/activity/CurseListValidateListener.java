package bravario.com.bravario.activity;

import com.mivetia.R;

import app.listener.CaptchaAdapter;

class CurseListValidateListener extends CaptchaAdapter {
    final CurseListActivity activity;
    CurseListValidateListener(CurseListActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onResult(String tag, String jsonString, String str) {
        if (jsonString.length() > 0) {
            activity.finishStudy(jsonString);
        } else {
            activity.showMessage(activity.getString(R.string.validate_err));
        }

    }
}
