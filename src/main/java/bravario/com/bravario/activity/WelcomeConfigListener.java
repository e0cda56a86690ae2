/*
 * Parses the welcome screen's config response into key/value pairs on the activity, publishes them
 * as AppState.params and then asks the activity to load the session id.
 */
package bravario.com.bravario.activity;

import android.util.Log;

import com.android.volley.Response;

import app.state.AppState;

class WelcomeConfigListener implements Response.Listener<String> {
    final WelcomeActivity activity;

    WelcomeConfigListener(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public void onResponse(String responseString) {
        Log.i(this.activity.TAG, responseString);
        // Drops the first character and the last two. For example, ["k","v"]; becomes "k","v", and
        // after the quotes are removed it splits on commas into alternating keys and values. A
        // response shorter than two characters makes substring throw.
        String json = responseString.substring(1, responseString.length() - 2);
        Log.i(this.activity.TAG, "json:" + json);
        String[] config = json.replace("\"", "").split(",");
        // Runs length / 2 times, so an odd trailing item without a value is ignored.
        for (int i = 0; i < config.length / 2; i++) {
            this.activity.params.put(config[i * 2], config[(i * 2) + 1]);
        }
        AppState.params = this.activity.params;
        this.activity.loadSessionId();
    }
}
