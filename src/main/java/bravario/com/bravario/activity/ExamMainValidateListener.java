package bravario.com.bravario.activity;

import com.mivetia.R;

import app.listener.CaptchaAdapter;

class ExamMainValidateListener extends CaptchaAdapter {
    final ExamMainActivity activity ;
    ExamMainValidateListener(ExamMainActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onResult(String tag, String jsonString, String str) {
        if (jsonString.length() > 0) {
            activity.commitPaper(jsonString);
        } else {
            activity.showMessage(activity.getString(R.string.validate_err));
        }
    }
}
