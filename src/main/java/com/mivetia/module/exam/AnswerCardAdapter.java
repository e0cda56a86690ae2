/*
 * Adapter for the answer card grid, reading AppStore.answerList directly on every call rather than
 * keeping its own copy. A cell is checked when its entry has a non-null selectId. A tap stores the
 * position in AppStore.answerCardSelect and closes the owning activity.
 */
package com.mivetia.module.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mivetia.R;
import com.mivetia.overall.AppStore;

public class AnswerCardAdapter extends BaseAdapter {
	private Context context;

	public AnswerCardAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return AppStore.answerList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and its ViewHolder when one is supplied.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_card_answer, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.answercard_item_checkbox);
			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Integer addition runs before the string join, so position 4 shows "5".
		viewHolder.mCheckBox.setText(position + 1 + "");
		// Both branches set the state so a recycled view never keeps a previous row's check.
		if (AppStore.answerList.get(position).selectId == null) {
			viewHolder.mCheckBox.setChecked(false);
		} else {
			viewHolder.mCheckBox.setChecked(true);
		}
		// Rebound on every call so a recycled view reports its current position; the cast requires
		// the context to be an AnswerCardActivity.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AppStore.answerCardSelect = position;
				((AnswerCardActivity) context).finish();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public CheckBox mCheckBox;
	}
}
