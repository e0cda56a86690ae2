/*
 * Volley error callback for HomePageActivity: it shows a network-error toast through the
 * application context and removes the activity's loading view.
 */
package bravario.com.bravario.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.NetworkErrorHandler;

import bravario.com.bravario.common.MyApplication;

class HomePageErrorListener implements Response.ErrorListener {
    final HomePageActivity activity;
    HomePageErrorListener(HomePageActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
        activity.removeLoadingView();
    }
}
