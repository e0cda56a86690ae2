/*
 * Shows one row per course-notes entry, and each row holds a nested vertical RecyclerView filled
 * by a NoteAdapter built from that entry. The constructor keeps the list it is given, or an empty
 * one when given null. setCourseNotes clears and refills that same held list and then redraws
 * every row, so when the caller passed its own list, that list is what gets changed. Each row's
 * holder caches its view lookups by id.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import bravario.com.bravario.mode.NoteList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseNoteAdapter extends RecyclerView.Adapter<CourseNoteAdapter.CourseNoteViewHolder> {

    private List<NoteList.DataBean.CourseNotesBean> courseNotes;
    private LayoutInflater inflater;
    private Context context;

    public CourseNoteAdapter(Context context, List<NoteList.DataBean.CourseNotesBean> courseNotes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (courseNotes != null) {
            this.courseNotes = courseNotes;
        } else {
            this.courseNotes = new ArrayList<>();
        }
    }

    public void setCourseNotes(List<NoteList.DataBean.CourseNotesBean> courseNotes) {
        this.courseNotes.clear();
        if (courseNotes != null) {
            this.courseNotes.addAll(courseNotes);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The held list is never null, so this is just its size, which is 0 for an empty list.
        return courseNotes.size() > 0 ? courseNotes.size() : 0;
    }

    @Override
    public CourseNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_notes, parent, false);
        return new CourseNoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseNoteViewHolder viewHolder, int position) {
        // Through the holder's cache, the nested list view is looked up once per holder, and later
        // binds reuse it.
        RecyclerView notes = (RecyclerView) viewHolder.findView(R.id.item_note_list);
        // A new layout manager and a new NoteAdapter are made on every bind, so a recycled row's
        // inner list is fully replaced by the entry at this position.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        notes.setLayoutManager(llm);

        NoteAdapter adapter = new NoteAdapter(courseNotes.get(position), context);
        notes.setAdapter(adapter);
    }

    public class CourseNoteViewHolder extends RecyclerView.ViewHolder {
        /**
         * The cache is keyed by view id, and containsKey means an id that findViewById could not
         * find is stored as null and returned as null afterwards.
         */
        private Map<Integer, View> viewCache = new HashMap<>();
        private CourseNoteViewHolder(View view) {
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
