/*
 * Captcha callback for ExamMainActivity: a non-empty validate token submits the paper through
 * commitPaper, and an empty one shows the validate_err message.
 */
package bravario.com.bravario.activity;

import com.mivetia.R;

import app.listener.CaptchaAdapter;

class ExamMainValidateListener extends CaptchaAdapter {
    final ExamMainActivity activity ;
    ExamMainValidateListener(ExamMainActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onResult(String result, String validate, String msg) {
        if (validate.length() > 0) {
            activity.commitPaper(validate);
        } else {
            activity.showMessage(activity.getString(R.string.validate_err));
        }
    }
}
