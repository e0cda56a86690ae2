package app.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.state.AppState;

import bravario.com.bravario.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one request queue and the requests that several screens share.
 */
public class VolleyService {
    private static final String TAG = "VolleyService";
    private static final String DETAIL_URL = "http://mobile.portal.example/useris/service/getdetail";
    /**
     * Any reply of the backend carries the server clock in its Date header.
     */
    private static final String TIME_URL = "http://mobile.service.example/";

    private static RequestQueue requestQueue;

    /**
     * Created on first use from the application context, so it outlives the screen that asked.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void prepareQueue(Context context) {
        getRequestQueue(context);
    }

    public static <T> void addToQueue(Context context, Request<T> request) {
        getRequestQueue(context).add(request);
    }

    /**
     * Fire-and-forget GET with the stored session id appended; the reply is only logged.
     */
    public static void sendWithSsidAlias(String url, Context context) {
        addToQueue(context, new StringRequest(url + "&ssid=" + PrefUtil2.getString("sid"),
                response -> Log.i(TAG, url + " -> " + response),
                error -> Log.i(TAG, url + " -> " + error)));
    }

    /**
     * Re-reads the user's detail into AppState.params, then runs onDone. The reply is the same
     * ["key","value",...] text the login parses. With runOnError onDone also runs when the refresh
     * fails (the change the caller reports has already been saved).
     */
    public static void fetchDetail(Context context, Runnable onDone, boolean runOnError) {
        String url = DETAIL_URL + "?userAccount=" + MyApplication.getUserInfo().userid
                + "&ssid=" + PrefUtil2.getString("sid");
        addToQueue(context, new StringRequest(url, response -> {
            String json = response.substring(1, response.length() - 2).replace("\"", "");
            String[] strings = json.split(",");
            if (AppState.params == null) {
                AppState.params = new HashMap<>();
            }
            for (int i = 0; i < strings.length / 2; i++) {
                AppState.params.put(strings[2 * i], strings[2 * i + 1]);
            }
            if (onDone != null) {
                onDone.run();
            }
        }, error -> {
            NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
            if (runOnError && onDone != null) {
                onDone.run();
            }
        }));
    }

    /**
     * Stores the offset between the server clock and the device clock in AppState.timestamp,
     * which TimeUtils adds to the device time.
     */
    public static void syncSystemTime(Context context) {
        Request<Long> request = new Request<Long>(Request.Method.GET, TIME_URL, error -> {
            if (error.networkResponse != null) {
                applyServerTime(parseServerTime(error.networkResponse));
            }
        }) {
            @Override
            protected Response<Long> parseNetworkResponse(NetworkResponse response) {
                return Response.success(parseServerTime(response), null);
            }

            @Override
            protected void deliverResponse(Long serverTime) {
                applyServerTime(serverTime);
            }
        };
        request.setShouldCache(false);
        addToQueue(context, request);
    }

    private static long parseServerTime(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        if (headers == null || headers.get("Date") == null) {
            return 0;
        }
        return HttpHeaderParser.parseDateAsEpoch(headers.get("Date"));
    }

    private static void applyServerTime(long serverTime) {
        if (serverTime > 0) {
            AppState.timestamp = serverTime - System.currentTimeMillis();
        }
    }
}
