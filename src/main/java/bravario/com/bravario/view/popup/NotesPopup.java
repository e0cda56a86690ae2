/*
 * Side panel with two tabs over one RecyclerView: a catalog of course items and the user's notes
 * for the current courseware. The catalog tab is bound first, and a tapped entry is reported to
 * OnCatalogSelectedListener. Checking the notes tab queues a server request and installs a fresh
 * NotesAdapter, which the response fills through setNotes. Swiping a note reveals a delete view
 * that sends a delete request and drops the row on success. The title, list and empty-text views
 * are toggled together to show either the notes or an empty state.
 */
package bravario.com.bravario.view.popup;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;
import com.google.gson.Gson;

import app.state.AppState;
import com.mivetia.tools.ClickUtils;
import app.util.ThemeUtil;
import app.util.DensityUtils;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;
import app.util.NetworkUtils;

import bravario.com.bravario.mode.BaseMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.mode.NoteList;
import bravario.com.bravario.utils.swipe.SwipeLayout;
import bravario.com.bravario.utils.swipe.SwipeLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesPopup extends BasePopup implements RadioGroup.OnCheckedChangeListener {
    private final TextView titleView;
    private RecyclerView recyclerView;
    private final RadioButton catalogButton;
    private final RadioButton dialogButton;
    private RadioGroup tabGroup;
    /**
     * Holds the same context as the inherited context field. The notes request, the toasts, the
     * notes adapter and the catalog text colors use this one.
     */
    private Context context2;
    private final TextView emptyView;
    /**
     * Both ids go into the notes query, and updateCourse replaces them for the next load.
     */
    private String courseWareId;
    private int courseId;
    private String courseWareName;
    private NotesAdapter notesAdapter;
    /**
     * First data entry of the last notes response with a non-zero total. It is only logged here.
     */
    private NoteList.DataBean currentNote;
    /**
     * The catalog adapter reads size and items straight from this list, so it must not be null
     * while the catalog tab is bound.
     */
    private List<KeJianListMode> catalogs;
    private OnCatalogSelectedListener catalogListener;
    /**
     * Created once and reused each time the catalog tab is checked. notesAdapter, by contrast, is
     * recreated on every switch to the notes tab.
     */
    private CatalogAdapter catalogAdapter;

    public NotesPopup(Context ctx, List<KeJianListMode> catalogs, String courseWareId, int courseId) {
        super(ctx);
        this.context2 = ctx;
        this.catalogs = catalogs;
        this.courseWareId = courseWareId;
        this.courseId = courseId;
        // contentView was already inflated by the base constructor through createContentView, so
        // these lookups can run here.
        titleView = (TextView) contentView.findViewById(R.id.tv_note_title);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.pop_contents_recycle_view);
        tabGroup = (RadioGroup) contentView.findViewById(R.id.ll_menu);
        catalogButton = (RadioButton) contentView.findViewById(R.id.catalog);
        dialogButton = (RadioButton) contentView.findViewById(R.id.dialog);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        catalogAdapter = new CatalogAdapter();
        // The catalog adapter is bound at start, so the catalog is the first view shown.
        recyclerView.setAdapter(catalogAdapter);
        tabGroup.setOnCheckedChangeListener(this);
        emptyView = (TextView) contentView.findViewById(R.id.empty_note);
        setOutsideTouchable(true);
    }

    @Override
    protected View createContentView() {
        // Called from the base constructor, when only the inherited context field is set.
        return LayoutInflater.from(context).inflate(R.layout.popup_content_layout, null);
    }

    @Override
    protected void adjustSize(int width, int height) {
        // The division runs before the multiplication and drops the remainder: a 1080 px wide
        // screen gives 216 * 4 = 864 px.
        setWidth((width / 5) * 4);
        // The height leaves a margin of 50 dp below KitKat and 70 dp from KitKat on, converted to
        // pixels by DensityUtils.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            setHeight(height - DensityUtils.dp2px(context, 50));
        } else {
            setHeight(height - DensityUtils.dp2px(context, 70));
        }
    }

    /**
     * Needs notesAdapter, which exists only after the notes tab has been checked at least once.
     */
    public void setNotes(List<NoteList.DataBean.CourseNotesBean.CourseWareNotesBean> notes) {
        notesAdapter.replaceNotes(notes);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // Two underline views mark the active tab: the checked side becomes visible and the other
        // invisible. The swap is skipped when the mark is already shown.
        switch (i) {
            case R.id.dialog:
                if (contentView.findViewById(R.id.line_right).getVisibility() != View.VISIBLE) {
                    contentView.findViewById(R.id.line_right).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.line_left).setVisibility(View.INVISIBLE);
                }
                // The request is only queued here, before the new adapter is assigned. Its
                // callback reaches the adapter through setNotes, which uses whatever notesAdapter
                // holds at that moment. Each switch to this tab starts from an empty adapter.
                loadNotes();
                notesAdapter = new NotesAdapter(null, context2, courseId);
                recyclerView.setAdapter(notesAdapter);
                break;
            case R.id.catalog:
                if (contentView.findViewById(R.id.line_left).getVisibility() != View.VISIBLE) {
                    contentView.findViewById(R.id.line_left).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.line_right).setVisibility(View.INVISIBLE);
                }
                // Restores the catalog layout, because the notes branch may have hidden the list
                // and shown the empty text.
                titleView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.setAdapter(catalogAdapter);
                catalogAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadNotes() {
        // The query carries the user account, course id and courseware id current at the time of
        // the switch.
        VolleyService.syncSystemTime(context2);
        String url = "http://apps.courseware.example/appbss/service/appNoteService!getUserNotes.do?userAccount="
                + AppState.getUserAccount() + "&courseId=" + courseId + "&courseWareId=" + courseWareId;
        Log.e("111", "getNotesData: " + url);
        CharsetStringRequeset request = new CharsetStringRequeset(url, response -> {
            Gson gson = new Gson();
            BaseMode baseMode = gson.fromJson(response, BaseMode.class);
            // The body is parsed twice: first as BaseMode to read the total, and, only when the
            // total is not "0", as the full NoteList.
            if (!baseMode.getTotal().equals("0")) {
                NoteList notesMode = gson.fromJson(response, NoteList.class);
                // Only index 0 of the data list and of its course-notes list is read, so a
                // non-zero total must come with at least one entry in each.
                currentNote = notesMode.getData().get(0);
                setNotes(notesMode.getData().get(0).getCourseNotes().get(0).getCourseWareNotes());
                courseWareName = notesMode.getData().get(0).
                        getCourseNotes().get(0).getCourseWareName();
                // The courseware name from the response becomes the visible panel title.
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(courseWareName);
                Log.e("111", "onResponse: " + currentNote.toString());
            } else {
                // A total of "0" shows the empty text in place of both the list and the title.
                emptyView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }, error -> {
            // A request error only shows a toast, and the views keep their previous state.
            Toast.makeText(context2, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
        });
        VolleyService.addToQueue(context2, request);
    }

    public void setCatalogs(List<KeJianListMode> catalogs) {
        this.catalogs = catalogs;
    }

    public List<KeJianListMode> getCatalogs() {
        return catalogs;
    }

    /**
     * Checking the catalog button runs onCheckedChanged with the catalog id, which rebinds the
     * catalog adapter. If the button is already checked, no change event fires.
     */
    public void showCatalog() {
        catalogButton.performClick();
    }

    public void setCatalogListener(OnCatalogSelectedListener listener) {
        this.catalogListener = listener;
    }

    /**
     * Only the ids are replaced and the catalog redrawn. The notes list picks up the new ids on
     * the next switch to the notes tab.
     */
    public void updateCourse(String courseWareId, int courseId) {
        this.courseWareId = courseWareId;
        this.courseId = courseId;
        catalogAdapter.notifyDataSetChanged();
    }

    /**
     * Remembers its bound position so that a tap can look up the catalog entry and report it.
     */
    private class CatalogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private int position;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.catalog_name);
            itemView.setOnClickListener(this);
        }

        public void bind(KeJianListMode catalog, int position) {
            this.position = position;
            titleView.setText(catalog.title);
            // Color priority: the entry whose kejian_id equals clickId uses the accent color.
            // Otherwise a CourseWareStuts of 1 gives green, and failing that the color follows the
            // dark or light theme.
            if (catalog.kejian_id.equals(catalog.clickId)) {
                titleView.setTextColor(context2.getResources().getColor(R.color.colorAccent));
            } else {
                if (catalog.CourseWareStuts == 1) {
                    titleView.setTextColor(context2.getResources().getColor(R.color.text_gree));
                } else {
                    if (ThemeUtil.getTheme(context2) == R.style.AppTheme_Dark) {
                        titleView.setTextColor(context2.getResources().getColor(R.color.white));
                    } else {
                        titleView.setTextColor(context2.getResources().getColor(R.color.text_black));
                    }

                }
            }
        }

        @Override
        public void onClick(View v) {
            // The listener receives the entry's kejian_id in the parameter named courseId, plus
            // the list position. Taps are ignored while no listener is set.
            if (catalogListener != null)
                catalogListener.onCatalogSelected(catalogs.get(position).kejian_id, position);
        }
    }

    private class CatalogAdapter extends RecyclerView.Adapter<CatalogViewHolder> {
        @Override
        public void onBindViewHolder(CatalogViewHolder holder, int position) {
            holder.bind(catalogs.get(position), position);
        }

        @Override
        public int getItemCount() {
            // Reads the shared catalogs field each time, so setCatalogs followed by a notify shows
            // the new list.
            return catalogs.size();
        }

        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.catalog_item, parent, false);
            return new CatalogViewHolder(view);
        }
    }

    private class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private List<NoteList.DataBean.CourseNotesBean.CourseWareNotesBean> notes;
        /**
         * Copied when the adapter is created, so delete requests use the course id from when the
         * notes tab was opened, not a later updateCourse value.
         */
        private int courseId;

        /**
         * Clears and then appends, so the adapter keeps its own list instance rather than the
         * caller's. The argument must not be null.
         */
        public void replaceNotes(List<NoteList.DataBean.CourseNotesBean.CourseWareNotesBean> courseWareNotesBeans) {
            notes.clear();
            notes.addAll(courseWareNotesBeans);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return notes != null ? notes.size() : 0;
        }

        private NotesAdapter(List<NoteList.DataBean.CourseNotesBean.CourseWareNotesBean> notes, Context context,
                             int courseId) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.courseId = courseId;
            // A null argument becomes an empty ArrayList, so replaceNotes and the delete path work
            // on a mutable list.
            if (notes != null) {
                this.notes = notes;
            } else
                this.notes = new ArrayList<>();
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_note, parent, false);
            return new NoteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NoteViewHolder holder, final int position) {
            SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe_layout);
            // The delete listener is replaced on every bind, so it acts on the position passed to
            // the most recent bind of this holder.
            swipeLayout.getDeleteView().setOnClickListener(v -> {
                // The delete proceeds only when ClickUtils.onClick returns true. Without a
                // network, the swipe is closed and a toast is shown instead of sending a request.
                if (ClickUtils.onClick()) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // The note id comes from the row at the position captured when the holder
                        // was bound.
                        String urlDel = "http://mobile.courseware.example/sss/service/noteService!delNote.do?vo" +
                                ".noteBean.userAccount=" + AppState.getUserAccount() + "&" +
                                "vo.noteBean.courseId=" + courseId + "&vo.noteBean.id=" + notes.get(position).getNoteId() +
                                "&code=YOUR_API_CODE";
                        Log.e("111", "onClick: noteId=" + notes.get(position).getNoteId());
                        CharsetStringRequeset delNoteRequest = new CharsetStringRequeset(urlDel, delResponse -> {
                            Gson delGson = new Gson();
                            BaseMode baseMode = delGson.fromJson(delResponse, BaseMode.class);
                            Log.e("111", "onResponse: " + delResponse);
                            // A status of 1 counts as success: the row is removed locally and,
                            // when no notes remain, the empty state replaces the title and list.
                            // The server message is shown in both branches.
                            if (baseMode.getStatus() == 1) {
                                Log.e("111", "111: " + baseMode.toString());
                                // Each outcome (success, failure, request error or no network)
                                // closes the open swipe row instantly.
                                SwipeLayoutManager.getInstance().closeInstantly();
                                notes.remove(position);
                                notifyDataSetChanged();
                                if (notes.size() == 0) {
                                    titleView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                                Toast.makeText(context, baseMode.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, baseMode.getMessage(), Toast.LENGTH_SHORT).show();
                                SwipeLayoutManager.getInstance().closeInstantly();
                            }
                        }, error -> {
                            SwipeLayoutManager.getInstance().closeInstantly();
                            Toast.makeText(context, "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        });
                        VolleyService.addToQueue(context, delNoteRequest);
                    } else {
                        Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
                        SwipeLayoutManager.getInstance().closeInstantly();
                    }

                }

            });
            TextView tvNoteContent = (TextView) holder.getView(R.id.tv_note_content);
            tvNoteContent.setText(notes.get(position).getNoteContent());
            String time = notes.get(position).getCreateTime();
            TextView tvNoteTime = (TextView) holder.getView(R.id.tv_note_time);
            // The stored create time is shown as a relative label.
            tvNoteTime.setText(TimeUtils.getRelativeTimeLabel(time));
        }

        public class NoteViewHolder extends RecyclerView.ViewHolder {
            /**
             * Caches views by id, so a recycled holder calls findViewById once per id. A missing
             * view is cached as null and returned as null afterwards.
             */
            private Map<Integer, View> views = new HashMap<>();

            private NoteViewHolder(View itemView) {
                super(itemView);
            }

            private View getView(int viewId) {
                View view;
                if (views.containsKey(viewId)) {
                    view = views.get(viewId);
                } else {
                    view = itemView.findViewById(viewId);
                    views.put(viewId, view);
                }
                return view;
            }
        }
    }

    /**
     * Implemented by the host to react to a catalog tap. The first argument receives the catalog
     * entry's kejian_id.
     */
    public interface OnCatalogSelectedListener {
        void onCatalogSelected(String courseId, int position);
    }
}
