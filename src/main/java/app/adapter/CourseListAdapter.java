/*
 * Shows up to ten learned lessons in a RecyclerView, grouped by study day, and starts practice
 * from a row. Every row binds the same course fields through bindCourseViews. Rows that begin a
 * new day use DateGroupViewHolder, which adds a date label and a divider through bindGroupItem.
 * Tapping a row hands the course to the fragment's openCourse. The practice button calls
 * loadExercises, which fetches the course's paper list and fills static fields on AppState. It
 * then opens either the exam screen, after a second fetch, when there is one paper, or the
 * practice list when there are several.
 */
package app.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.DoPracticeActivity;
import bravario.com.bravario.activity.ExamMainActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.LearnedLessonsFragment;
import bravario.com.bravario.mode.ExamInfoMode;
import bravario.com.bravario.mode.KeJianListRequestMode;
import bravario.com.bravario.mode.LearnedCourseMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: TYPE_GROUP rows carry a date header above the course, while TYPE_ITEM rows show
     * only the course.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_GROUP = 1;
    private LayoutInflater inflater;
    private LearnedLessonsFragment fragment;
    /**
     * The caller's list, held by reference; positions in it are used directly as adapter
     * positions.
     */
    private List<LearnedCourseMode> courses;

    public CourseListAdapter(LearnedLessonsFragment fragment, List<LearnedCourseMode> courses) {
        this.fragment = fragment;
        this.courses = courses;
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public int getItemCount() {
        // Only the first ten courses are shown: a list of 14 yields 10 rows, and items past index
        // 9 are never bound.
        if (courses.size() < 10) {
            return courses.size();
        } else {
            return 10;
        }
    }

    // A group header starts wherever the study day differs from the previous item's day
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_GROUP;
        }
        // The day is the text before the first space of study_time, so every study_time must
        // contain a space or substring throws; only that day part is compared between neighbours.
        String previousDay = courses.get(position).getStudy_time().substring(0, courses.get(position).getStudy_time().indexOf(" "));
        String previousDay2 = courses.get(position - 1).getStudy_time().substring(0, courses.get(position - 1).getStudy_time().indexOf(" "));
        if (!previousDay2.equals(previousDay)) {
            return TYPE_GROUP;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LearnedCourseMode mode = courses.get(position);
        // A null entry returns without binding, so the recycled holder keeps whatever it last
        // displayed.
        if (mode == null) {
            return;
        }
        // The group check must come first: DateGroupViewHolder extends CourseViewHolder, so a
        // group holder would also pass a CourseViewHolder test.
        if ((holder instanceof DateGroupViewHolder)) {
            bindGroupItem(mode, (DateGroupViewHolder) holder, position);
        } else {
            CourseViewHolder viewHolder = (CourseViewHolder) holder;
        bindCourseViews(mode, viewHolder.titleView, viewHolder
                .courseNameView, viewHolder
                .progressText, viewHolder
                .progressBar, viewHolder.practiceButton, viewHolder
                .industry1View, viewHolder
                .industry2View, viewHolder
                .industry3View, viewHolder
                .industryLayout);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_ITEM gets the group layout; getItemViewType returns only these
        // two values.
        if (viewType == TYPE_ITEM) {
            return new CourseViewHolder(inflater.inflate(R.layout.learnedlesson_item, parent, false));
        } else {
            return new DateGroupViewHolder(inflater.inflate(R.layout.learnedlessons_group_item, parent, false));
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private void randomizeSeries() {
        // Picks a series number from 0 to 49 inclusive; loadExercises sends it as the series
        // parameter of the paper request.
        AppState.position = new Random().nextInt(50);
    }

    /**
     * Holds the views of a course row. DateGroupViewHolder runs this constructor too, so the group
     * layout must also contain item_container and curse_item_imagebutton, whose lookups are used
     * without a null check.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView courseNameView;
        ProgressBar progressBar;
        TextView progressText;
        TextView industry1View, industry2View, industry3View;
        ImageView practiceButton;
        LinearLayout industryLayout;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.lesson_item_title);
            courseNameView = (TextView) itemView.findViewById(R.id.curse_item_title);
            progressText = (TextView) itemView.findViewById(R.id.curse_item_progress_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.curse_item_progress);
            practiceButton = (ImageView) itemView.findViewById(R.id.curse_item_imagebutton);
            industry1View = (TextView) itemView.findViewById(R.id.industry1);
            industry2View = (TextView) itemView.findViewById(R.id.industry2);
            industry3View = (TextView) itemView.findViewById(R.id.industry3);
            industryLayout = (LinearLayout) itemView.findViewById(R.id.industry);
            // Tapping the row passes the holder's adapter position to openPractice, which looks
            // the course up in the list.
            itemView.findViewById(R.id.item_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseListAdapter.this.openPractice(getPosition());
                }
            });
            ViewParent vp = practiceButton.getParent();
            vp.requestDisallowInterceptTouchEvent(true);
            // This listener is replaced at bind time, because bindCourseViews sets a new click
            // listener on the same button.
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadExercises(courses.get(getPosition() - 1));
                }
            });
        }
    }

    /**
     * Group rows show a course plus a date header. practiceButton2 is looked up by the same id in
     * the same item view as the inherited practiceButton, so both fields refer to one view.
     */
    public class DateGroupViewHolder extends CourseViewHolder {

        TextView timeView;
        View dividerView;

        ImageView practiceButton2;

        public DateGroupViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            dividerView = itemView.findViewById(R.id.date_diviter);
            practiceButton2 = (ImageView) itemView.findViewById(R.id.curse_item_imagebutton);
            // Same touch setup and placeholder listener as the parent constructor; bindGroupItem
            // replaces the listener when the row is bound.
            practiceButton2.getParent().requestDisallowInterceptTouchEvent(true);
            practiceButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadExercises(courses.get(getPosition() - 1));
                }
            });
        }
    }

    /**
     * Fills the course part of a row. The views come in as separate arguments so that course rows
     * and group rows, which keep the practice button in different fields, share this code.
     */
    void bindCourseViews(LearnedCourseMode mode, TextView titleView, TextView courseNameView, TextView progressText, ProgressBar progressBar, ImageView practiceButton, TextView industry1View, TextView industry2View, TextView industry3View, LinearLayout industryLayout) {
        titleView.setText(mode.getLessonName());
        // A type containing "3" reports progress on a 0–1000 scale: a progress of 655 sets the bar
        // to 655 of 1000 and shows "65%" by integer division. Other types use progress_persent on
        // a 0–100 scale.
        if (mode.getType().contains("3")) {
            progressBar.setMax(1000);
            progressText.setText((mode.getProgress() / 10) + "%");
            progressBar.setProgress(mode.getProgress());
        } else {
            progressBar.setMax(100);
            progressText.setText(mode.getProgress_persent() + "%");
            progressBar.setProgress(mode.getProgress_persent());
        }
        courseNameView.setText("所属课程--" + mode.getCourseName());
        if (!TextUtils.isEmpty(mode.getIndustryName())) {
            // Up to three ';'-separated industry names are shown: "A;B" shows A and B and hides
            // the third view, and names past the third are dropped. Views 2 and 3 are hidden first
            // so a recycled row does not keep earlier names.
            String[] industryList = mode.getIndustryName().split(";");
            industryLayout.setVisibility(View.VISIBLE);
            industry2View.setVisibility(View.GONE);
            industry3View.setVisibility(View.GONE);
            if (industryList.length > 0) {
                industry1View.setText(industryList[0]);
                industry1View.setVisibility(View.VISIBLE);
            }
            if (industryList.length > 1) {
                industry2View.setText(industryList[1]);
                industry2View.setVisibility(View.VISIBLE);
            }
            if (industryList.length > 2) {
                industry3View.setText(industryList[2]);
                industry3View.setVisibility(View.VISIBLE);
            }
        } else {
            industryLayout.setVisibility(View.GONE);
        }
        // A practiceExist of 0 shows the disabled icon and a toast on tap; any other value lets a
        // tap load this course's exercises.
        if (mode.getPracticeExist() == 0) {
            practiceButton.setImageResource(R.drawable.lianxi_unable);
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast = Toast.makeText(fragment.getActivity(), "暂无练习", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } else {
            practiceButton.setImageResource(R.drawable.lianxi_able);
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadExercises(mode);
                }
            });
        }
    }

    /**
     * Binds a row that starts a new day: the course views first through bindCourseViews, then the
     * date label and the divider.
     */
    void bindGroupItem(LearnedCourseMode mode, DateGroupViewHolder holder, int position) {
        bindCourseViews(mode, holder.titleView, holder.courseNameView, holder
                        .progressText,
                holder.progressBar, holder.practiceButton2, holder.industry1View, holder.industry2View, holder.industry3View, holder.industryLayout);
        String studyTime = mode.getStudy_time();
        String courseTime = studyTime.substring(0, studyTime.indexOf(" "));
        // The current day is the part of the server time from TimeUtils before the first space,
        // cut the same way as study_time. On a match the label reads today; otherwise it shows the
        // day text itself.
        String todayTime = TimeUtils.getServerDateTime().substring(0, TimeUtils.getServerDateTime().indexOf(" "));
        if (courseTime.equals(todayTime)) {
            holder.timeView.setText("今天");
        } else {
            holder.timeView.setText(courseTime);
        }
        // The divider separates day groups, so the first group at position 0 has none.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Repeats, for practiceButton2, the button setup already done in bindCourseViews; the
        // listener set here is the one in effect.
        if (mode.getPracticeExist() == 0) {
            holder.practiceButton2.setImageResource(R.drawable.lianxi_unable);
            holder.practiceButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast = Toast.makeText(fragment.getActivity(), "暂无练习", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } else {
            holder.practiceButton2.setImageResource(R.drawable.lianxi_able);
            holder.practiceButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadExercises(mode);
                }
            });
        }
    }

    /**
     * Looks the course up by adapter position; the fragment decides what opening a course does.
     */
    void openPractice(int position) {
        LearnedCourseMode mode = courses.get(position);
        fragment.openCourse(mode);
    }

    /**
     * Fetches in two steps. The course request lists its papers. With exactly one paper, a second
     * request loads that paper's questions and opens ExamMainActivity; with more than one, the
     * list goes to DoPracticeActivity. Both screens are started only after the AppState fields are
     * written here.
     */
    public void loadExercises(final LearnedCourseMode mode) {
        final String url = "http://mobile.courses.example/sps/service/getcoursestudy?courseId=" + mode.getCourseId();
        CharsetStringRequeset request = new CharsetStringRequeset(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids building a Toast or Intent with a null context.
                if (fragment.getActivity() == null) {
                    return;
                }
                // Fewer than three lines means there are no papers. Paper lines are read at indexes
                // 2, 4, 6 and so on, and the paper count is taken as half the lines after the first.
                String[] parts = s.split("\n");
                if ((parts.length - 1) / 2 == 0) {
                    Toast toast = Toast.makeText(fragment.getActivity(), "该课程没有练习", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Each paper line has the form id_title_type
                List<KeJianListRequestMode> requestModes = new ArrayList<>();
                // With five lines, (5 - 1) / 2 gives 2 papers, read from indexes 2 and 4. A paper
                // line with fewer than three '_' pieces throws an index error here.
                for (int i = 0; i < (parts.length - 1) / 2; i++) {
                    String[] parts2 = parts[2 + i * 2].split("_");
                    KeJianListRequestMode paperMode = new KeJianListRequestMode();
                    paperMode.id = parts2[0];
                    paperMode.title = parts2[1];
                    paperMode.type = parts2[2];
                    paperMode.curseId = mode.getCourseId();
                    requestModes.add(paperMode);
                }
                AppState.currentUrl = mode.getCourseName();
                AppState.pageIndex = mode.getCourseId();
                // A count of 0 cannot reach this point because of the earlier return, so only the
                // one-paper and many-paper cases remain.
                if (requestModes.size() == 1) {
                    AppState.courseRequests = requestModes;
                    // A paper of type "1", after trimming, gets a random series from
                    // randomizeSeries; any other type uses series 0.
                    if (requestModes.get(0).type.trim().equals("1")) {
                        randomizeSeries();
                    } else {
                        AppState.position = 0;
                    }
                    CharsetStringRequeset request1 = new CharsetStringRequeset("http://mobile.courses.example/ess/service/getpaper?paperId=" + requestModes.get(0).id + "&series=" + AppState.position,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    String[] parts = s.split("\n");
                                    // The third line holds the question list. A line of three
                                    // characters or fewer means no questions, and then no screen
                                    // opens.
                                    if (parts[2].length() > 3) {
                                        String examInfos = parts[2];
                                        // Drops the first character and the last two, then splits
                                        // the objects at "},{" boundaries. For "[{A},{B}]x" the
                                        // substring is "{A},{B}", which becomes "{A},,,{B}" and
                                        // splits into "{A}" and "{B}", each parsed by Gson.
                                        examInfos = examInfos.substring(1, examInfos.length() - 2);
                                        examInfos = examInfos.replace("},{", "},,,{");
                                        String[] examInfoParts = examInfos.split(",,,");
                                        List<ExamInfoMode> examInfoModes = new ArrayList<>();
                                        for (int i = 0; i < examInfoParts.length; i++) {
                                            examInfoModes.add(new com.google.gson.Gson().fromJson(examInfoParts[i], ExamInfoMode.class));
                                        }
                                        AppState.infoList = examInfoModes;
                                        AppState.keyword = "";
                                        // Joins the question ids with commas into
                                        // AppState.keyword; ids 7 and 9 give "7,9".
                                        int i = 0;
                                        while (i < AppState.infoList.size()) {
                                            if (i == 0) {
                                                AppState.keyword = AppState.keyword + AppState.infoList.get(i).questionId;
                                            } else {
                                                AppState.keyword = AppState.keyword + "," + AppState.infoList.get(i).questionId;
                                            }
                                            i++;
                                        }
                                        // infoList and keyword are already written to AppState
                                        // before this check, so they stay set even when no screen
                                        // opens.
                                        if (fragment.getActivity() == null) {
                                            return;
                                        }
                                        Intent intent = new Intent(fragment.getActivity(), ExamMainActivity.class);
                                        intent.putExtra("From", "0");
                                        fragment.startActivity(intent);
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            // Errors from either request are reported with the application
                            // context, which does not depend on the fragment still having an
                            // activity.
                            NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
                        }
                    });
                    // The fragment's activity was checked non-null at the start of the outer
                    // response, before this request is queued.
                    VolleyService.addToQueue(fragment.getActivity(), request1);
                } else if (requestModes.size() > 1) {
                    AppState.courseRequests = requestModes;
                    Intent intent = new Intent(fragment.getActivity(), DoPracticeActivity.class);
                    fragment.startActivity(intent);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), volleyError);
            }
        });
        VolleyService.addToQueue(fragment.getActivity(), request);
    }
}
