/*
 * Captcha callback for CurseDetailsActivity: a non-empty validate token is passed to commitStudy,
 * and an empty one shows the validate_err string instead.
 */
package bravario.com.bravario.activity;

import com.mivetia.R;

import app.listener.CaptchaAdapter;

class CurseDetailsValidateListener extends CaptchaAdapter {
    final CurseDetailsActivity activity;

    CurseDetailsValidateListener(CurseDetailsActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onResult(String result, String validate, String msg) {
        if (validate.length() > 0) {
            activity.commitStudy(validate);
        } else {
            activity.showMessage(activity.getString(R.string.validate_err));
        }

    }
}
