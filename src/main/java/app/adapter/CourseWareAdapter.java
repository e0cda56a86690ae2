/*
 * Binds a list of course-ware entries to rows that show a title, a progress bar and a percentage
 * label. Recycled rows are reused through a holder kept in each view's tag. The title colour of
 * each row is chosen from the entry's click state, its status field and the current app theme.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivetia.R;

import app.util.ThemeUtil;
import bravario.com.bravario.mode.KeJianListMode;

import java.util.List;

public class CourseWareAdapter extends BaseAdapter {

    private List<KeJianListMode> courses;
    private Context context;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * appear once the adapter is told its data changed.
     */
    public CourseWareAdapter(List<KeJianListMode> myCollectionModes, Context context) {
        this.courses = myCollectionModes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the entry, when the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {// 每一条数据创建一个视图
        View view;
        CourseWareHolder holder = null;
        // A null convertView means no row is free for reuse. A new row is then inflated, and its
        // child views are looked up once and stored in the tag. A recycled row instead reads its
        // holder back from the tag.
        if (convertView == null) {
            holder = new CourseWareHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.kejian_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.curse_item_title);
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.curse_item_title_layout);
            holder.progressText = (TextView) view.findViewById(R.id.curse_item_progress_tv);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.curse_item_progress);
            holder.actionButton = (ImageView) view.findViewById(R.id.curse_item_imagebutton);
            view.setTag(holder);

        } else {
            holder = (CourseWareHolder) convertView.getTag();
            view = convertView;
        }

        KeJianListMode course = courses.get(position);
        // The maximum is fixed at 100 so that progress_persent is read as a percentage.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(course.progress_persent);
        holder.titleView.setText(course.title);
        // When progress and page_count are both zero, the label shows 0% whatever progress_persent
        // holds. The bar above still uses progress_persent.
        if (course.progress == 0 && course.page_count == 0) {
            holder.progressText.setText("0" + "%");
        } else {
            holder.progressText.setText(course.progress_persent + "%");
        }

        // An entry whose kejian_id equals clickId gets the accent colour even if its status is 1.
        // Otherwise status 1 gets the green colour and every other entry follows the theme.
        // kejian_id must not be null here.
        if (course.kejian_id.equals(course.clickId)) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            if (course.CourseWareStuts == 1) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_gree));
            } else {
                if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.text_black));
                }
            }
        }

        return view;

    }


    /**
     * Holds the child views of one inflated row so that a recycled row skips the findViewById
     * lookups.
     */
    public class CourseWareHolder {
        private TextView titleView;
        private LinearLayout titleLayout;
        private TextView progressText;
        private ProgressBar progressBar;
        private ImageView actionButton;
    }
}
