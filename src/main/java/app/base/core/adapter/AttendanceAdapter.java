/*
 * Binds monthly records to a RecyclerView using Android's stock two-line row. The first line shows
 * the month; the second shows the practice count and the attendance label, with colours picked per
 * record. updateData can swap the list later.
 */
package app.base.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import bravario.com.bravario.mode.GetMonthlyRecordsMode;

import java.util.List;

/**
 * One row per month: the month and its number of practices, with whether the month is attended
 * (status 1). Months of the current quarter are shown in the theme blue.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {
    private List<GetMonthlyRecordsMode.DataDTO> records;
    private Context context;

    public AttendanceAdapter(Context context, List<GetMonthlyRecordsMode.DataDTO> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Swaps the list reference and redraws every row; no per-item diff is computed.
     */
    public void updateData(List<GetMonthlyRecordsMode.DataDTO> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so the adapter can exist before any data arrives.
        return records != null ? records.size() : 0;
    }

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttendanceViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttendanceViewHolder holder, int position) {
        GetMonthlyRecordsMode.DataDTO record = records.get(position);
        Integer count = record.getPraCount();
        // The null check must come first because comparing the Integer with 1 unboxes it; null or
        // any value but 1 counts as not attended.
        boolean attended = record.getStatus() != null && record.getStatus() == 1;
        holder.monthText.setText(record.getMonth());
        // A missing count shows as 0, so praCount null with status 1 gives a count of 0 and the
        // attended label.
        holder.detailText.setText("练习次数：" + (count == null ? 0 : count) + "    " + (attended ? "已考勤" : "未考勤"));
        int color = context.getResources().getColor(record.getIsCurQuarter() == 1 ? R.color.main_blue : R.color.text_black);
        holder.monthText.setTextColor(color);
        // Attended months reuse the month's colour for the detail line; unattended months always
        // show it in red, whatever the quarter.
        holder.detailText.setTextColor(attended ? color : context.getResources().getColor(R.color.red));
    }

    static class AttendanceViewHolder extends RecyclerView.ViewHolder {
        private TextView monthText;
        private TextView detailText;

        AttendanceViewHolder(@NonNull View view) {
            super(view);
            monthText = (TextView) view.findViewById(android.R.id.text1);
            detailText = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
