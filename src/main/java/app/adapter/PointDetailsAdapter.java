/*
 * Adapts a list of PointData to an ExpandableListView. Each group row shows a key, a value, and an
 * arrow that follows the expanded state. Each group has either no child or exactly one. That one
 * child row holds a nested ListView filled from the group's childlist through Point7DaysAdapter.
 * One holder class serves both layouts: group rows fill key, value and arrow, while child rows
 * fill only childList.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetia.R;

import app.util.ListViewUtils;

import bravario.com.bravario.mode.PointData;

import java.util.List;

public class PointDetailsAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<PointData> groups = null;

    public class PointDetailsViewHolder {
        public ImageView arrowView;
        public ListView childList;
        public TextView keyView;
        public TextView valueView;

        public PointDetailsViewHolder() {
        }
    }

    public PointDetailsAdapter(Activity activity, List<PointData> list) {
        this.activity = activity;
        this.groups = list;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition indexes childlist directly, while each group reports at most one child.
        return this.groups.get(groupPosition).childlist.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A non-null childlist, even an empty one, gives one child that holds the whole list. A
        // null childlist gives none, so getChildView is never called for that group.
        return this.groups.get(groupPosition).childlist != null ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only, so taps on the nested list rows do not select the child.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        PointDetailsViewHolder pointDetailsViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.point_details_second_item, null);
            pointDetailsViewHolder = new PointDetailsViewHolder();
            pointDetailsViewHolder.childList = (ListView) view.findViewById(R.id.list);
            view.setTag(pointDetailsViewHolder);
        } else {
            // The list reuses child views only for child rows, so this tag always holds a holder
            // created by the child branch.
            pointDetailsViewHolder = (PointDetailsViewHolder) view.getTag();
        }
        // A new Point7DaysAdapter is built on every bind, so a recycled child row always shows the
        // current group's entries.
        pointDetailsViewHolder.childList.setAdapter(new Point7DaysAdapter(this.activity, this.groups.get(groupPosition).childlist));
        // The helper runs after setAdapter, so it works from the rows of the group being bound.
        ListViewUtils.setListViewHeightBasedOnChildren(pointDetailsViewHolder.childList);
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        PointDetailsViewHolder pointDetailsViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.point_details_item, null);
            pointDetailsViewHolder = new PointDetailsViewHolder();
            pointDetailsViewHolder.keyView = (TextView) view.findViewById(R.id.key);
            pointDetailsViewHolder.valueView = (TextView) view.findViewById(R.id.value);
            pointDetailsViewHolder.arrowView = (ImageView) view.findViewById(R.id.arrow);
            pointDetailsViewHolder.childList = (ListView) view.findViewById(R.id.list);
            view.setTag(pointDetailsViewHolder);
        } else {
            pointDetailsViewHolder = (PointDetailsViewHolder) view.getTag();
        }
        // Key and value are set on every bind because group rows are recycled across groups.
        pointDetailsViewHolder.keyView.setText(this.groups.get(groupPosition).key);
        pointDetailsViewHolder.valueView.setText(this.groups.get(groupPosition).value);
        // The arrow points up when open and down when closed.
        if (isExpanded) {
            pointDetailsViewHolder.arrowView.setBackgroundResource(R.drawable.arrow_up);
        } else {
            pointDetailsViewHolder.arrowView.setBackgroundResource(R.drawable.arrow_down);
        }
        return view;
    }
}
