package app.listener;

import com.netease.nis.captcha.d_2;

/**
 * Every callback is left empty so a subclass overrides only the ones it needs;
 * the validate result is passed on to onResult.
 */
public class CaptchaAdapter implements d_2 {

    @Override
    public void a() {

    }

    @Override
    public void a(String result) {

    }

    @Override
    public void a(String data, String validate, String msg) {
        onResult(data, validate, msg);
    }

    public void onResult(String tag, String validate, String msg) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void a(boolean z) {

    }
}
