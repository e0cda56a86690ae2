package lib.app.base.net.observer;

import android.util.Log;

import app.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Observer of one API reply: the value goes to onSuccess; a failure is logged and toasted, and a
 * subclass that overrides onError calls super to keep that.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private static final String TAG = "BaseObserver";

    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, String.valueOf(e));
        if (e instanceof SocketTimeoutException) {
            ToastUtils.showShort("网络连接超时，请稍后再试");
        } else if (e instanceof IOException) {
            ToastUtils.showShort("网络连接错误，请检查网络设置");
        } else {
            ToastUtils.showShort("小助手开了个小差");
        }
    }

    @Override
    public void onComplete() {
    }
}
