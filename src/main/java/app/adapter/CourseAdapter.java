/*
 * Lists StudyMode courses, each with a progress bar, up to three industry tags and a practice
 * button. The practice button queues a network request through VolleyService and hands the
 * response to PaperLoadCallback together with this adapter and the row position. Row clicks go
 * through the adapter itself, which reads the position stored in each row's tag and forwards it to
 * the listener registered with setOnItemClickListener. A shared loading flag stops a second
 * practice request from starting while one is marked as pending.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.StudyMode;

import java.util.List;
import java.util.Random;

/**
 * Course rows. The row count comes from setItemCount, capped at courses.size(), because every
 * bind reads courses.get(position).
 */
public class CourseAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    protected Context context;
    protected List<StudyMode> courses;
    private CourseAdapter.OnItemClickListener listener = null;
    /**
     * Default cap of 10 rows, used until setItemCount changes it.
     */
    private int itemCount = 10;
    /**
     * Package-visible. It is set true when a practice request starts, and the request's error
     * handler sets it back to false.
     */
    boolean loading = false;


    public CourseAdapter(Context context, List<StudyMode> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getItemCount() {
        return Math.min(itemCount, courses.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CourseViewHolder holder = (CourseViewHolder) viewHolder;

          holder.titleLayout.setOnClickListener((view) -> {
              Log.e("111", "onClick: 111" );

            });
        // Only the first row shows the title header. Every other row hides it explicitly, because
        // holders are reused.
        if (position == 0) {
            if (courses.size() == 0) {
                holder.titleLayout.setVisibility(View.GONE);
            } else {
                holder.titleLayout.setVisibility(View.VISIBLE);

            }
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        // Max is set before progress because ProgressBar clamps progress to its current max. For
        // example, 10 courseware items with progress 3 fill 30%, and the text below reads "3/10".
        holder.progressBar.setMax(courses.get(position).getCourseWareCount());
        holder.progressBar.setProgress(courses.get(position).getProgress());
        holder.title.setText(courses.get(position).getCourseName());
        // Industry names are semicolon-separated and at most the first three are shown; for
        // example, a two-name string fills two slots. Slots 2 and 3 are hidden first so that a
        // recycled row does not keep names from an earlier course.
        if (!TextUtils.isEmpty(courses.get(position).getIndustryName())) {
            String[] industryNames = courses.get(position).getIndustryName().split(";");
            holder.industryLayout.setVisibility(View.VISIBLE);
            holder.industry2.setVisibility(View.GONE);
            holder.industry3.setVisibility(View.GONE);
            if (industryNames.length > 0) {
                holder.industry1.setText(industryNames[0]);
                holder.industry1.setVisibility(View.VISIBLE);
            }
            if (industryNames.length > 1) {
                holder.industry2.setText(industryNames[1]);
                holder.industry2.setVisibility(View.VISIBLE);
            }
            if (industryNames.length > 2) {
                holder.industry3.setText(industryNames[2]);
                holder.industry3.setVisibility(View.VISIBLE);
            }
        } else {
            holder.industryLayout.setVisibility(View.GONE);
        }

        holder.progressText.setText(courses.get(position).getProgress() + "/" + courses.get(position).getCourseWareCount());


        // The position stored here is what onClick later reads back for the item listener.
        holder.itemView.setTag(position);
        // A practiceExist of 0 shows the disabled icon and a centred toast instead of sending any
        // request.
        if (courses.get(position).getPracticeExist() == 0) {
            holder.practiceButton.setImageResource(R.drawable.lianxi_unable);
            holder.practiceButton.setOnClickListener((view) -> {
                Toast toast = Toast.makeText(context, "暂无练习", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            });
        } else {
            holder.practiceButton.setImageResource(R.drawable.lianxi_able);
            holder.practiceButton.setOnClickListener((view) -> {
                // While a request is flagged as pending, further taps on any row's practice button
                // are ignored.
                if (loading) {
                    return;
                } else {
                    loading = true;
                }
                // The courseId goes in the query string. The lambda captures position, so the
                // callback receives the row index as it was at bind time.
                VolleyService.addToQueue(context, new CharsetStringRequeset("http://mobile.lawcourse.example/sps/service/getcoursestudy?courseId=" + courses.get(position).courseId,
                        new PaperLoadCallback(this, position), (error) -> {
                    NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                    loading = false;
                }));
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Casts the tag to int, so this only works on rows whose tag was set in
            // onBindViewHolder.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_curse_base, null);
        // The whole row view routes its clicks to this adapter's onClick.
        view.setOnClickListener(this);
        return new CourseViewHolder(view);
    }

    private class CourseViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView industry1, industry2, industry3;
        private TextView progressText;
        private ProgressBar progressBar;
        private ImageView practiceButton;
        private LinearLayout titleLayout, industryLayout;

        public CourseViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.curse_item_title);
            titleLayout = view.findViewById(R.id.curse_item_title_layout);
            progressText = (TextView) view.findViewById(R.id.curse_item_progress_tv);
            industry1 = view.findViewById(R.id.industry1);
            industry2 = view.findViewById(R.id.industry2);
            industry3 = view.findViewById(R.id.industry3);
            industryLayout = view.findViewById(R.id.industry);
            progressBar = (ProgressBar) view.findViewById(R.id.curse_item_progress);
            practiceButton = (ImageView) view.findViewById(R.id.curse_item_imagebutton);
        }
    }

    public void setOnItemClickListener(CourseAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    final void refreshRandomSeed() {
        // Stores a random value from 0 to 49 in the shared AppState.position.
        AppState.position = new Random().nextInt(50);
    }

    /**
     * Only stores the cap; getItemCount still limits it to the list size, and no change
     * notification is made here.
     */
    public void setItemCount(int num) {
        this.itemCount = num;
    }
}
