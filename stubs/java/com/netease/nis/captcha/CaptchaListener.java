/*
 * A small stand-in for the NetEase Yidun captcha SDK's listener interface (com.netease.nis.captcha); no
 * registry serves the SDK. app.listener.CaptchaAdapter implements it: onReady when the check shows,
 * onValidate(result, validate, message) with the outcome (validate is "" when the check failed),
 * onError, onCancel when cancelled, closeWindow when the window closes.
 */
package com.netease.nis.captcha;

public interface CaptchaListener {
    void closeWindow();

    void onError(String msg);

    void onValidate(String result, String validate, String msg);

    void onCancel();

    void onReady(boolean ready);
}
