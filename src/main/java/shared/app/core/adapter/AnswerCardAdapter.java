/*
 * Reads the submitted answers from the commit reply and the current question from the shared
 * AppState.selectedIndex. A tap writes its position back to that index, then asks the activity to
 * page to it and close the card, so the next bind checks the new cell.
 */
package shared.app.core.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mivetia.R;

import app.state.AppState;

import bravario.com.bravario.activity.VIewAnalysisActivity;
import bravario.com.bravario.wangkai.bean.CommitExamBean;

/**
 * Answer card of the analysis screen: one numbered cell per submitted answer, green when right
 * and red when wrong (a result of 0); the cell of the current question is checked. A tap opens
 * that question.
 */
public class AnswerCardAdapter extends BaseAdapter {
    private final VIewAnalysisActivity activity;
    private final CommitExamBean commitBean;

    public AnswerCardAdapter(VIewAnalysisActivity activity, CommitExamBean commitBean) {
        this.activity = activity;
        this.commitBean = commitBean;
    }

    @Override
    public int getCount() {
        // A null reply gives an empty card; getItem and getView read the reply directly and are
        // only reached for counted rows.
        return commitBean == null ? 0 : commitBean.getData().size();
    }

    @Override
    public Object getItem(int i) {
        return commitBean.getData().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        CheckBox checkBox;
        if (view == null) {
            // The checkbox is kept in the view tag, so recycled views skip the lookup.
            view = LayoutInflater.from(activity).inflate(R.layout.item_card_answer, null);
            checkBox = (CheckBox) view.findViewById(R.id.answercard_item_checkbox);
            view.setTag(checkBox);
        } else {
            checkBox = (CheckBox) view.getTag();
        }
        // Cells are numbered from 1: position 0 shows "1".
        checkBox.setText((i + 1) + "");
        checkBox.setBackgroundResource(commitBean.getData().get(i).getResult() == 0 ? R.drawable.datika_red : R.drawable.datika_lv);
        checkBox.setTextColor(Color.WHITE);
        // Each bind compares against the shared index, so a recycled cell loses an old check mark.
        checkBox.setChecked(i == AppState.selectedIndex);
        // A new listener on every bind captures this row's position, so a recycled view opens the
        // right question.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.selectedIndex = i;
                activity.goToPage(i);
                activity.dismissAnswerCard();
            }
        });
        return view;
    }
}
