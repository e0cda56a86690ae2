/*
 * Shows exam records in a RecyclerView, one row per record with the date part of its begin time,
 * its name and its score. Rows are bound from the adapter's own list. That list starts as the
 * constructor's list, or an empty one, and updateRecords replaces its contents in place.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import bravario.com.bravario.mode.ExamRecordMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamRecordAdapter extends RecyclerView.Adapter<ExamRecordAdapter.RecordViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ExamRecordMode> records;

    public ExamRecordAdapter(Context context, List<ExamRecordMode> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null argument becomes an empty list, so records is never null after construction.
        if (records != null) {
            this.records = records;
        } else {
            this.records = new ArrayList<>();
        }
    }

    /**
     * A null or empty update is ignored, so the old rows stay. Passing the same list instance the
     * adapter holds keeps its rows.
     */
    public void updateRecords(List<ExamRecordMode> records) {
        if (records == null || records.size() == 0) {
            return;
        }
        // The copy is taken before clearing because the argument may be the very list this adapter
        // holds. Without it, clear would empty both lists before addAll runs.
        List<ExamRecordMode> copy = new ArrayList<>(records);
        this.records.clear();
        this.records.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_exam_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        // Only the text before the first space of the begin time is shown, so "A B" gives "A", and
        // a value with no space is shown whole. getExamBeginTime must not return null.
        String[] timeString = records.get(position).getExamBeginTime().split(" ");
        ((TextView) holder.findViewCached(R.id.item_record_time)).setText(timeString[0]);
        ((TextView) holder.findViewCached(R.id.item_record_content)).setText(records.get(position).getExamName());
        ((TextView) holder.findViewCached(R.id.item_record_score)).setText(String.valueOf(records.get(position).getExamScore()));
    }


    public class RecordViewHolder extends RecyclerView.ViewHolder {

        private Map<Integer, View> viewCache = new HashMap<>();

        private RecordViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Looks each id up once per holder and reuses the result, so rebinding a recycled row
         * skips findViewById. A null lookup result is cached as well.
         */
        private View findViewCached(int resId) {
            View view;
            if (viewCache.containsKey(resId)) {
                view = viewCache.get(resId);
            } else {
                view = itemView.findViewById(resId);
                viewCache.put(resId, view);
            }
            return view;
        }

    }
}
