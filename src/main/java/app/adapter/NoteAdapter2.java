/*
 * Lists note groups, one row per course, showing the course name, the content and relative time of
 * its first courseware note, and a note count. A row's delete button opens a prompt dialog. Its
 * confirm action, a DeleteNoteAction, calls deleteNote, which sends a Volley request and removes
 * the row when the server reports success. Tapping a row opens NoteDetailActivity for that course.
 * Each holder caches its view lookups by id.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.android.volley.toolbox.StringRequest;
import com.mivetia.R;

import app.state.AppState;
import com.mivetia.tools.ClickUtils;
import app.util.DialogUtils;
import app.util.NetworkUtils;
import app.util.TimeUtils;
import app.util.VolleyService;

import bravario.com.bravario.activity.MyNoteFragment;
import bravario.com.bravario.activity.NoteDetailActivity;
import bravario.com.bravario.mode.BaseMode;
import bravario.com.bravario.mode.NoteList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteAdapter2 extends RecyclerView.Adapter<NoteAdapter2.NoteViewHolder> {
    private LayoutInflater inflater;
    private List<NoteList.DataBean> notes;
    private Context context;


    public NoteAdapter2(List<NoteList.DataBean> notes, Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (notes != null) {
            this.notes = notes;
        } else {
            this.notes = new ArrayList<>();
        }
    }

    /**
     * Null and empty input share the clearing path, and both paths redraw all rows. The list
     * refilled here is the one held since construction, so a list the caller passed in is changed
     * in place.
     */
    public void setNotes(List<NoteList.DataBean> notes) {
        if (notes == null || notes.size() == 0) {
            this.notes.clear();
            notifyDataSetChanged();
            return;
        }

        this.notes.clear();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes != null ? notes.size() : 0;
    }

    /**
     * Appends to the end without checking for duplicates, and null or empty input leaves both the
     * list and the view untouched.
     */
    public void addNotes(List<NoteList.DataBean> notes) {
        if (notes == null || notes.size() == 0) {
            return;
        }

        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_my_note, parent, false);
        return new NoteViewHolder(v);
    }

    /**
     * The position is the index captured when the row was bound, and cId goes into the query
     * string as is. Without a network, only a toast is shown and no request is made.
     */
    final void deleteNote(final int position, String cId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            String url = "http://mobile.studyhub.example/sss/service/noteService!delNoteByCourses.do?vo.noteBean.courseId=" + cId + "&vo.noteBean.userAccount=" + AppState.getUserAccount() + "&code=YOUR_API_CODE";
            Log.e("111", "deleteNote: " + url);
            StringRequest cours = new StringRequest(url, response -> {
                Log.e("111", "onResponse: " + response);
                Gson gson = new Gson();
                BaseMode baseMode = gson.fromJson(response, BaseMode.class);
                // Only status 1 removes the row; any other status leaves the list as it is and
                // shows no message.
                if (baseMode.getStatus() == 1) {
                    notes.remove(position);
                    // A full refresh rather than an item-removed notice makes every row rebind, so
                    // the positions captured in later rows' listeners move down by one.
                    notifyDataSetChanged();
                    Toast.makeText(context, baseMode.getMessage(), Toast.LENGTH_SHORT).show();
                    // Once the last row is gone, the fragment's static method is asked to show its
                    // empty state.
                    if(notes.size() == 0){
                        MyNoteFragment.showEmptyState();
                    }
                }
            }, error -> {
                // Any Volley error, whatever its cause, gives this fixed toast and leaves the list
                // unchanged.
                Toast.makeText(context, "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
            });
            VolleyService.addToQueue(context, cours);
        } else {
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        NoteList.DataBean dataBean = notes.get(position);
        // Only the first course note and its first courseware note are shown, so both lists must
        // be non-empty or get(0) throws while binding.
        NoteList.DataBean.CourseNotesBean courseNotesBean = dataBean.getCourseNotes().get(0);
        NoteList.DataBean.CourseNotesBean.CourseWareNotesBean courseWareNotesBean = courseNotesBean.getCourseWareNotes().get(0);

        ((TextView)holder.findView(R.id.my_note_title)).setText(dataBean.getCourseName());
        ((TextView)holder.findView(R.id.my_note_content)).setText(courseWareNotesBean.getNoteContent());

        ((TextView)holder.findView(R.id.my_note_time)).setText(TimeUtils.getRelativeTimeLabel(courseWareNotesBean.getCreateTime()));
        // The listener is recreated on each bind and captures this bind's position and entry.
        holder.findView(R.id.my_note_delete).setOnClickListener(v -> {
            String title = "提示";
            String msg = "确认删除该课程下的所有笔记吗?";
            String positive = "确认";
            String negative = "取消";
            Runnable positiveAction = new DeleteNoteAction(NoteAdapter2.this, position, dataBean);
            // The context is cast to Activity, so this adapter must be built with an Activity
            // context. No cancel action is passed, and the trailing 1 is handed through to
            // DialogUtils.
            DialogUtils.showPromptDialog((Activity)context, title, msg, positive, negative, positiveAction, null, 1);
        });

        ((TextView)holder.findView(R.id.my_note_count)).setText(dataBean.getCourseNoteCount());
        // A tap is dropped when ClickUtils.onClick returns false.
        holder.itemView.setOnClickListener(v -> {
            // 添加点击节流，防止频繁点击跳转
            if (!ClickUtils.onClick()) {
                return;
            }
            
            // 获取当前数据项的课程ID和课程名称
            NoteList.DataBean currentNote = notes.get(position);
            String courseId = currentNote.getCourseId();
            String courseName = currentNote.getCourseName();
            // 跳转到笔记详情页
            Intent intent = new Intent(context, NoteDetailActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("courseName", courseName);
            context.startActivity(intent);
        });
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        private Map<Integer, View> viewCache = new HashMap<>();

        private NoteViewHolder(View view) {
            super(view);
        }

        /**
         * 查找并缓存View，避免重复查找
         * @param id View的ID
         * @return 对应的View
         */
        private View findView(int id) {
            if (viewCache.containsKey(id)) {
                return viewCache.get(id);
            } else {
                View view = itemView.findViewById(id);
                viewCache.put(id, view);
                return view;
            }
        }
    }
}
