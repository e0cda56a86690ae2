package app.util;

import android.app.Activity;

import com.netease.nis.captcha.Captcha;

import app.listener.CaptchaAdapter;

/**
 * Starts the NetEase captcha check as soon as it is created; its outcome goes to the listener's
 * onResult (the validate token, "" when the check failed) and its other callbacks.
 */
public class CaptchaVerifier {
    /**
     * The app's captcha id at NetEase (placeholder).
     */
    private static final String CAPTCHA_ID = "YOUR_CAPTCHA_ID";

    public CaptchaVerifier(Activity activity, CaptchaAdapter listener) {
        new Captcha(activity, CAPTCHA_ID, listener).validate();
    }
}
