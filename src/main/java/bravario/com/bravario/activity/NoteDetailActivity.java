/*
 * Lists one course's notes for the current user in a pull-to-refresh, load-more list. Every load
 * requests page 1 with a growing page size, so each response replaces the whole list instead of
 * appending to it; refresh resets the size to 15 and load-more adds 15. The response decides when
 * loading more stops. It compares an exact count with the requested size, or, when the count
 * carries "+", checks whether the returned notes changed. An empty result shows a toast and
 * finishes the screen after two seconds.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mivetia.R;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.CourseNoteAdapter;
import app.state.AppState;
import app.util.VolleyService;

import bravario.com.bravario.mode.BaseMode;
import bravario.com.bravario.mode.NoteList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NoteDetailActivity extends TitleBarActivity {

    private XRecyclerView recyclerView;
    private CourseNoteAdapter noteAdapter;

    /**
     * Notes from the previous "+" count response, compared with the next one to detect that no
     * more notes exist; the exact-count branch does not update it.
     */
    private List<NoteList.DataBean.CourseNotesBean> courseNotes;

    private  String courseId;
    private String courseName;

    /**
     * Number of notes requested; it grows by 15 per load-more (15, 30, 45) and returns to 15 on
     * refresh.
     */
    private int pageSize = 15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_note_detail);
        setReturnImage(R.drawable.ic_back);

        courseNotes = new ArrayList<>();

        courseId = getIntent().getStringExtra("courseId");
         courseName = getIntent().getStringExtra("courseName");
        setTitle(courseName);
        Log.e("111", "onCreate: " + courseId);
        Log.e("111", "onCreate: " + courseName);
        recyclerView = findViewById(R.id.mynote_list_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLoadingMoreProgressStyle(-1);
        // Starts with no notes; each response hands the adapter its full list.
        noteAdapter = new CourseNoteAdapter(NoteDetailActivity.this, null);
        recyclerView.setAdapter(noteAdapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Load-more is re-enabled because an earlier response may have switched it off.
                pageSize = 15;
                recyclerView.setLoadingMoreEnabled(true);
                loadNotes(pageSize);
                recyclerView.reset();
            }

            @Override
            public void onLoadMore() {
                pageSize += 15;
                loadNotes(pageSize);
            }
        });
        loadNotes(pageSize);
        showLoading();
    }

    /**
     * 加载笔记并设置到相应视图
     */
    private void loadNotes(int ps) {
        VolleyService.syncSystemTime(NoteDetailActivity.this);
        String url = "http://apps.example/appbss/service/appNoteService!getUserNotes.do?" +
                "page=1&userAccount=" + AppState.getUserAccount() + "&courseId=" + courseId + "&pageSize=" + ps;
        Log.e("111", "getNoteData: " + url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("222", "onResponse: " + response);
                removeLoadingView();
                Gson gson = new Gson();
                // The same body is parsed twice: BaseMode gives the total and NoteList gives the
                // notes.
                BaseMode baseMode = gson.fromJson(response, BaseMode.class);
                NoteList noteList = gson.fromJson(response, NoteList.class);
                // A total of "0" means no notes; otherwise only the first data entry is used.
                if (!baseMode.getTotal().equals("0")) {
                    NoteList.DataBean BDFData = noteList.getData().get(0);
                    String courseNoteCount = BDFData.getCourseNoteCount();


                    // A count containing "+" is not a number, so the end is found by list equality
                    // instead. If this response's notes equal the previous ones, the larger page
                    // brought nothing new.
                    if (courseNoteCount.contains("+")) {
                        recyclerView.loadMoreComplete();
                        noteAdapter.setCourseNotes(BDFData.getCourseNotes());

                        Log.e("111", "是否相等: " + courseNotes.equals(BDFData.getCourseNotes()));
                        // 返回的笔记与上次相同，说明没有更多
                        if (courseNotes.equals(BDFData.getCourseNotes())) {
                            recyclerView.noMoreLoading();
                            recyclerView.setLoadingMoreEnabled(false);
                        }

                        courseNotes = BDFData.getCourseNotes();

                    } else {
                        Log.e("222", "onResponse: " + courseNoteCount);
                        // With an exact count, fewer notes than requested means the list is
                        // complete. E.g. count 20 with ps 30 turns off load-more, while count 30
                        // with ps 30 keeps it on for a request of 45.
                        if (Integer.valueOf(courseNoteCount) < ps) {
                            recyclerView.loadMoreComplete();
                            noteAdapter.setCourseNotes(BDFData.getCourseNotes());
                            recyclerView.noMoreLoading();
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.loadMoreComplete();
                            noteAdapter.setCourseNotes(BDFData.getCourseNotes());
                        }
                    }
                } else {
                    Toast.makeText(NoteDetailActivity.this, "暂无笔记", Toast.LENGTH_SHORT).show();
                    // After 2000 ms the task runs on the timer's own thread, and the timer is then
                    // cancelled so that thread ends.
                    final FinishActivityTask task = new FinishActivityTask(NoteDetailActivity.this);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            task.run();
                            timer.cancel();
                        }
                    }, 2000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeLoadingView();
                // Ends the load-more state after a failure. pageSize has already grown in
                // onLoadMore, so the next load-more asks for an even larger page.
                recyclerView.loadMoreComplete();
                Toast.makeText(NoteDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });

        VolleyService.addToQueue(NoteDetailActivity.this, request);
    }


    /**
     * Loading starts from onCreate through loadNotes, so this hook does nothing.
     */
    @Override
    protected void loadData() {

    }

}
