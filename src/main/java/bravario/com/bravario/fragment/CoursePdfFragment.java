/*
 * Shows a courseware PDF inside CurseDetailsActivity and keeps reading progress in a local xUtils
 * database row keyed by kejian_id. onCreateView reads the arguments. On API 23+ it waits for the
 * storage permission result before calling fetchCourseContent; older versions call it at once.
 * That request gets the courseware JSON, builds a cache path from the resource URL, and either
 * reuses an existing file or downloads it; both routes post to the handler, which opens the PDF at
 * the saved page. Page changes write progress back to the row. Horizontal flings forwarded by the
 * activity switch chapters unless the page seekbar is being dragged.
 */
package bravario.com.bravario.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.shockwave.pdfium.PdfDocument;

import app.util.HttpUtils;
import app.util.LogUtil;
import app.util.ThemeUtil;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.KeJianDetailMode;
import bravario.com.bravario.mode.KeJianListMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Gestures reach this class only through the touch listener registered with the activity in
 * onCreate; of the callbacks, only onFling acts.
 */
public class CoursePdfFragment extends Fragment implements GestureDetector.OnGestureListener{
    private final static String TAG = CoursePdfFragment.class.getSimpleName();
    private PDFView pdfView;
    /**
     * Opened in onCreateView from the application's DAO config, and shared by the handler and the
     * PDF callbacks, which all query by kejian_id.
     */
    public DbManager db;
    /**
     * Re-queried from the database before every use, so it always reflects the latest stored row
     * rather than a cached copy.
     */
    private KeJianListMode listMode = null;
    /**
     * True while the page seekbar is being dragged; onFling ignores swipes then so a drag is not
     * read as a chapter change.
     */
    private boolean seeking = false;
    /**
     * Set in fetchCourseContent; loadComplete reads its courseWareName, so it has to be filled
     * before the PDF loads.
     */
    private KeJianDetailMode detailMode;

    private RelativeLayout parentLayout;
    private LinearLayout seekbarContainer;
    private SeekBar pageSeekBar;
    private TextView pageText;
    private TextView pageCountText;
    /**
     * Either the cached file found by fetchCourseContent or the file returned by a finished
     * download; the handler opens whichever was stored last.
     */
    private File pdfFile;
    /**
     * Set in onAttach and cleared in onDetach; network and handler callbacks check it so late
     * results after detach leave the activity alone.
     */
    private Activity activity;
    /**
     * Taken from the "id" argument and used both in the request URL and as the kejian_id lookup
     * value.
     */
    private String coursewareId;
    private int courseId;
    private String curseName;
    private String pdfUrl = "http://cn.createpdfonline.org/pdffiles/test(20200831110859).pdf";

    /**
     * Both the cached-file path and the download-success path post an empty message here; the
     * message contents are ignored.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The fragment may have detached between posting and handling the message.
            if (activity == null) return;
            ((CurseDetailsActivity) activity).addStudyRecord();
            try {
                listMode = db.selector( KeJianListMode.class)
                        .where("kejian_id", "=", coursewareId)
                        .findFirst();
                LogUtil.log(TAG, "loadComplete -> kejianMode.progress = " + listMode.progress);
                // Stored progress is 1-based while defaultPage is a 0-based index, so progress 5
                // opens index 4; 0 means the courseware was never opened and starts at index 0.
                if(listMode.progress == 0){
                    loadPdf(pdfFile, 0);
                }else {
                    loadPdf(pdfFile, listMode.progress - 1);
                }
            } catch (DbException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detector turns raw touch events into calls on this fragment's gesture methods.
        GestureDetector gestureDetector = new GestureDetector(getActivity(), this);

        // The activity passes its touch events through this listener, and the detector's result is
        // returned as whether the event was handled.
        CurseDetailsActivity.TouchListener touchListener = new  CurseDetailsActivity.TouchListener() {
            @Override
            public boolean handleTouch(MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };
        ((CurseDetailsActivity) getActivity()).addTouchListener(touchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.curse_pdf_view, container, false);
        initViews(rootView);
        // Must be set before any handler message or PDF callback runs, since they all read the
        // database.
        db = x.getDb(((MyApplication)getActivity().getApplicationContext()).getDaoConfig());
        Bundle bundle = getArguments();
        // Without arguments coursewareId stays null, and string concatenation then puts the text
        // "null" into the request URL.
        if (bundle != null) {
            coursewareId = bundle.getString("id");
            curseName = bundle.getString("curseName");
            courseId = bundle.getInt("courseId");
        }
        // Request code 1010 ties this request to the check in onRequestPermissionsResult, which
        // starts the fetch there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1010);
        }else {
            if (activity != null) ((CurseDetailsActivity)activity).showLoading(parentLayout);
            fetchCourseContent();
        }

        return rootView;
    }

    /**
     * Does nothing while detached, while the activity is loading, or when another fragment is
     * current, so flings during a load do not skip further chapters.
     */
    public void goToNextLesson(){
        if (activity == null) return;
        if (((CurseDetailsActivity) activity).isLoading) return;
        if (((CurseDetailsActivity) activity).currentFragment instanceof CoursePdfFragment) ((CurseDetailsActivity)activity).showNextChapter(null, null);
    }

    /**
     * Same guards as goToNextLesson; the Button casts fix which showPrevChapter overload the null
     * arguments resolve to.
     */
    public void goToPreviousLesson(){
        if (activity == null) return;
        if (((CurseDetailsActivity) activity).isLoading) return;
        if (((CurseDetailsActivity) activity).currentFragment instanceof CoursePdfFragment) ((CurseDetailsActivity)activity).showPrevChapter((Button) null, (Button) null);
    }

    @Override
    public void onDestroy() {
        if (activity == null) return;
        // Restores the activity's theme color: the dark background for the dark theme, otherwise
        // the gree color resource.
        if (ThemeUtil.getTheme(getActivity()) == R.style.AppTheme_Dark) {
            ((CurseDetailsActivity) getActivity()).setThemeColor(R.color.dark_background);
        }else {
            ((CurseDetailsActivity) getActivity()).setThemeColor(R.color.gree);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that arrive after detach find null and return early.
        activity = null;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A fling counts only when horizontal travel exceeds 200 px, horizontal speed exceeds
            // 200 px/s, and vertical drift stays under 50 px. For example, x going from 500 to 250
            // at velocity -800 moves to the next lesson, while the same move with 80 px of
            // vertical drift does nothing.
            if (!seeking) {
                // right to left swipe
                if (e1.getX() - e2.getX() > 200.0F && Math.abs(velocityX) > 200.0F && Math.abs(e1.getY() - e2.getY()) < 50.0F) {
                    goToNextLesson();
                }  else if (e2.getX() - e1.getX() > 200.0F && Math.abs(velocityX) > 200.0F && Math.abs(e1.getY() - e2.getY()) < 50.0F) {
                    goToPreviousLesson();
                }
            }
        } catch (Exception e) {
            // nothing
        }
        // Reports the fling as not consumed, so the event is still reported as unhandled to the
        // activity.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues if either storage permission was granted. Requiring at least two results keeps
        // both indexes in bounds; an empty result array, as when the request is interrupted, falls
        // to the error branch.
        if (requestCode == 1010 && grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            if (activity != null) ((CurseDetailsActivity)activity).showLoading(parentLayout);
            fetchCourseContent();
        } else{
            // Shows a prompt toast and switches the activity to its generic error state instead of
            // loading.
            Toast.makeText(activity, "请打开存储权限", Toast.LENGTH_SHORT).show();
            if (activity != null) ((CurseDetailsActivity)activity).showOtherError();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Requires coursewareId and an attached activity. The Volley callbacks end in a handler
     * message, a download, or an error state on the activity, and each error path also hides the
     * loading view.
     */
    public void fetchCourseContent(){
        String url = "http://mobile.lawstudy.example/sss/service/getcoursecontent?coursewareId=" + coursewareId;
        LogUtil.log(TAG, "url: " + url);
        VolleyService.addToQueue(getActivity(), new CharsetStringRequeset(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Everything before the first '{' is dropped so only the JSON object is
                    // parsed. With no '{' present, indexOf gives -1, substring throws, and the
                    // catch shows the missing-content state.
                    String content = response.substring(response.indexOf("{"), response.length());
                    LogUtil.log(TAG, "response: " + content);
                    JSONObject resultJson = new JSONObject(content);
                    detailMode = new KeJianDetailMode();
                    detailMode.courseId = resultJson.getInt("courseId");
                    detailMode.coursewareId = resultJson.getInt("coursewareId");
                    detailMode.courseWareType = resultJson.getInt("courseWareType");
                    detailMode.courseWareTemplate = resultJson.getInt("courseWareTemplate");
                    detailMode.courseWareName = resultJson.getString("courseWareName");
                    detailMode.userAccount = resultJson.getString("userAccount");
                    detailMode.resourceUrl = resultJson.getString("resourceUrl");

                    // The file name comes from the last URL segment, so resources with the same
                    // name share one cache file.
                    String filePath = buildLocalPath(detailMode.resourceUrl);
                    pdfFile = new File(filePath);
                    // An existing file is reused without checking its contents, so each file name
                    // is downloaded at most once while the cache keeps it.
                    if (pdfFile.isFile()) {
                        handler.sendEmptyMessage(0);
                    }else {
                        downloadPdf(detailMode.resourceUrl, filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (activity != null) {
                        ((CurseDetailsActivity) activity).showContentMissing();
                        ((CurseDetailsActivity) activity).hideLoading(parentLayout);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                if (activity != null) {
                    ((CurseDetailsActivity)activity).showOtherError();
                    ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                }
            }
        }));

    }

    /**
     * The seekbar container stays invisible until loadComplete has set the seekbar's maximum to
     * the page count.
     */
    public void initViews(View rootView){
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent_rl);
        pdfView = (PDFView) rootView.findViewById(R.id.pdfView);
        seekbarContainer = (LinearLayout) rootView.findViewById(R.id.container_seekbar);
        pageSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_page);
        pageText = (TextView) rootView.findViewById(R.id.tv_page);
        pageCountText = rootView.findViewById(R.id.tv_page_counts);
        seekbarContainer.setVisibility(View.INVISIBLE);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                LogUtil.log(TAG, "onProgressChanged -> progress: " + progress);
                // Seekbar progress is a 1-based page number, so it is shown as is.
                pageText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.log(TAG, "onStartTrackingTouch -> progress: " + seekBar.getProgress());
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.log(TAG, "onStopTrackingTouch -> progress: " + seekBar.getProgress());
                seeking = false;
                // Converts the 1-based seekbar value to PDFView's 0-based index, so progress 3
                // jumps to index 2; seeking is cleared first so flings work again.
                pdfView.jumpTo(seekBar.getProgress() - 1);
            }
        });
    }


    /**
     * Saves the file at filePath with xUtils. Success stores the returned file and posts to the
     * handler, and an error shows the activity's error state and hides loading. The other
     * callbacks only log.
     */
    private void downloadPdf(String url, String filePath){
        // 1、创建RequestParams，传入URL参数
        final RequestParams params = new RequestParams(url);
        // 2、设置请求超时时间
        params.setConnectTimeout(30 * 1000);
        params.setCacheMaxAge(30 * 1000);
        params.setSaveFilePath(filePath);

        Callback.ProgressCallback<File> callback = new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                LogUtil.log(TAG, "downloadPdf: onSuccess -> file: " + result.getName());
                // The File the download reports replaces the one built from the local path.
                pdfFile = result;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                LogUtil.log(TAG, "downloadPdf: onError -> ");
                if (activity != null) {
                    ((CurseDetailsActivity)activity).showOtherError();
                    ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                LogUtil.log(TAG, "downloadPdf: onCancelled -> ");
            }

            @Override
            public void onFinished() {

                LogUtil.log(TAG, "downloadPdf: onFinished -> ");
            }

            @Override
            public void onWaiting() {

                LogUtil.log(TAG, "downloadPdf: onWaiting -> ");
            }

            @Override
            public void onStarted() {

                LogUtil.log(TAG, "downloadPdf: onStarted -> ");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.log(TAG, "downloadPdf: onLoading -> total: " + total);
                LogUtil.log(TAG, "downloadPdf: onLoading -> current: " + current);
            }
        };
        HttpUtils.download(params, callback);
    }

    /**
     * Keeps the text after the last '/', so a URL ending in /files/lesson1.pdf gives lesson1.pdf
     * in the external cache dir; a URL without '/' is used whole. Needs an attached activity.
     */
    private String buildLocalPath(String url){
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return activity.getExternalCacheDir() + File.separator + fileName;
    }

    /**
     * defaultPage is a 0-based index; the callbacks below keep the database row and the page
     * widgets in step with the viewer.
     */
    private void loadPdf(File pdfFile, int defaultPage){

        pdfView.fromFile(pdfFile)
                .defaultPage(defaultPage)
                .enableAnnotationRendering(true)
                .spacing(10)
                .pageFitPolicy(com.github.barteksc.pdfviewer.util.FitPolicy.BOTH)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        LogUtil.log(TAG, "onPageChange -> page = " + page);
                        pageText.setText(String.valueOf(page + 1));
                        try {
                            listMode = db.selector( KeJianListMode.class)
                                    .where("kejian_id", "=", coursewareId)
                                    .findFirst();
                            // The percent is cut off at the decimal point. Index 2 of 8 pages
                            // gives (3 / 8) * 100 = 37.5, which becomes "37.5" and then 37; the
                            // last page gives "100.0" and then 100.
                            Double percentDouble = new Double(((float)(page + 1) / pageCount) * 100);
                            listMode.progress_persent = Integer.parseInt((percentDouble.toString().substring(0, percentDouble.toString().indexOf("."))));
                            listMode.study_time = TimeUtils.getServerDateTime();
                            listMode.progress = page + 1;
                            db.update(listMode);
                            // Setting the seekbar also triggers its onProgressChanged, which
                            // rewrites the same page text.
                            pageSeekBar.setProgress(listMode.progress);
                        } catch (DbException e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Logs the document metadata and page count, then reveals the page
                        // controls.
                        PdfDocument.Meta meta = pdfView.getDocumentMeta();
                        LogUtil.log(TAG, "title = " + meta.getTitle());
                        LogUtil.log(TAG, "author = " + meta.getAuthor());
                        LogUtil.log(TAG, "subject = " + meta.getSubject());
                        LogUtil.log(TAG, "keywords = " + meta.getKeywords());
                        LogUtil.log(TAG, "creator = " + meta.getCreator());
                        LogUtil.log(TAG, "producer = " + meta.getProducer());
                        LogUtil.log(TAG, "creationDate = " + meta.getCreationDate());
                        LogUtil.log(TAG, "modDate = " + meta.getModDate());
                        LogUtil.log(TAG, "nbPages = " + nbPages);

                        seekbarContainer.setVisibility(View.VISIBLE);
                        // The maximum equals the page count, matching the 1-based page numbers
                        // stored as progress.
                        pageSeekBar.setMax(nbPages);
                        pageCountText.setText("/" + nbPages + "页");

                        try {
                            listMode = db.selector( KeJianListMode.class)
                                    .where("kejian_id", "=", coursewareId)
                                    .findFirst();
                            listMode.page_count = nbPages;
                            listMode.type = "4";
                            // On first open the row is initialised at page 1 with the course and
                            // courseware names and one page's share as the percent; 4 pages gives
                            // 25.
                            if(listMode.progress == 0){
                                listMode.progress = 1;
                                listMode.study_time = TimeUtils.getServerDateTime();
                                listMode.title = detailMode.courseWareName;
                                listMode.curseName = curseName;
                                listMode.curseId = courseId;
                                Double percentDouble = new Double(((float)1 / nbPages) * 100);
                                listMode.progress_persent = Integer.parseInt((percentDouble.toString().substring(0, percentDouble.toString().indexOf("."))));
                            }
                            // saveOrUpdate is used here, while onPageChanged only calls update on
                            // the row.
                            db.saveOrUpdate(listMode);
                        } catch (DbException e) {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                    }
                })
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        LogUtil.log(TAG, "Cannot load page " + page);
                    }
                })
                .load();
    }

    /**
     * Logs each bookmark with its page index and recurses into children, adding one '-' to the
     * prefix per level. The page count is logged after every list, nested ones included.
     */
    public void printBookmarks(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            LogUtil.log(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarks(b.getChildren(), sep + "-");
            }
        }
        LogUtil.log(TAG, "pagesCount: " + pdfView.getPageCount());
    }
}
