/*
 * Captcha callback for CurseListActivity: it calls finishStudy with a non-empty validate token and
 * otherwise shows the validate_err message.
 */
package bravario.com.bravario.activity;

import com.mivetia.R;

import app.listener.CaptchaAdapter;

class CurseListValidateListener extends CaptchaAdapter {
    final CurseListActivity activity;
    CurseListValidateListener(CurseListActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onResult(String result, String validate, String msg) {
        if (validate.length() > 0) {
            activity.finishStudy(validate);
        } else {
            activity.showMessage(activity.getString(R.string.validate_err));
        }

    }
}
