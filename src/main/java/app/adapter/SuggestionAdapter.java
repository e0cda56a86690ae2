/*
 * Backs a list or dropdown with the StudyMode list it was given: one stock single-line row per
 * course, showing its courseName. Items are looked up by position, and the position also serves as
 * the id.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bravario.com.bravario.mode.StudyMode;

import java.util.List;

/**
 * Type-ahead list of the search screen: one line per matching course, showing its name.
 */
public class SuggestionAdapter extends BaseAdapter {
    private List<StudyMode> courses;
    private Context context;

    public SuggestionAdapter(Context context, List<StudyMode> list) {
        this.context = context;
        this.courses = list;
    }

    @Override
    public int getCount() {
        return this.courses.size();
    }

    @Override
    public Object getItem(int i) {
        return this.courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A row is inflated only when no recycled view is offered; a reused row keeps its
            // layout and just gets new text.
            view = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(this.courses.get(i).courseName);
        return view;
    }
}
