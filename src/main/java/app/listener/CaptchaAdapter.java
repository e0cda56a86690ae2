package app.listener;

import com.netease.nis.captcha.CaptchaListener;

/**
 * Every callback is left empty so a subclass overrides only the ones it needs;
 * the validate result is passed on to onResult.
 */
public class CaptchaAdapter implements CaptchaListener {

    @Override
    public void closeWindow() {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onValidate(String result, String validate, String msg) {
        onResult(result, validate, msg);
    }

    public void onResult(String result, String validate, String msg) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onReady(boolean ready) {

    }
}
