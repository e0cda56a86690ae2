/*
 * Turns the exam-question reply into ExamInfoMode objects and stores them, with their comma-joined
 * questionIds, in AppState. It then resets the activity's study time and opens ExamMainActivity
 * with the list position.
 */
package bravario.com.bravario.activity;

import android.content.Intent;

import com.android.volley.Response;
import com.google.gson.Gson;

import app.state.AppState;

import bravario.com.bravario.mode.ExamInfoMode;

import java.util.ArrayList;
import java.util.List;

class ExamListResponseListener implements Response.Listener<String> {
    final int position;
    final CurseListActivity activity;
    ExamListResponseListener(CurseListActivity activity,int position) {
        this.activity=activity;
        this.position=position;
    }

    @Override
    public void onResponse(String response) {
        String[] s = response.split("\n");
        String str="";
        // Only the third line of the reply is used. It loses its first character and last two,
        // then each "},{" becomes "},,,{" so splitting on ",,," gives one JSON object per entry.
        // For example, [{"questionId":7},{"questionId":9}]; becomes {"questionId":7} and
        // {"questionId":9}. Shorter replies do nothing at all.
        if (s.length > 2 && s[2].length() > 3) {
            str = s[2].substring(1, s[2].length() - 2).replace("},{","},,,{");

            String[] strings = str.split(",,,");
            List<ExamInfoMode> list = new ArrayList<>();
            for (int i = 0; i < strings.length; i++) {
                ExamInfoMode info = new Gson().fromJson(strings[i], ExamInfoMode.class);
                list.add(info);
            }
            AppState.infoList = list;
            AppState.keyword = "";
            // keyword is rebuilt from scratch, so those two entries give "7,9".
            for (int i = 0; i < AppState.infoList.size(); i++) {
                if (i == 0) {
                    AppState.keyword = AppState.keyword + AppState.infoList.get(i).questionId;
                } else {
                    AppState.keyword = AppState.keyword + "," + AppState.infoList.get(i).questionId;
                }
            }
            // Locked on the activity so the reset is ordered with any other code that synchronizes
            // on the same object.
            synchronized (activity) { activity.studyTime = 0; }
            Intent intent = new Intent(activity, ExamMainActivity.class);
            intent.putExtra("From", "0");
            intent.putExtra("position", position);
            activity.startActivity(intent);
        }
    }

}
