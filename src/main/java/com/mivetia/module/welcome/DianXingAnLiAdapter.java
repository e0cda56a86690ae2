/*
 * Binds a list of AnLiItem into the platform one-line row, showing each title. The list is held by
 * reference, so the caller changes it and notifies the adapter to refresh the rows.
 */
package com.mivetia.module.welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.mode.AnLiItem;

import java.util.List;

/**
 * 资讯、速递、案例列表，每行显示标题
 */
public class DianXingAnLiAdapter extends BaseAdapter {

	private Context context;
	private List<AnLiItem> list;

	public DianXingAnLiAdapter(Context context, List<AnLiItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// An empty list shows no rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled through convertView; only the title text changes per position.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView mTitle = (TextView) convertView.findViewById(android.R.id.text1);
		mTitle.setText(list.get(position).title);
		return convertView;
	}

}
