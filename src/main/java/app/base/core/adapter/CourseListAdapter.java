package app.base.core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;

import app.adapter.CourseAdapter;

import bravario.com.bravario.mode.StudyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * CourseAdapter with a search filter. The full list is kept aside and courses holds the rows
 * currently shown, so positions given to the listener index into the list passed with them.
 */
public class CourseListAdapter extends CourseAdapter {
    private final List<StudyMode> allCourses;
    private OnItemClickListener listener = null;
    private Filter searchFilter;

    public CourseListAdapter(Context context, List<StudyMode> courses) {
        super(context, courses);
        this.allCourses = courses;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag(), courses);
        } else {
            super.onClick(v);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, List list);
    }

    /**
     * Keeps the courses whose name contains the typed text (case-sensitive, as in the search
     * screen); an empty text shows the full list again.
     */
    public Filter getSearchFilter() {
        if (searchFilter == null) {
            searchFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<StudyMode> matched;
                    if (constraint == null || constraint.length() == 0) {
                        matched = allCourses;
                    } else {
                        String keyword = constraint.toString();
                        matched = new ArrayList<>();
                        for (StudyMode course : allCourses) {
                            if (course.courseName != null && course.courseName.contains(keyword)) {
                                matched.add(course);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    courses = (List<StudyMode>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return searchFilter;
    }
}
