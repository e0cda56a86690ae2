/*
 * Renders each courseware entry as a title plus a bracketed kind label, colouring one chosen row
 * red. It holds the same list object the activity fills, so getCount follows that list. The
 * activity calls setClickItem and then notifyDataSetChanged to move the highlight.
 */
package com.mivetia.module.study;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.mode.KeJianListMode;

import java.util.List;

public class KeJianListAdapter extends BaseAdapter{

    private Context context;
    private List<KeJianListMode> list;
    /**
     * Position of the highlighted row; -1 matches no position, so no row is red until setClickItem
     * is called.
     */
    private int clickItem = -1;

    public KeJianListAdapter(Context context, List<KeJianListMode> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which is also what the item click's id argument carries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each new row keeps its ViewHolder in the tag, so recycled views skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_kejian_list, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.kejian_item_title);
            viewHolder.mType = (TextView) convertView.findViewById(R.id.kejian_item_type);
            convertView.setTag(viewHolder);
        }
        final KeJianListMode mode = list.get(position);
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.mTitle.setText(mode.title);
        // Both colours are set each time because a recycled row may still be red from another
        // position.
        if (position == clickItem) {
            viewHolder.mTitle.setTextColor(Color.RED);
        } else {
            viewHolder.mTitle.setTextColor(Color.BLACK);
        }
        String type = "";
        // Type codes are trimmed before matching: 1 is text-and-image, 2 is image, 3 is video; any
        // other value leaves the label empty.
        if (mode.type.trim().equals("1")) {
            type = "【图文课件】";
        } else if (mode.type.trim().equals("2")) {
            type = "【图片课件】";
        } else if (mode.type.trim().equals("3")) {
            type = "【视频课件】";
        }
        viewHolder.mType.setText(type);

        return convertView;
    }

    public class ViewHolder {
        public TextView mTitle, mType;
    }


    public void setClickItem(int clickItem){
        this.clickItem=clickItem;
    }

}
