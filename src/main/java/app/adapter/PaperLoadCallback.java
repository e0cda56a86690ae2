/*
 * Handles a course's paper-list response, given the adapter and the index of the course that was
 * tapped. Paper lines are parsed into KeJianListRequestMode entries tagged with that course's id.
 * With one paper it fetches that paper's questions, parses them into AppState.infoList and opens
 * ExamMainActivity. With several papers it stores them and opens DoPracticeActivity. Each exit
 * path, including network errors, resets outer.loading.
 */
package app.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.DoPracticeActivity;
import bravario.com.bravario.activity.ExamMainActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.ExamInfoMode;
import bravario.com.bravario.mode.KeJianListRequestMode;

import java.util.ArrayList;
import java.util.List;

class PaperLoadCallback implements com.android.volley.Response.Listener<String> {
    final CourseAdapter outer;
    final int index;

    PaperLoadCallback(CourseAdapter adapter, int idx) {
        this.outer = adapter;
        this.index = idx;
    }

    @Override
    public void onResponse(String response) {
        String[] paperLines = response.split("\n");
        // Fewer than two lines means no papers. For example, a one-line response gives 1 / 2 == 0
        // and shows the toast.
        if (paperLines.length / 2 == 0) {
            Toast toast = Toast.makeText(outer.context, "暂无练习", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            outer.loading = false;
            return;
        }
        List<KeJianListRequestMode> courseRequests = new ArrayList<>();
        // Papers are read at indexes 2, 4, 6 and so on. A 5-line response gives (5 - 1) / 2 = 2
        // papers, read from indexes 2 and 4. A 2-line response gives 0 papers and reaches the
        // final else.
        for (int i = 0; i < (paperLines.length - 1) / 2; i++) {
            String line = paperLines[(i * 2) + 2];
            KeJianListRequestMode modeElement = new KeJianListRequestMode();
            // Each line must hold two underscores. The id is the text before the first underscore,
            // the type is the text after the last, and the title is everything between them.
            // "12_Intro_Part_1" gives id "12", title "Intro_Part" and type "1".
            modeElement.id = line.substring(0, line.indexOf("_"));
            modeElement.title = line.substring(line.indexOf("_") + 1, line.lastIndexOf("_"));
            modeElement.type = line.substring(line.lastIndexOf("_") + 1, line.length());
            modeElement.curseId = outer.courses.get(index).courseId;
            courseRequests.add(modeElement);
        }
        // These course values are stored before branching, so both the single-paper and the
        // multi-paper paths see them.
        AppState.currentUrl = outer.courses.get(index).courseName;
        AppState.pageIndex = outer.courses.get(index).courseId;
        if (courseRequests.size() == 1) {
            AppState.courseRequests = courseRequests;
            // A type of "1" (after trimming) triggers refreshRandomSeed. Any other type sets
            // position to 0. The request below sends whatever AppState.position then holds as the
            // series parameter.
            if (AppState.courseRequests.get(0).type.trim().equals("1")) {
                outer.refreshRandomSeed();
            } else {
                AppState.position = 0;
            }
            CharsetStringRequeset stringRequest = new CharsetStringRequeset("http://mobile.study-portal.example/ess/service/getpaper?paperId=" + AppState.courseRequests.get(0).id + "&series=" + AppState.position, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String[] divides = response.split("\n");
                    String questionsStr = "";
                    // The third line of the paper response carries the question array. The
                    // response must have at least three lines, and a line of three characters or
                    // fewer counts as no data.
                    if (divides[2].length() > 3) {
                        questionsStr = divides[2];
                        // Drops the first character and the last two, then marks each "},{"
                        // boundary with ",,," so a split yields one JSON object per question.
                        // "[{A},{B}]x" becomes "{A},{B}", then "{A},,,{B}", then "{A}" and "{B}".
                        String jsonNew = questionsStr.substring(1, questionsStr.length() - 2).replace("},{", "},,,{");
                        String[] questions = jsonNew.split(",,,");
                        List<ExamInfoMode> examInfoModes = new ArrayList<>();
                        for (int i = 0; i < questions.length; i++) {
                            examInfoModes.add(new Gson().fromJson(questions[i], ExamInfoMode.class));
                        }
                        AppState.infoList = examInfoModes;
                        AppState.keyword = "";
                        String keyword = "";
                        // Joins question ids with commas and no trailing separator. Ids 5, 8 and 9
                        // give "5,8,9".
                        for (int i = 0; i < AppState.infoList.size(); i++) {
                            if (i == 0) {
                                keyword = keyword + AppState.infoList.get(i).questionId;
                            } else {
                                keyword = keyword + "," + AppState.infoList.get(i).questionId;
                            }
                        }
                        AppState.keyword = keyword;
                        Intent intent = new Intent(outer.context, ExamMainActivity.class);
                        intent.putExtra("From", "0");
                        outer.context.startActivity(intent);
                        outer.loading = false;
                    } else {
                        outer.loading = false;
                        Toast.makeText(outer.context, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }, error -> {
                // Errors are reported through NetworkErrorHandler and also clear loading, so
                // another tap can start a new load.
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                outer.loading = false;
            });
            VolleyService.addToQueue(outer.context, stringRequest);
        } else if (courseRequests.size() > 1) {
            AppState.courseRequests = courseRequests;
            Intent intent = new Intent(outer.context, DoPracticeActivity.class);
            outer.context.startActivity(intent);
            outer.loading = false;
        } else {
            outer.loading = false;
            Toast.makeText(outer.context, "暂无数据", Toast.LENGTH_SHORT).show();
        }
    }
}
