/*
 * Lists lessons the user has studied, built from local lesson records and enriched with course
 * data from the server. Each resume clears the lists and sends a course-list request. Each
 * returned courseId that also has a local StudyMode record yields that record, updated with the
 * server's practice flag and industry name. buildLearnedList then turns every local lesson record
 * that has a study time into an entry, sorts the entries, copies course details onto the first ten
 * and binds the adapter. Failures show a retry view whose callback, execute, runs the load again.
 */
package bravario.com.bravario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.adapter.CourseListAdapter;
import app.listener.ActionCallback;
import app.state.AppState;
import app.util.StudyTimeComparator;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.BaseActivity;
import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.activity.CurseListActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.mode.LearnedCourseMode;
import bravario.com.bravario.mode.StudyMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 学过的课程
 */
public class LearnedLessonsFragment extends BaseContentFragment implements ActionCallback {
    private RecyclerView recyclerView;
    private CourseListAdapter learnedAdapter;
    public DbManager db;
    /**
     * Local lesson records read in buildLearnedList; records without a study time are dropped from
     * it.
     */
    private List<KeJianListMode> kejianList = new ArrayList<>();
    /**
     * Entries the adapter shows; onResume clears it before each load.
     */
    private List<LearnedCourseMode> learnedList = new ArrayList<>();
    private RelativeLayout parentLayout;
    /**
     * Local StudyMode records for courses the server returned; cleared and refilled on each
     * response with non-empty rows.
     */
    private List<StudyMode> studyModes = new ArrayList<>();

    private void loadCourses() {
        showLoading(parentLayout);
        String domainCode = AppState.params.get("domainCode");
        // Without a domain code no request is sent; the retry view calls execute to try again.
        if (TextUtils.isEmpty(domainCode)) {
            Toast.makeText(getActivity(), "domainCode为空", Toast.LENGTH_SHORT).show();
            showRetryError(this);
            hideLoading(parentLayout);
            return;
        }
        String url = "http://apps.examportal.example/appbss/service/appCourseService!getappbasecourselist.do?domainCode=" + domainCode + "&rankId=" + AppState.params.get("rankId") + "&politicsCode="
                + AppState.params.get("politicsCode") + "&userAccount="
                + MyApplication.getUserInfo().userid + "&courseClassify=";

        CharsetStringRequeset stringRequest = new CharsetStringRequeset(url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // getString throws when "rows" is missing; the catch below then shows the
                        // retry view.
                        String rows = json.getString("rows");
                        if (!TextUtils.isEmpty(rows)) {
                            studyModes.clear();
                            JSONArray arrays = new JSONArray(rows);
                            for (int index = 0; index < arrays.length(); index++) {
                                JSONObject jsonObject = arrays.getJSONObject(index);
                                int courseId = jsonObject.getInt("courseId");
                                // Only courses already in the local StudyMode table are kept; the
                                // server's practice flag and industry name are set on that record
                                // in memory.
                                StudyMode mode = db.selector(StudyMode.class).where("courseId", "=", courseId).findFirst();
                                if (mode != null) {
                                    String industryName = jsonObject.getString("industryName");
                                    mode.setPracticeExist(jsonObject.getInt("practiceExist"));
                                    mode.setIndustryName(industryName);
                                    studyModes.add(mode);
                                }
                            }
                        } else {
                            // Empty rows shows the content error, but the list is still built from
                            // local records below.
                            showContentError();
                        }
                        hideLoading(parentLayout);
                        buildLearnedList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Inside the lambda, this is the fragment, so retry reaches execute; the
                        // anonymous error listener below needs LearnedLessonsFragment.this for the
                        // same purpose.
                        showRetryError(this);
                        hideLoading(parentLayout);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                arg0.printStackTrace();
                showRetryError(LearnedLessonsFragment.this);
                hideLoading(parentLayout);
            }
        });
        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    /**
     * 根据本地课件记录生成学过的课程列表
     */
    protected void buildLearnedList() {
        try {
            kejianList = db.findAll(KeJianListMode.class);
            if (kejianList != null) {
                // The explicit iterator allows records without a study time to be removed during
                // the scan.
                for (Iterator<KeJianListMode> iter = kejianList.iterator(); iter.hasNext(); ) {
                    KeJianListMode kejian = iter.next();
                    if (TextUtils.isEmpty(kejian.study_time)) {
                        iter.remove();
                    } else {
                        LearnedCourseMode mode = new LearnedCourseMode();
                        mode.setLessonId(kejian.kejian_id);
                        if (TextUtils.isEmpty(kejian.curseName)) {
                            // A missing course name is shown as "无"; the record is changed only in
                            // memory.
                            kejian.curseName = "无";
                        }
                        mode.setCourseName(kejian.curseName);
                        mode.setLessonName(kejian.title);
                        mode.setPage_count(kejian.page_count);
                        mode.setProgress(kejian.progress);
                        mode.setProgress_persent(kejian.progress_persent);
                        mode.setStudy_time(kejian.study_time);
                        mode.setType(kejian.type);
                        mode.setCourseId(kejian.curseId);
                        // Entries built here are marked as lessons, so openCourse sends them to
                        // the details screen.
                        mode.setCoursetype(false);
                        learnedList.add(mode);
                    }
                }
            } else {
                kejianList = new ArrayList<>();
            }
            if (learnedList.size() == 0) {
                getTitleBar().showEmptyText("暂无内容");
            } else {
                initRecyclerView();
                // Sorting comes before enrichment, so course details land on the first ten entries
                // of this order.
                StudyTimeComparator mayhem = new StudyTimeComparator();
                Collections.sort(learnedList, mayhem);
                // Caps enrichment at ten entries, or fewer if the list is shorter. With 14
                // entries, entries 11 to 14 keep their local course name and get no industry or
                // practice data; with 3, all three are enriched. The first StudyMode with a
                // matching courseId wins.
                int max = 10;
                if (max >= learnedList.size()) max = learnedList.size();
                for (int i = 0; i < max; i++) {
                    for (int index = 0; index < studyModes.size(); index++) {
                        if (learnedList.get(i).getCourseId() == studyModes.get(index).getCourseId()) {
                            learnedList.get(i).setPracticeExist(studyModes.get(index).getPracticeExist());
                            learnedList.get(i).setIndustryName(studyModes.get(index).getIndustryName());
                            learnedList.get(i).setCourseName(studyModes.get(index).getCourseName());
                            break;
                        }
                    }
                }
                learnedAdapter = new CourseListAdapter(this, learnedList);
                recyclerView.setAdapter(learnedAdapter);
            }
        } catch (DbException e) {
            // On a database error, entries built before the failure are shown unsorted and without
            // server details.
            if (learnedList.size() == 0) {
                getTitleBar().showEmptyText("暂无内容");
            } else {
                initRecyclerView();
                learnedAdapter = new CourseListAdapter(this, learnedList);
                recyclerView.setAdapter(learnedAdapter);
            }
        }
    }

    /**
     * Clears the title bar's empty text when the host's current fragment is MineFragment, then
     * looks up the recycler view and gives it a vertical list layout.
     */
    public void initRecyclerView() {
        if (((BaseActivity) getActivity()).getCurrentFragment() instanceof MineFragment) {
            getTitleBar().showEmptyText("");
        }
        recyclerView = (RecyclerView) findView(R.id.recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_learned_lessons);
        parentLayout = (RelativeLayout) findView(R.id.parent);
        getTitleBar().setTitle("学过的课程");
        // The handle serves both the StudyMode lookups and the lesson-record reads.
        db = x.getDb(((MyApplication) (getActivity().getApplicationContext())).getDaoConfig());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are cleared before loading so that repeated resumes do not stack entries.
        learnedList.clear();
        kejianList.clear();
        loadCourses();
    }

    /**
     * A course entry opens the course list with its id, name and description. Any other entry
     * opens lesson details with the lesson id, page count, course name and id, and type, flagged
     * as coming from this list. Both pass a time of 0.
     */
    public void openCourse(LearnedCourseMode mode) {
        Intent i = new Intent();
        if (mode.isCoursetype()) {
            i.setClass(getActivity(), CurseListActivity.class);
            i.putExtra("courseId", mode.getCourseId());
            i.putExtra("courseName", mode.getCourseName());
            i.putExtra("time", 0);
            i.putExtra("courseDiscription", mode.getCourseDiscription());
        } else {
            i.setClass(getActivity(), CurseDetailsActivity.class);
            i.putExtra("id", mode.getLessonId());
            i.putExtra("isFromLearend", true);
            i.putExtra("courseWareCount", mode.getPage_count());
            i.putExtra("courseName", mode.getCourseName());
            i.putExtra("courseId", mode.getCourseId());
            i.putExtra("type", mode.getType());
            i.putExtra("time", 0);
        }
        startActivity(i);
    }

    @Override
    public void execute() {
        loadCourses();
    }
}
