/*
 * Runnable that asks the backend, using the domainCode in AppState.params, whether a captcha is
 * needed before the study record for the given code is committed. A captcha reply leads to a
 * CaptchaVerifier whose CurseListVerifyListener commits with the returned token. Otherwise
 * commitStudy runs at once with an empty token, and network errors show a toast.
 */
package bravario.com.bravario.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.util.NetworkErrorHandler;

import app.state.AppState;
import app.util.CaptchaVerifier;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

class CurseListCheckTask implements Runnable {
    final CurseListActivity activity;
    final int code;
    CurseListCheckTask(CurseListActivity activity, int code) {
        this.activity=activity;
        this.code=code;
    }
    @Override
    public void run() {
        String url = "http://mobile.backend.example/useris/service/getcodes?domainCode=" + AppState.params.get("domainCode");
        VolleyService.addToQueue(activity, new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // contains matches anywhere in the reply, so "1", "10" and "0,1" all take the
                // captcha path.
                if (res.contains("1")) {
                    new CaptchaVerifier(activity, new CurseListVerifyListener(CurseListCheckTask.this,code));
                } else {
                    activity.commitStudy(code, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                NetworkErrorHandler.showErrorToast(activity, e);
            }
        }));
    }
}
