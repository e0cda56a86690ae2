/*
 * A small stand-in for the NetEase Yidun captcha SDK's listener interface (com.netease.nis.captcha); no
 * registry serves the SDK. It keeps the obfuscated name and method names that app.listener.CaptchaAdapter
 * implements: a(boolean) ready, a(String,String,String) validated (result, validate, message),
 * a(String) error, onCancel() cancelled, a() window closed. validate is "" when the check failed.
 */
package com.netease.nis.captcha;

public interface d_2 {
    void a();

    void a(String result);

    void a(String data, String validate, String msg);

    void onCancel();

    void a(boolean z);
}
