/*
 * Shows exam notices in the platform two-line row, with the title above "start 至 end". The row
 * count is capped at pageCount pages of ten. The list is held by reference and not copied, so the
 * caller fills it and rebuilds or notifies the adapter to show more pages.
 */
package com.mivetia.module.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bravario.com.bravario.mode.examNotifyListMode;

import java.util.List;

/**
 * 首页的考试通知列表，显示前pageCount页，每行显示标题和起止时间
 */
public class ExamShouYeAdapter extends BaseAdapter {
	/** 每页的条数 */
	private static final int PAGE_SIZE = 10;

	private Context context;
	private List<examNotifyListMode> list;
	private int pageCount;

	public ExamShouYeAdapter(Context context, List<examNotifyListMode> list, int pageCount) {
		this.context = context;
		this.list = list;
		this.pageCount = pageCount;
	}

	@Override
	public int getCount() {
		// Example: 25 notices with pageCount 2 show 20 rows, and with pageCount 3 all 25; a
		// pageCount of 0 shows nothing.
		return Math.min(list.size(), pageCount * PAGE_SIZE);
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
			// Recycled rows skip inflation; both texts are set on every bind, so no stale values
			// stay.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		examNotifyListMode mode = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mode.noticeTitle);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(mode.startTime + " 至 " + mode.endTime);
		return convertView;
	}

}
