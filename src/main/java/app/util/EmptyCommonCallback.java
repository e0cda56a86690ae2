package app.util;

import org.xutils.common.Callback;

/**
 * Does nothing, so a caller overrides only the callbacks it needs.
 */
public class EmptyCommonCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
