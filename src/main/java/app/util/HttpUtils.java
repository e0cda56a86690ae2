/*
 * Static wrappers that hand requests to the shared xUtils http manager and return its Cancelable
 * so a caller can abort; results arrive through the callback.
 */
package app.util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * xUtils3 GET requests.
 */
public class HttpUtils {

    public static Callback.Cancelable get(String url, Callback.CommonCallback<String> callback) {
        return x.http().get(new RequestParams(url), callback);
    }

    /**
     * A download: params carries the save path.
     */
    public static Callback.Cancelable download(RequestParams params, Callback.ProgressCallback<File> callback) {
        return x.http().get(params, callback);
    }
}
