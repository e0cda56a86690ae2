/*
 * A small stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha); no registry serves it.
 * Instead of the SDK's remote puzzle it runs a local check: validate() shows a dialog asking for the sum
 * of two random numbers. A right answer gives a new validate token, reported to the listener through
 * onValidate(result, validate, msg); a wrong one reports an empty token;
 * cancelling calls onCancel(). Closing the dialog calls closeWindow().
 */
package com.netease.nis.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.util.Random;
import java.util.UUID;

public class Captcha {
    private final Activity activity;
    private final CaptchaListener listener;
    private final Random random = new Random();
    private AlertDialog dialog;

    public Captcha(Activity activity, String captchaId, CaptchaListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows the check; the outcome goes to the listener. */
    public void validate() {
        final int a = 1 + random.nextInt(9);
        final int b = 1 + random.nextInt(9);
        final EditText answer = new EditText(activity);
        answer.setInputType(InputType.TYPE_CLASS_NUMBER);
        answer.setHint("?");
        dialog = new AlertDialog.Builder(activity)
                .setTitle("安全验证")
                .setMessage(a + " + " + b + " = ?")
                .setView(answer)
                .setPositiveButton("验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        boolean right = String.valueOf(a + b).equals(answer.getText().toString().trim());
                        String validate = right ? UUID.randomUUID().toString().replace("-", "") : "";
                        String msg = right ? "验证成功" : "验证失败";
                        listener.onValidate(right ? "true" : "false", validate, msg);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.closeWindow();
                    }
                })
                .create();
        dialog.show();
        listener.onReady(true);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
