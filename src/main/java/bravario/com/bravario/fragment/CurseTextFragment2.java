/*
 * Shows one courseware's text as swipeable pages and keeps its reading progress in a local study
 * record. loadCourseWare fetches the courseware as JSON. repaginate turns its HTML description
 * into full-width plain text and works out how many lines fit on a page, and paginateContent cuts
 * that text into page strings. setupPager then restores the saved page and installs an adapter
 * over at most three reused page views. currentPage is the page number held by view 0, so goToPage
 * and the page-change callbacks move it to slide this window through the pages. Flings at the
 * first or last page ask the hosting activity to open the previous or next chapter.
 */
package bravario.com.bravario.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import app.listener.TextSizeSeekListener;
import app.util.ThemeUtil;
import app.util.PrefUtil;
import app.util.BrightnessUtil;
import app.util.DensityUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.HttpUtils;
import app.util.EmptyCommonCallback;

import com.mivetia.R;

import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.KeJianDetailMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.view.popup.ProgressPopup;
import bravario.com.bravario.view.popup.SettingPopup;
import bravario.com.bravario.view.widget.MTextView;
import bravario.com.bravario.view.widget.dragview.MyDragView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Of the gesture callbacks, only onFling acts; the others return false or do nothing.
 */
public class CurseTextFragment2 extends Fragment implements GestureDetector.OnGestureListener {

    /**
     * Static, so these flags are shared by every instance of this fragment; onCreateView resets
     * them, and the page callbacks and goToPage set them at the two ends of the text.
     */
    private static boolean atFirstPage = false;
    private static boolean atLastPage = false;
    public MyDragView readButton;
    public TextView pageNumToast;
    public SettingPopup settingPopup;
    public ProgressPopup progressPopup;
    public DbManager dbManager;
    CurseDetailsActivity.TouchListener touchInterceptor;
    SharedPreferences prefs;
    Paint textPaint = new Paint();
    String content = "";
    private Activity mActivity;
    private CurseDetailsActivity curseActivity;
    private ViewPager pager;
    private String courseWareId, curseName;
    private int courseId;
    private DisplayMetrics displayMetrics;
    private int[] pageBackgrounds;
    /**
     * The reused page views, at most three; view i shows page currentPage + i.
     */
    private List<View> pageViews = new ArrayList<>();
    private RelativeLayout parentLayout;
    private MTextView pageTextView;
    private View pageItemView;
    private int pageWidth, linesPerPage;
    /**
     * Lines that fit on page 1, which is shorter than the others because it also shows the title.
     */
    private int firstPageLines = 0;
    private SeekBar progressBar;
    /**
     * One string per page, built by paginateContent; page n is at index n - 1.
     */
    private List<String> pageTexts;
    private TextView pageNumText;
    /**
     * The local row for this courseware, holding the page, percent, page count and study time; it
     * is read again in setupPager and written on every page change.
     */
    private KeJianListMode studyRecord = null;
    private KeJianDetailMode courseWare;
    private boolean pageTouched = false;
    private boolean isFirstData = false, isLastData = false;
    /**
     * True while a text-size change repaginates, so setupPager keeps the current adapter, seek bar
     * and position instead of restoring the saved page.
     */
    private boolean seeking = false;
    /**
     * Set when the window of page views has just been moved; it stops progress being saved for the
     * programmatic reselect and makes the idle callback refresh texts and recenter the pager.
     */
    private boolean pendingPageTurn = false;
    /**
     * One-based number of the page shown in view 0, not necessarily the page on screen.
     */
    private int currentPage = 1;
    /**
     * Lets startReading start speech only once; later toggles only resume or pause it.
     */
    public boolean canSpeak = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the asynchronous HTTP callbacks can reach the activity; it is cleared in
        // onDetach and checked for null before each use.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getActivity().getSharedPreferences("curse_shared", Context.MODE_PRIVATE);
        curseActivity = (CurseDetailsActivity) getActivity();
        // The activity passes its touch events to the registered listeners, so flings anywhere on
        // the screen reach onFling even when a child view consumes the touch.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), this);
        touchInterceptor = new CurseDetailsActivity.TouchListener() {
            @Override
            public boolean handleTouch(MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }
        };
        curseActivity.addTouchListener(touchInterceptor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.curse_text_view, container, false);

        // Cleared before any page is laid out, so a chapter change cannot be triggered from a
        // previous instance's state.
        atFirstPage = false;
        atLastPage = false;

        Bundle args = getArguments();
        if (args != null) {
            courseWareId = args.getString("id");
            curseName = args.getString("curseName");
            courseId = args.getInt("courseId");
            isFirstData = args.getBoolean("isFirstData");
            isLastData = args.getBoolean("isLastData");

            curseActivity.setCourseInfo(courseId, 4);
        }

        // initViews must run before the query below, because it creates dbManager.
        initViews(v);

        try {
            // findFirst gives the first row whose kejian_id matches, or nothing, when this
            // courseware has no row yet.
            studyRecord = dbManager.selector(KeJianListMode.class).where("kejian_id", "=", courseWareId).findFirst();
        } catch (DbException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        WindowManager w = getActivity().getWindowManager();
        displayMetrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(displayMetrics);

        // The loading overlay stays until the HTTP callback hides it on success or on error.
        if (mActivity != null) {
            ((CurseDetailsActivity) mActivity).showLoading(parentLayout);
        }
        loadCourseWare();

        setupBrightnessListener();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling this makes later HTTP callbacks skip their activity calls once the fragment has
        // left.
        mActivity = null;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // All three limits are in pixels: the horizontal travel and speed must both exceed 200
            // and the vertical drift must stay under 50, so 800 to 500 in x with 20 in y counts as
            // a right-to-left swipe.
            final float swipeMinDistance = 200;
            final float swipeThresholdVelocity = 200;
            final float verticalMaxDeviation = 50;

            if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity && Math.abs(
                    e1.getY() - e2.getY()) < verticalMaxDeviation) {
                // right to left swipe
                goToNextCourse();
                return false;
            } else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity && Math.abs(
                    e1.getY() - e2.getY()) < verticalMaxDeviation) {
                // left to right swipe
                goToPreviousCourse();
            }
        } catch (Exception e) { }
        // Returning false in all cases leaves the event unconsumed, so the ViewPager still sees
        // the swipe.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Theme and brightness are saved under keys prefixed with the user id, so each user keeps
        // their own settings; initViews reads them back.
        PrefUtil.putInt(curseActivity,
                MyApplication.getInstance().userid + "SettingPopup_Theme", settingPopup.getSelectedTheme());
        PrefUtil.putInt(curseActivity,
                MyApplication.getInstance().userid + "SettingPopup_Brightness", settingPopup.getBrightness());
        // Sets the window back to the brightness BrightnessUtil reports for the activity, dropping
        // the reading brightness chosen in the popup.
        setBrightness(BrightnessUtil.getBrightness(curseActivity));
    }

    /**
     * Fills the window of views from currentPage: view 0 gets page currentPage, view 1 the next
     * page and view 2 the one after, each only when that page exists. With 10 pages and
     * currentPage 4, the views show pages 4, 5 and 6.
     */
    private void updatePageTexts() {
        TextView tv_title = pageViews.get(0).findViewById(R.id.title_tv);
        // The title appears only while view 0 holds page 1.
        if (currentPage == 1) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(courseWare.courseWareName);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        if (currentPage > 0 && currentPage <= pageTexts.size()) {
            ((MTextView) pageViews.get(0).findViewById(R.id.webview)).setText(pageTexts.get(currentPage - 1));
            Log.i("ABC", "1+" + pageTexts.get(currentPage - 1));
        }
        if (currentPage < pageTexts.size()) {
            ((MTextView) pageViews.get(1).findViewById(R.id.webview)).setText(pageTexts.get(currentPage));
            Log.i("ABC", "2+" + pageTexts.get(currentPage));
        }

        if (currentPage + 1 < pageTexts.size() && pageViews.size() > 2) {
            ((MTextView) pageViews.get(2).findViewById(R.id.webview)).setText(pageTexts.get(currentPage + 1));
            Log.i("ABC", "3+" + pageTexts.get(currentPage + 1));
        }
    }

    /**
     * Cuts content into lines of a fixed character count and groups lines into pages. Each line
     * ends either after charLength characters or at a newline, whichever comes first. The first
     * page closes at firstPageLines lines and every later page at linesPerPage lines, and any
     * lines left at the end form the last page.
     */
    private void paginateContent() {
        pageTexts = new ArrayList<>();
        // breakText counts how many characters of a long full-width sample fit in pageWidth with
        // the current paint. content is full-width too, so that count serves as the length of a
        // line.
        int charLength = textPaint.breakText(
                "示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字示例文字",
                true,
                pageWidth,
                null);
        // One character less than fits is used per line, leaving a margin at the right edge. If 20
        // characters fit, lines hold 19.
        charLength--;
        String lines = content;
        String singleLine;
        String page = "";
        int lineNumber = 0;
        boolean isFirstPage = true;

        while (lines.length() != 0) {
            if (lines.length() > charLength) {
                singleLine = lines.substring(0, charLength);
            } else {
                singleLine = lines;
            }
            // A newline inside the chunk ends the line early. With charLength 4 and text "E\nFG",
            // the line is "E\n" and lines continues with "FG".
            if (singleLine.indexOf("\n") != -1) {
                lineNumber++;
                singleLine = singleLine.substring(0, singleLine.indexOf("\n") + 1);
                page = page + singleLine;
                if (isFirstPage) {
                    if (lineNumber == firstPageLines) {
                        pageTexts.add(page);
                        Log.i("ABC", "Add1" + page);
                        page = "";
                        lineNumber = 0;
                        isFirstPage = false;
                    }
                } else {
                    if (lineNumber == linesPerPage) {
                        pageTexts.add(page);
                        Log.i("ABC", "Add2" + page);
                        page = "";
                        lineNumber = 0;
                    }
                }
                // singleLine is a prefix of lines, so its newline index is also the newline index
                // in lines, and the substring starts just after that newline.
                lines = lines.substring(singleLine.indexOf("\n") + 1);
                continue;
            }
            page = page + singleLine;
            lineNumber++;
            if (isFirstPage) {
                if (lineNumber == firstPageLines) {
                    pageTexts.add(page);
                    Log.i("ABC", "Add3" + page);
                    page = "";
                    lineNumber = 0;
                    isFirstPage = false;
                }
            } else {
                if (lineNumber == linesPerPage) {
                    pageTexts.add(page);
                    Log.i("ABC", "Add4" + page);
                    page = "";
                    lineNumber = 0;
                }
            }
            // This line had no newline, so exactly charLength characters are consumed; a tail
            // shorter than that ends the loop.
            if (lines.length() > charLength) {
                lines = lines.substring(charLength);
            } else {
                lines = "";
            }
        }

        // The last page is usually partly filled and would otherwise be lost.
        if (page.length() != 0) {
            pageTexts.add(page);
        }
    }

    private void startReading() {
        if (courseWare != null) {
            courseWare.getCourseWareName();
            courseWare.getCouresWareDiscription();
        } else {
            ToastUtils.showShort("内容暂无语音阅读");
            return;
        }
        // The spoken text is the name followed by the description with paragraph tags turned into
        // commas or spaces, so the speech engine pauses between paragraphs.
        String couresWareDiscription = courseWare.getCourseWareName() + "，" + courseWare.getCouresWareDiscription()
                                                                                         .replaceAll("</p><p>", ",")
                                                                                         .replaceAll("<p>", "")
                                                                                         .replaceAll("</p>", " ");
        if (TextUtils.isEmpty(courseWare.getCouresWareDiscription())) {
            ToastUtils.showShort("内容暂无语音阅读");
        } else {
            // readButton.running is read only after toggle, so it gives the state the user just
            // selected.
            readButton.toggle();
            curseActivity.setReadingState(readButton.running);
            if (readButton.running) {
                if (canSpeak) {
                    canSpeak = false;
                    curseActivity.startSpeaking(couresWareDiscription);
                } else {
                    // Speech was already started once, so switching it back on calls the
                    // activity's onResume to continue it instead of starting over.
                    curseActivity.onResume();
                }
            } else {
                curseActivity.onPause();
            }
        }
    }

    private void setupBrightnessListener() {
        settingPopup.setBrightnessListener(new SettingPopup.OnBrightnessListener() {

            @Override
            public void onBrightnessChanged(int newValue) {
                setBrightness(newValue);
            }

            @Override
            public void onThemeChanged(int newValue) {
                // Page colours apply only outside the dark theme; newValue indexes
                // pageBackgrounds, which has six entries.
                if (curseActivity.theme != R.style.AppTheme_Dark) {
                    pager.setBackgroundColor(pageBackgrounds[newValue]);
                    pageNumText.setBackgroundColor(pageBackgrounds[newValue]);
                }
            }
        });
    }

    public void setupSizeListener() {
        // Gives the text-size bar the text views of the current page views, so a new size is shown
        // on them before the text is paginated again.
        List<TextView> textviewlist = new ArrayList<>();
        Iterator<View> it = pageViews.iterator();
        while (it.hasNext()) {
            pageTextView = it.next().findViewById(R.id.webview);
            textviewlist.add(pageTextView);
        }
        TextSizeSeekListener.SizeAppliedListener sizelistener = new TextSizeSeekListener.SizeAppliedListener() {
            @Override
            public void onSizeApplied() {
                seeking = true;
                // seeking is set to true, so setupPager only rebuilds the adapter and skips
                // restoring the saved page; the position is taken from the seek bar below.
                repaginate(seeking);

                // The bar's fraction is scaled to the new page count and 0.5 is added, so that
                // cutting at the decimal point rounds to the nearest page. At progress 40 of 100
                // with 10 pages this gives 4.5, which becomes page 4.
                Double progressPosition =
                        (float) progressBar.getProgress() / progressBar.getMax() * pageTexts.size() + 0.5;/*得到目前的位置*/
                int percentPage = Integer.parseInt(
                        progressPosition.toString().substring(0, progressPosition.toString().indexOf(".")));
                goToPage(percentPage);
                try {
                    // The stored page count follows the new pagination, since a different text
                    // size changes how many pages there are.
                    studyRecord.page_count = pageTexts.size();
                    dbManager.saveOrUpdate(studyRecord);
                } catch (DbException e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        settingPopup.textSizeBar.setSizeChangeLinsener(sizelistener);
        settingPopup.textSizeBar.setTextlist(textviewlist);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void setupPager(boolean seeking) {
        // pageCount is at least 1 whenever content is not empty, because paginateContent keeps the
        // last partial page.
        int pageCount = pageTexts.size();
        if (!seeking) {
            if (pager.getAdapter() != null) {
                pager.getAdapter().notifyDataSetChanged();
            }
            // The limit is at least the number of adapter items, so all of the up to three views
            // stay attached while paging.
            pager.setOffscreenPageLimit(pageCount);
        }

        try {
            studyRecord = dbManager.selector(KeJianListMode.class).where("kejian_id", "=", courseWareId).findFirst();
        } catch (DbException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The study time is updated on each setup, also when the row is only read back.
        studyRecord.study_time = TimeUtils.getServerDateTime();
        int lastPage = 1;
        try {
            // A progress of 0 means the record has never been opened. It is set to page 1 with the
            // percent of one page cut toward zero, so 8 pages give 12.5, stored as 12. The title,
            // course and type fields are also filled here.
            if (studyRecord.progress == 0) {
                studyRecord.progress = lastPage;
                studyRecord.page_count = pageCount;
                Double percentPage = new Double((float) 1 / pageCount) * 100;
                studyRecord.title = courseWare.courseWareName;
                studyRecord.curseName = curseName;
                studyRecord.curseId = courseId;
                studyRecord.type = "1";
                studyRecord.progress_persent = Integer.parseInt(
                        percentPage.toString().substring(0, percentPage.toString().indexOf(".")));

                dbManager.saveOrUpdate(studyRecord);
                pageNumText.setText("1/" + pageCount);
                pageNumToast.setText("1/" + pageCount);
                atFirstPage = true;
                atLastPage = false;
            } else {
                // The page is recovered from the stored percent instead of the stored page number,
                // so it stays right when the page count changed: 40 percent of 8 pages is 3.2,
                // rounded half up to page 3.
                Double percentPage = new Double(studyRecord.progress_persent / 100.0);
                percentPage = new Double(percentPage * pageCount);
                lastPage = new BigDecimal(percentPage).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                studyRecord.progress = lastPage;
                if (!seeking) {
                    goToPage(lastPage);/*跳转到指定页数*/
                    progressBar.setProgress(lastPage);
                }
                dbManager.saveOrUpdate(studyRecord);
            }

            // A single page is both the first and the last page, so a swipe either way can change
            // chapter.
            if (pageCount == 1) {
                atFirstPage = true;
                atLastPage = true;
            }
        } catch (DbException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        if (!seeking) {
            // The bar runs from 0 to 100 and stands for a percent, not a page number.
            progressBar.setMax(100);
            progressBar.setProgress(studyRecord.progress_persent);/*根据之前记录的页数设置滑动条位置*/
        }
        // A new adapter is installed on each call, sized by pageViews, which repaginate rebuilt
        // with at most three fresh views.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (pageViews.size() > position) {
                    container.removeView(pageViews.get(position));
                }
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Positions outside pageViews give null, for an adapter call made after pageViews
                // has shrunk.
                if (position >= pageViews.size()) {
                    return null;
                }
                // The text size is read from the saved user setting in sp each time a view is
                // attached, so a new size applies when views are created again.
                int textSize = PrefUtil.getInt(
                        curseActivity, MyApplication.getInstance().userid + "SettingPopup_TextSize", 20);
                container.addView(pageViews.get(position), position);
                if (position < pageViews.size()) {
                    TextView tv_title = pageViews.get(position).findViewById(R.id.title_tv);
                    pageTextView = pageViews.get(position).findViewById(R.id.webview);
                    pageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    if (currentPage == 1 && position == 0) {
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(courseWare.courseWareName);
                    } else {
                        tv_title.setVisibility(View.GONE);
                    }
                    // All visible texts are refreshed from currentPage, not only this position's
                    // view, because the views hold a sliding window and not fixed pages.
                    updatePageTexts();
                    pageTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // The touch is consumed, and each touch on the page text closes any
                            // open popups.
                            pageTouched = false;
                            ((CurseDetailsActivity) getActivity()).dismissPopups();
                            return true;
                        }
                    });

                    if (ThemeUtil.getTheme(getActivity()) == R.style.AppTheme_Dark) {
                        pageTextView.setTextColor(getResources().getColor(R.color.dark_list_item_text));
                    }
                }
                return pageViews.get(position);
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (!pendingPageTurn) {
                    try {
                        // The page on screen is currentPage + i. With currentPage 5, item 1 and 10
                        // pages it is page 6, stored as 60 percent after rounding half up.
                        Double percentPage = new Double((float) (currentPage + i) / pageTexts.size() * 100);
                        int perc = new BigDecimal(percentPage).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        studyRecord.progress = currentPage + i;
                        studyRecord.progress_persent = perc;
                        studyRecord.study_time = TimeUtils.getServerDateTime();
                        dbManager.saveOrUpdate(studyRecord);
                        progressBar.setProgress(perc);
                    } catch (DbException e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A computed page of 0 is shown as page 1.
                int index = (currentPage + i) == 0 ? 1 : currentPage + i;
                pageNumText.setText(index + "/" + pageTexts.size());
                pageNumToast.setText(index + "/" + pageTexts.size());

                if (index == 1) {
                    atLastPage = false;
                    atFirstPage = true;
                } else if (index == pageTexts.size()) {
                    atLastPage = true;
                    atFirstPage = false;
                } else {
                    atLastPage = false;
                    atFirstPage = false;
                }

                // Reaching view 2 with more than one page still beyond it moves the window forward
                // one page: with 10 pages and currentPage 5, item 2 is page 7, and after the reset
                // to item 1 page 7 shows there with currentPage 6. At currentPage 8 the last page
                // is already in view 2, so the window stays put.
                if (i == 2 && currentPage < pageTexts.size() - 2) {
                    currentPage++;
                    pendingPageTurn = true;
                } else if (i == 0 && currentPage >= 2) {
                    currentPage--;
                    pendingPageTurn = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int l) {
                // The reset waits until scrolling stops, so the jump does not cut into the swipe
                // animation. setCurrentItem without animation reselects item 1 while
                // pendingPageTurn is still true, so that reselect saves no progress.
                if (l == ViewPager.SCROLL_STATE_IDLE && pendingPageTurn) {
                    updatePageTexts();
                    pager.setCurrentItem(1, false);
                    pendingPageTurn = false;
                }
            }
        });

        // Progress 0 or 1 already sits on the first page. Otherwise the stored percent is turned
        // back into a page, adding 0.5 before cutting at the decimal point, so 40 percent of 8
        // pages gives 3.7, which becomes page 3.
        if (studyRecord.progress != 0 && studyRecord.progress != 1 && !seeking/*如果为滑动初始化则触发函数*/) {
            Double percentPage = new Double(
                    (float) (studyRecord.progress_persent) / 100 * pageCount + 0.5);/*得到目前的位置*/
            int percentPage1 = Integer.parseInt(percentPage.toString().substring(0, percentPage.toString().indexOf(".")));
            goToPage(percentPage1);
        }
    }

    public void loadCourseWare() {
        HttpUtils.get(
                "http://apps.learning.example/appbss/service/getcoursewarelist?coursewareId=" + courseWareId, new EmptyCommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // Anything before the first brace in the response is dropped before the
                        // rest is parsed as JSON.
                        int n = result.indexOf("{");
                        String json = result.substring(n, result.length());
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            courseWare = new KeJianDetailMode();
                            courseWare.courseId = jsonObject.getInt("courseId");
                            courseWare.coursewareId = jsonObject.getInt("coursewareId");
                            courseWare.courseWareType = jsonObject.getInt("courseWareType");
                            courseWare.couresWareDiscription = jsonObject.getString("couresWareDiscription");
                            courseWare.courseWareTemplate = jsonObject.getInt("courseWareTemplate");
                            courseWare.courseWareName = jsonObject.getString("courseWareName");
                            courseWare.userAccount = jsonObject.getString("userAccount");
                        } catch (Exception e) {
                            // When parsing fails, the activity shows its missing-content state;
                            // courseWare can then be unset or only partly filled.
                            if (mActivity != null) {
                                ((CurseDetailsActivity) mActivity).showContentMissing();
                            }
                        }

                        try {
                            // Exceptions from pagination are printed and swallowed, so the
                            // first-read guide and the hiding of the loading overlay below still
                            // run.
                            repaginate(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (getActivity() == null) {
                            // 进入页面后会立即退出，所以在加载数据环节需要判空
                            return;
                        }

                        SharedPreferences pref = getActivity().getSharedPreferences("curse_shared", Context.MODE_PRIVATE);
                        // The guide image is shown only on the first reading; the flag is then
                        // stored as false in the same preferences file that onCreate opens.
                        if (pref.getBoolean("isFirstRead", true)) {
                            ((CurseDetailsActivity) getActivity()).sendWhat(R.drawable.guide_page);

                            // 获取Editor对象
                            SharedPreferences.Editor editor = pref.edit();

                            // 设置参数
                            editor.putBoolean("isFirstRead", false);
                            // 提交
                            editor.commit();
                        }
                        if (mActivity != null) {
                            ((CurseDetailsActivity) mActivity).hideLoading(parentLayout);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On a network error the activity shows its error state and the loading
                        // overlay is hidden.
                        if (mActivity != null) {
                            ((CurseDetailsActivity) mActivity).showOtherError();
                            ((CurseDetailsActivity) mActivity).hideLoading(parentLayout);
                        }
                    }

                });
    }

    public void initViews(View root) {
        parentLayout = root.findViewById(R.id.parent_rl);
        pageNumText = root.findViewById(R.id.pager_num);
        pageNumToast = root.findViewById(R.id.num_toast);
        // The database comes from the application's DAO configuration, so it is the same store
        // other screens use for study records.
        dbManager = x.getDb(((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
        pager = root.findViewById(R.id.viewpager);
        settingPopup = new SettingPopup(curseActivity);
        // The progress popup gets the first and last flags from the fragment arguments, so
        // onCreateView must read them before calling this method.
        progressPopup = new ProgressPopup(curseActivity, isFirstData, isLastData, 1);
        progressBar = progressPopup.progressBar;
        progressPopup.setSeekListener(new ProgressPopup.OnSeekListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging is over, so seeking goes back to false for later setupPager calls.
                seeking = false;
                int pro = seekBar.getProgress();
                try {
                    if (pageTexts == null) {
                        return;
                    }
                    // The bar value is a percent; multiplying by the page count and cutting at the
                    // decimal point rounds down, so 35 with 10 pages gives 3.5, which becomes page
                    // 3.
                    Double progressPosition = new Double((float) pro / 100 * pageTexts.size());/*得到目前的位置*/
                    int percentPage = Integer.parseInt(
                            progressPosition.toString().substring(0, progressPosition.toString().indexOf(".")));
                    goToPage(percentPage);
                    studyRecord.study_time = TimeUtils.getServerDateTime();
                    // The stored page only moves forward here, so seeking back does not lower the
                    // saved progress.
                    if (percentPage > studyRecord.progress) {
                        studyRecord.progress = percentPage;
                        dbManager.saveOrUpdate(studyRecord);
                    }
                } catch (DbException e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Page background colours indexed by the saved theme setting, which defaults to 0.
        pageBackgrounds =
                new int[] { 0xFFFFFFFF, 0xffe9fbff, 0xffffffed, 0xfffcefff, 0xffeefaee, 0xfff0eceb };
        if (curseActivity.theme != R.style.AppTheme_Dark) {
            int theme = PrefUtil.getInt(
                    curseActivity, MyApplication.getInstance().userid + "SettingPopup_Theme", 0);
            pager.setBackgroundColor(pageBackgrounds[theme]);
            pageNumText.setBackgroundColor(pageBackgrounds[theme]);
        }

        // The saved brightness, from 0 to 255, is applied at once; without a saved value the
        // brightness from BrightnessUtil is used.
        int brightness = PrefUtil.getInt(curseActivity,
                MyApplication.getInstance().userid + "SettingPopup_Brightness", BrightnessUtil.getBrightness(curseActivity));
        setBrightness(brightness);

        readButton = root.findViewById(R.id.readBtn);
        readButton.setOnClickListener(v -> {
            startReading();
        });
    }

    /**
     * Sets the page number label, then places the window so that the page is visible. With three
     * or more pages, page 1 or less goes to view 0 with currentPage 1, a middle page to view 1
     * with currentPage page - 1, and a page at or past the end to view 2 with currentPage page -
     * 2. With 10 pages, page 10 gives currentPage 8 on view 2.
     */
    private void goToPage(int page) {
        // Page 0 can come from rounding a small percent down and is shown as page 1.
        int index = page == 0 ? 1 : page;
        pageNumText.setText(index + "/" + pageTexts.size());
        pageNumToast.setText(index + "/" + pageTexts.size());
        if (index == 1) {
            atFirstPage = true;
            atLastPage = false;
        } else if (index == pageTexts.size()) {
            atFirstPage = false;
            atLastPage = true;
        }
        if (pageTexts.size() == 1) {
            currentPage = 1;
            updatePageTexts();
            atLastPage = true;
            pager.setCurrentItem(0, false);
        } else if (pageTexts.size() == 2) {
            if (page <= 1) {
                currentPage = 1;
                updatePageTexts();
                pager.setCurrentItem(0, false);
            } else if (page < pageTexts.size() - 1) {
                currentPage = page - 1;
                updatePageTexts();
                pager.setCurrentItem(1, false);
            } else if (page == pageTexts.size() - 1) {
                currentPage = page - 1;
                updatePageTexts();
                pager.setCurrentItem(1, false);
            } else if (page > pageTexts.size() - 1) {
                currentPage = page - 1;
                updatePageTexts();
                pager.setCurrentItem(1, false);
            }
        } else {
            if (page <= 1) {
                currentPage = 1;
                updatePageTexts();
                pager.setCurrentItem(0, false);
            } else if (page < pageTexts.size() - 2) {
                currentPage = page - 1;
                updatePageTexts();
                pager.setCurrentItem(1, false);
            } else if (page == pageTexts.size() - 2) {
                currentPage = page - 1;
                updatePageTexts();
                pager.setCurrentItem(1, false);
            } else if (page == pageTexts.size() - 1) {
                currentPage = page - 1;
                updatePageTexts();
                pager.setCurrentItem(1, false);
            } else if (page > pageTexts.size() - 1) {
                currentPage = page - 2;
                updatePageTexts();
                pager.setCurrentItem(2, false);
            }
        }
    }

    public void goToNextCourse() {
        if (mActivity == null) {
            return;
        }
        // A chapter changes only when the activity is not loading, a fragment of this class is
        // current, and the last page is showing.
        if (!((CurseDetailsActivity) mActivity).isLoading &&
                ((CurseDetailsActivity) mActivity).currentFragment instanceof CurseTextFragment2 && atLastPage) {
            curseActivity.showNextChapter(null, null);
        }
    }

    /**
     * Converts text to full-width form so that each character is about as wide as the sample used
     * by paginateContent. Spaces become the ideographic space, newlines are kept, and every other
     * character below 127 is moved up by 65248 into the full-width block, so 'A' (65) becomes 'Ａ'
     * (65313).
     */
    public String toFullWidth(String str) {
        char[] chars = str.replaceAll(" ", "　").replaceAll("1", "１").replaceAll("2", "２").replaceAll("3", "３").replaceAll("4", "４").replaceAll("5", "５").replaceAll("6", "６").replaceAll("7", "７").replaceAll("8", "８").replaceAll("9", "９").replaceAll("0", "０").toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                continue;
            }
            if (chars[i] == ' ') {
                chars[i] = '　';
            } else if (chars[i] < 127) {
                chars[i] += 65248;
            }
        }
        return new String(chars);
    }

    /**
     * Lays out the text again from the current courseware, text size and pager size. The pager
     * must already be measured, because width and height come from it. After paginating, it
     * replaces pageViews with up to three new views and hands over to setupPager.
     */
    public void repaginate(boolean seeking) {
        Activity context = getActivity();
        if (context == null) {
            return;
        }

        // A spare page view is inflated only to convert the saved size in sp into pixels through
        // the view's text size.
        pageItemView = View.inflate(context, R.layout.item_viewpager, null);
        pageTextView = (MTextView) pageItemView.findViewById(R.id.webview);
        int textSize = PrefUtil.getInt(
                curseActivity, MyApplication.getInstance().userid + "SettingPopup_TextSize", 20);
        pageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        pageWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        // The order of these replacements matters. Source newlines are removed so that only
        // paragraph tags make line breaks. "<p><p>" must be replaced before "<p>", which becomes a
        // two-space indent. "&amp;" is decoded last, so "&amp;lt;" becomes the text "&lt;" and not
        // "<".
        String temp = courseWare.couresWareDiscription.replaceAll("\n", "")
                                                      .replaceAll("<p><p>", "\n")
                                                      .replaceAll("<p>", "  ")
                                                      .replaceAll("<\\/p>", "\n")
                                                      .replaceAll("&lt;", "<")
                                                      .replaceAll("&gt;", ">")
                                                      .replaceAll("&quot;", "“")
                                                      .replaceAll("&apos;", "”")
                                                      .replaceAll("&amp;", "&");
        content = toFullWidth(temp);
        float textSize1 = pageTextView.getTextSize();
        textPaint.setTextSize(textSize1);
        // Lines per page are the pager height, less 40 dp of space, divided by the text height
        // plus the text view's bottom padding. At 1600 px high, 120 px for 40 dp, 60 px text and
        // 14 px padding this is 1480 / 74 = 20 lines.
        linesPerPage =
                (pager.getHeight() - DensityUtils.dp2px(getActivity(), 40f)) / ((int) textPaint.getTextSize() +
                        pageTextView.getPaddingBottom());
        // The first page keeps 110 dp instead of 40 dp for the title; with the same numbers and
        // 330 px, this is 1270 / 74 = 17 lines.
        firstPageLines =
                (pager.getHeight() - DensityUtils.dp2px(getActivity(), 110f)) / ((int) textPaint.getTextSize() +
                        pageTextView.getPaddingBottom());

        // The serif typeface is set before paginateContent calls breakText, so the characters per
        // line are measured in it.
        textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paginateContent();

        pageViews.clear();
        // No more than three views are kept, however many pages there are; the window moves
        // through the pages instead.
        int children = pageTexts.size() < 3 ? pageTexts.size() : 3;
        for (int i = 0; i < children; i++) {
            View view = View.inflate(getActivity(), R.layout.item_viewpager, null);
            pageViews.add(view);
        }

        setupPager(seeking);
    }

    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = curseActivity.getWindow().getAttributes();
        // Window brightness runs from 0 to 1, so the 0 to 255 setting is divided by 255: a setting
        // of 128 gives about 0.5.
        lp.screenBrightness = brightness / 255.0f;
        curseActivity.getWindow().setAttributes(lp);
    }

    public void goToPreviousCourse() {
        if (mActivity == null) {
            return;
        }
        // Same conditions as goToNextCourse, but the first page must be showing.
        if (!((CurseDetailsActivity) mActivity).isLoading &&
                ((CurseDetailsActivity) mActivity).currentFragment instanceof CurseTextFragment2 &&
                atFirstPage) {
            curseActivity.showPrevChapter((Button) null, (Button) null);
        }
    }
}
