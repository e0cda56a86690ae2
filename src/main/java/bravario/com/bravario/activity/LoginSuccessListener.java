/*
 * Parses the login reply into LoginActivity's params and AppState.params, the same way
 * HomePageLoginListener does. It schedules the usage report only for the "appuser" account and
 * then hands off to the activity's autoLogin.
 */
package bravario.com.bravario.activity;

import android.util.Log;

import com.android.volley.Response;

import app.state.AppState;

import bravario.com.bravario.common.MyApplication;

class LoginSuccessListener implements Response.Listener<String> {
    final LoginActivity activity;
    LoginSuccessListener(LoginActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onResponse(String response) {
        String json;

        Log.i(activity.TAG, response);
        json = response.substring(1, response.length() - 2);
        Log.i(activity.TAG, "json:" + json);
        json = json.replace("\"", "");
        String[] strings = json.split(",");

        // Items pair up as key then value; an odd trailing item is ignored, because the loop runs
        // length/2 times.
        for (int i = 0; i < strings.length / 2; i++) {
            activity.params.put(strings[2 * i], strings[2 * i + 1]);
        }
        AppState.params = activity.params;
        if(MyApplication.getUserInfo().userid.equals("appuser")){
            MyApplication.scheduleUsageReport();
        }
        activity.autoLogin(activity);
    }
}
