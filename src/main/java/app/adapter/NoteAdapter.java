/*
 * Binds the notes of one courseware to a RecyclerView, with one row per entry in
 * getCourseWareNotes(). Each row shows the note content and a relative label for its creation
 * time. Only row 0 also shows the courseware name, so the name acts as a header above the first
 * note.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TimeUtils;

import com.mivetia.R;

import bravario.com.bravario.mode.NoteList;

import java.util.HashMap;
import java.util.Map;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private NoteList.DataBean.CourseNotesBean courseNotes;
    private LayoutInflater inflater;

    public NoteAdapter(NoteList.DataBean.CourseNotesBean courseNotesBean, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.courseNotes = courseNotesBean;
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        private Map<Integer, View> views;

        /**
         * The first lookup for an id runs findViewById and stores the result, even a null one.
         * Later lookups for that id return the stored view.
         */
        private View findCachedView(int i) {
            View view;
            if (this.views.containsKey(Integer.valueOf(i))) {
                view = this.views.get(Integer.valueOf(i));
            } else {
                view = this.itemView.findViewById(i);
                this.views.put(Integer.valueOf(i), view);
            }
            return view;
        }

        private NoteViewHolder(View view) {
            super(view);
            // Each holder gets its own map, so cached views always belong to that holder's
            // itemView.
            this.views = new HashMap();
        }
    }

    @Override
    public void onBindViewHolder(NoteViewHolder noteViewHolder, int i) {
        TextView textView = (TextView) noteViewHolder.findCachedView(R.id.note_title);
        TextView textView2 = (TextView) noteViewHolder.findCachedView(R.id.note_content);
        TextView textView3 = (TextView) noteViewHolder.findCachedView(R.id.note_time);
        // Visibility is set in both branches because a recycled holder that once showed row 0
        // would otherwise keep its header.
        if (i != 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(this.courseNotes.getCourseWareName());
        }
        textView2.setText(this.courseNotes.getCourseWareNotes().get(i).getNoteContent());
        textView3.setText(TimeUtils.getRelativeTimeLabel(this.courseNotes.getCourseWareNotes().get(i).getCreateTime()));
    }

    @Override
    public int getItemCount() {
        // A null note list counts as zero rows, so onBindViewHolder is never asked to index into
        // it.
        if (this.courseNotes.getCourseWareNotes() != null) {
            return this.courseNotes.getCourseWareNotes().size();
        }
        return 0;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new NoteViewHolder(this.inflater.inflate(R.layout.note_item, viewGroup, false));
    }
}
