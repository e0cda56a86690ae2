/*
 * Parses the login reply into HomePageActivity's params and publishes them as AppState.params. It
 * schedules the usage report only for the "appuser" account, then opens BaseActivity and closes
 * the home page.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;

import app.state.AppState;

import bravario.com.bravario.common.MyApplication;

class HomePageLoginListener implements Response.Listener<String> {
    final HomePageActivity activity;
    HomePageLoginListener(HomePageActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onResponse(String response) {
        String json;

        Log.i(activity.tag, response);
        // The reply loses its first character, its last two characters and all quotes. Alternate
        // comma-separated items then become key and value, so ["k1","v1","k2","v2"]; gives k1 to
        // v1 and k2 to v2.
        json = response.substring(1, response.length() - 2);
        Log.i(activity.tag, "json:" + json);
        json = json.replace("\"", "");
        String[] strings = json.split(",");
        for (int i = 0; i < strings.length / 2; i++) {
            activity.params.put(strings[2 * i], strings[2 * i + 1]);
        }
        AppState.params = activity.params;
        if(MyApplication.getUserInfo().userid.equals("appuser")){
            MyApplication.scheduleUsageReport();
        }
        Intent intent = new Intent(activity, BaseActivity.class);
        activity.startActivity(intent);
        HomePageActivity.finishHomePage();
        activity.finish();
    }
}
