/*
 * Forwards any Volley error from the welcome screen's request to
 * WelcomeActivity.handleRequestError, so error handling stays in the activity.
 */
package bravario.com.bravario.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WelcomeErrorListener implements Response.ErrorListener {
    final WelcomeActivity activity;

    WelcomeErrorListener(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.activity.handleRequestError(error);
    }
}
