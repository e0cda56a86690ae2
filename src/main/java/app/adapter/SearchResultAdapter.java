/*
 * Shows course search results in a ListView. Each row shows a course name, a lesson count, a
 * studied count and a course-type label. There is no view holder, so every bind looks up its four
 * TextViews again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.R;

import bravario.com.bravario.mode.StudyMode;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private List<StudyMode> courses;
    private Context context;

    public SearchResultAdapter(Context context, List<StudyMode> list) {
        this.context = context;
        this.courses = list;
    }

    @Override
    public int getCount() {
        return this.courses.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are inflated only when there is no recycled view. Otherwise every field is
        // overwritten, so nothing stale stays behind.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_searsh, null);
        }
        ((TextView) view.findViewById(R.id.title)).setText(this.courses.get(i).courseName);
        ((TextView) view.findViewById(R.id.keshi)).setText("课时：" + this.courses.get(i).courseWareCount);
        ((TextView) view.findViewById(R.id.yixue)).setText("已学：" + this.courses.get(i).studyCourseWareCount);
        ((TextView) view.findViewById(R.id.type)).setText(this.courses.get(i).courseClassify == 11 ? "选修" : "必修");
        return view;
    }
}
