/*
 * Lists the papers held in AppState.courseRequests, which PaperLoadCallback fills before it opens
 * DoPracticeActivity. Each row shows the paper title. It also shows a random marker when the
 * trimmed type is "1", the same test PaperLoadCallback uses to pick a random series.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetia.R;

import app.state.AppState;

import bravario.com.bravario.mode.KeJianListRequestMode;

import java.util.List;

public class PracticeListAdapter extends BaseAdapter {
    private Context context;
    private List<KeJianListRequestMode> questions;

    class PracticeViewHolder {
        public TextView randomView;
        public TextView titleView;

        PracticeViewHolder() {
        }
    }

    public PracticeListAdapter(Context context) {
        this.context = context;
        // Keeps the list reference from construction time for getCount, while getView reads
        // AppState.courseRequests on each call. The adapter should be rebuilt whenever that field
        // is given a new list.
        this.questions = AppState.courseRequests;
    }

    @Override
    public int getCount() {
        return this.questions.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PracticeViewHolder practiceViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_pratice_list, null);
            practiceViewHolder = new PracticeViewHolder();
            practiceViewHolder.titleView = (TextView) view.findViewById(R.id.pratice_list_item_title);
            practiceViewHolder.randomView = (TextView) view.findViewById(R.id.pratice_list_item_random);
            view.setTag(practiceViewHolder);
        } else {
            practiceViewHolder = (PracticeViewHolder) view.getTag();
        }
        practiceViewHolder.titleView.setText(AppState.courseRequests.get(i).title);
        // Visibility is set in both branches because recycled rows would otherwise keep the marker
        // from an earlier paper.
        if (AppState.courseRequests.get(i).type.trim().equals("1")) {
            practiceViewHolder.randomView.setVisibility(View.VISIBLE);
        } else {
            practiceViewHolder.randomView.setVisibility(View.GONE);
        }
        return view;
    }
}
