/*
 * Fills an answer-card grid with one numbered cell per entry of AppStore.answerList and colours
 * each cell by the code stored at the same index of AppStore.DaTiKaJieGuo. Tapping a cell passes
 * the 1-based question number to the LianXiJieGuoActivity instance and then closes the host
 * screen, so the context given to the constructor must be an Activity.
 */
package com.mivetia.module.study;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mivetia.R;
import com.mivetia.overall.AppStore;

public class LianXiJieGuoCardAdapter extends BaseAdapter {
	private Context context;
	public class ViewHolder {
		public CheckBox mCheckBox;
	}

	public LianXiJieGuoCardAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// getView reads DaTiKaJieGuo at the same index, so that list must hold at least as many
		// entries as answerList.
		return AppStore.answerList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_card_answer, null);
			viewHolder = new ViewHolder();
			viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.answercard_item_checkbox);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Codes 1, 2 and 3 pick three different backgrounds, with white, white and gray text. Any
		// other code sets nothing here, so a recycled cell keeps the styling of the position it
		// showed before.
		if (AppStore.DaTiKaJieGuo.get(position) == 1) {
			viewHolder.mCheckBox.setBackground(context.getResources().getDrawable(R.drawable.datika_lv));
			viewHolder.mCheckBox.setTextColor(Color.WHITE);
		}
		if (AppStore.DaTiKaJieGuo.get(position) == 2) {
			viewHolder.mCheckBox.setBackground(context.getResources().getDrawable(R.drawable.datika_red));
			viewHolder.mCheckBox.setTextColor(Color.WHITE);
		}
		if (AppStore.DaTiKaJieGuo.get(position) == 3) {
			viewHolder.mCheckBox.setBackground(context.getResources().getDrawable(R.drawable.datika_weixuan));
			viewHolder.mCheckBox.setTextColor(Color.GRAY);
		}
		viewHolder.mCheckBox.setText((position + 1) + "");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number passed on matches the cell's label: position 0 is shown and reported
				// as 1.
				LianXiJieGuoActivity.getInstance().setWenTiId(position + 1);
				((Activity) context).finish();
			}
		});
		return view;
	}
}
