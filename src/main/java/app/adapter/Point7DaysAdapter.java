/*
 * Binds point entries to a ListView row layout, showing each entry's date in the key view and its
 * points in the value view. A view holder stored in each row's tag lets recycled rows skip the
 * findViewById lookups.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.R;

import bravario.com.bravario.mode.PointList;

import java.util.List;

public class Point7DaysAdapter extends BaseAdapter {
    private Activity activity;
    private List<PointList.DataBean.pointBean> items = null;

    public class Point7DaysViewHolder {
        public TextView keyView;
        public TextView valueView;

        public Point7DaysViewHolder() {
        }
    }

    public Point7DaysAdapter(Activity activity, List<PointList.DataBean.pointBean> list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public int getCount() {
        // The list is read directly, so the caller's later changes to it show once the adapter is
        // notified.
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Point7DaysViewHolder point7DaysViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.point_7days_item, null);
            point7DaysViewHolder = new Point7DaysViewHolder();
            point7DaysViewHolder.keyView = (TextView) view.findViewById(R.id.key);
            point7DaysViewHolder.valueView = (TextView) view.findViewById(R.id.value);
            view.setTag(point7DaysViewHolder);
        } else {
            // A recycled row was inflated from the same layout in the branch above, so its tag is
            // always a Point7DaysViewHolder.
            point7DaysViewHolder = (Point7DaysViewHolder) view.getTag();
        }
        point7DaysViewHolder.keyView.setText(this.items.get(i).getPointDate());
        point7DaysViewHolder.valueView.setText(this.items.get(i).getPoints());
        return view;
    }
}
