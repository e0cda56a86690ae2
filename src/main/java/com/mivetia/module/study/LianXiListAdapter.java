/*
 * Binds KeJianListMode items to rows that show only the title, with the type view hidden, and
 * marks the last tapped row in red. A tap records the row's position and redraws the list so the
 * highlight moves. It then starts ExamMainActivity with the item's id, its type as "RandomType",
 * its title, and a fixed "From" value of "1".
 */
package com.mivetia.module.study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.mode.KeJianListMode;
import com.mivetia.module.exam.ExamMainActivity;

import java.util.List;

public class LianXiListAdapter extends BaseAdapter {
	private List<KeJianListMode> list;
	private Context context;
	/**
	 * Position of the highlighted row. The value -1 matches no position, so no row is red until
	 * the first tap.
	 */
	private int clickItem = -1;

	public class ViewHolder {
		public TextView tvType;
		public TextView tvContent;
	}

	public LianXiListAdapter(Context context, List<KeJianListMode> list) {
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_kejian_list, null);
			viewHolder = new ViewHolder();
			viewHolder.tvType = (TextView) view.findViewById(R.id.kejian_item_type);
			viewHolder.tvType.setVisibility(View.GONE);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.kejian_item_title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.tvContent.setText(list.get(position).title);
		// Both branches set a colour, so a recycled row never carries the red from another
		// position.
		if (position == clickItem) {
			viewHolder.tvContent.setTextColor(Color.RED);
		} else {
			viewHolder.tvContent.setTextColor(Color.BLACK);
		}
		// The position is stored on the title view so the click handler can read it back through
		// the row's ViewHolder tag.
		viewHolder.tvContent.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				clickItem = (Integer) viewHolder.tvContent.getTag();
				notifyDataSetChanged();
				Intent i = new Intent(context, ExamMainActivity.class);
				i.putExtra("id", list.get(position).id);
				i.putExtra("RandomType", list.get(position).type);
				i.putExtra("From", "1");
				i.putExtra("Title", list.get(position).title);
				context.startActivity(i);
			}
		});
		return view;
	}
}
