/*
 * Volley error callback for LoginActivity: it shows a network-error toast through the application
 * context and removes the activity's loading view.
 */
package bravario.com.bravario.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.NetworkErrorHandler;

import bravario.com.bravario.common.MyApplication;

class LoginErrorListener implements Response.ErrorListener {
    final LoginActivity activity;
    LoginErrorListener(LoginActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
        activity.removeLoadingView();
    }
}
