/*
 * Feeds the exam answer card, with one numbered checkbox per entry in the shared
 * AppState.answerList. A box is checked when its entry's selectId is set. Tapping a row stores its
 * index in AppState.selectedIndex, then has ExamMainActivity close the card and apply that
 * position. The context must be an ExamMainActivity, because the click handler casts it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mivetia.R;

import app.state.AppState;

import bravario.com.bravario.activity.ExamMainActivity;

public class AnswerCardAdapter extends BaseAdapter {
    private Context context;

    public AnswerCardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the shared static list on each call, so changes show after the next data-set
        // notification.
        return AppState.answerList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class AnswerCardViewHolder {
        public CheckBox checkBox;

        public AnswerCardViewHolder() {
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        AnswerCardViewHolder answerCardViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_card_answer, null);
            answerCardViewHolder = new AnswerCardViewHolder();
            answerCardViewHolder.checkBox = (CheckBox) view.findViewById(R.id.answercard_item_checkbox);
            view.setTag(answerCardViewHolder);
        } else {
            answerCardViewHolder = (AnswerCardViewHolder) view.getTag();
        }
        // Labels are 1-based: index 0 shows "1" and index 9 shows "10".
        answerCardViewHolder.checkBox.setText((i + 1) + "");
        if (AppState.answerList.get(i).selectId == null) {
            answerCardViewHolder.checkBox.setChecked(false);
        } else {
            answerCardViewHolder.checkBox.setChecked(true);
        }
        // The listener is attached again on every bind because a recycled row would otherwise keep
        // the index captured for its earlier position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index goes into shared state before the two activity calls, which take no
                // argument.
                AppState.selectedIndex = i;
                ((ExamMainActivity) AnswerCardAdapter.this.context).dismissAnswerCard();
                ((ExamMainActivity) AnswerCardAdapter.this.context).applyPosition();
            }
        });
        return view;
    }
}
