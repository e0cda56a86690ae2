/*
 * Lists notices in a RecyclerView, showing at most displayCount rows, which starts at 10. A notice
 * with readflag 1 gets a muted title color and has its red dot hidden. Any other value gets the
 * full-contrast color and a visible dot. In both cases the color depends on whether the dark theme
 * is active. The adapter itself is the click listener for every row. onBindViewHolder stores the
 * notice in the row's tag, and onClick passes that tag to the registered NotifyItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import app.util.ThemeUtil;
import app.util.TimeUtils;

import bravario.com.bravario.mode.examNotifyListMode;

import java.util.ArrayList;

public class NotifyListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    /**
     * Cap on visible rows. getItemCount and setItems lower it to the list size.
     */
    private int displayCount = 10;
    private ArrayList<examNotifyListMode> items;
    private NotifyItemClickListener listener = null;
    private boolean showAll = false;

    public interface NotifyItemClickListener {
        void onItemClick(View view, examNotifyListMode notice);
    }

    public NotifyListAdapter(Context context, ArrayList<examNotifyListMode> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Resets the cap to 10 and lowers it to the list size. For example, 4 items give a cap of 4
     * and 25 items give a cap of 10.
     */
    public void setItems(ArrayList<examNotifyListMode> items, boolean showAll) {
        this.items = items;
        this.showAll = showAll;
        this.displayCount = 10;
        if (items.size() <= this.displayCount) {
            this.displayCount = items.size();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so the new cap appears only after the next refresh. Values
     * above the list size are lowered in getItemCount.
     */
    public void setDisplayCount(int count) {
        this.displayCount = count;
    }

    @Override
    public int getItemCount() {
        // The clamp writes back into displayCount, so it sticks. If the cap is 10 and the list
        // shrinks to 3, the cap becomes 3, and a later list of 20 still shows 3 rows until
        // setItems or setDisplayCount runs.
        if (this.items.size() <= this.displayCount) {
            this.displayCount = this.items.size();
        }
        return this.displayCount;
    }

    private class NotifyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View redDot;
        private TextView timeView;
        private TextView titleView;

        public NotifyViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.notify_list_content);
            this.timeView = (TextView) view.findViewById(R.id.notify_list_time);
            this.imageView = (ImageView) view.findViewById(R.id.notify_list_image);
            this.redDot = view.findViewById(R.id.curse_notify_red);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        examNotifyListMode notice = this.items.get(i);
        // Both branches set color, icon and dot visibility because holders are recycled between
        // read and unread notices.
        if (notice.readflag == 1) {
            if (ThemeUtil.getTheme(this.context) == R.style.AppTheme_Dark) {
                ((NotifyViewHolder) viewHolder).titleView.setTextColor(Color.parseColor("#aaaaaa"));
            } else {
                ((NotifyViewHolder) viewHolder).titleView.setTextColor(Color.parseColor("#666666"));
            }
            ((NotifyViewHolder) viewHolder).imageView.setBackgroundResource(R.drawable.notify_yidu);
            ((NotifyViewHolder) viewHolder).redDot.setVisibility(View.GONE);
        } else {
            if (ThemeUtil.getTheme(this.context) == R.style.AppTheme_Dark) {
                ((NotifyViewHolder) viewHolder).titleView.setTextColor(this.context.getResources().getColor(R.color.white));
            } else {
                ((NotifyViewHolder) viewHolder).titleView.setTextColor(this.context.getResources().getColor(R.color.text_black));
            }
            ((NotifyViewHolder) viewHolder).imageView.setBackgroundResource(R.drawable.notify_weidu);
            ((NotifyViewHolder) viewHolder).redDot.setVisibility(View.VISIBLE);
        }
        // In show-all mode, 1000 lines lets titles wrap fully. Otherwise each title is cut to one
        // line.
        if (this.showAll) {
            ((NotifyViewHolder) viewHolder).titleView.setMaxLines(1000);
        } else {
            ((NotifyViewHolder) viewHolder).titleView.setMaxLines(1);
        }
        ((NotifyViewHolder) viewHolder).titleView.setText(notice.noticeTitle);
        ((NotifyViewHolder) viewHolder).timeView.setText(TimeUtils.getRelativeDayLabel(notice.startTime));
        // The tag is what onClick hands to the listener, so it must be refreshed on every bind.
        viewHolder.itemView.setTag(notice);
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, clicks are ignored. The field is read at click time, so a
        // listener set later still takes effect.
        NotifyItemClickListener notifyItemClickListener = this.listener;
        if (notifyItemClickListener != null) {
            notifyItemClickListener.onItemClick(view, (examNotifyListMode) view.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_notify_list, null);
        // One shared listener is attached once per created view. The tag identifies which notice
        // was tapped.
        view.setOnClickListener(this);
        return new NotifyViewHolder(view);
    }

    public void setItemClickListener(NotifyItemClickListener notifyItemClickListener) {
        this.listener = notifyItemClickListener;
    }
}
