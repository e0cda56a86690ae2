/*
 * Captcha callback created by CurseListCheckTask. It keeps that task's study code, and on a
 * non-empty validate token it calls commitStudy on the task's activity with both values; an empty
 * token shows validate_err.
 */
package bravario.com.bravario.activity;

import com.mivetia.R;

import app.listener.CaptchaAdapter;

class CurseListVerifyListener extends CaptchaAdapter {
    final int code;
    final CurseListCheckTask task;
    CurseListVerifyListener(CurseListCheckTask task,int code) {
        this.task=task;
        this.code=code;
    }

    @Override
    public void onResult(String result, String validate, String msg) {
        if (validate.length() > 0) {
            task.activity.commitStudy(code, validate);
        } else {
            task.activity.showMessage(task.activity.getString(R.string.validate_err));
        }
    }
}
