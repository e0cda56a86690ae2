/*
 * Plays one video chapter of a course inside CurseDetailsActivity, which every callback casts the
 * attached activity to. Loading runs in a chain: fetchCourseDetail parses the chapter metadata and
 * posts message 0. The handler then calls fetchRealVideoUrl, which resolves the playable address
 * and posts message 1. The handler then fills the views, creates or loads the local study record
 * and calls startPlayback. Player callbacks keep progressValue and secondaryProgress current, and
 * onBackPressed passes them to saveStudyProgress. Horizontal flings in the lower screen area
 * become next or previous chapter requests, except while the player is in landscape.
 */
package bravario.com.bravario.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import com.mivetia.R;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import app.state.AppState;
import app.util.NetworkUtils;
import app.util.PrefUtil;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.KeJianDetailMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.videoplayer.GSYVideoPlayer;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Of the gesture callbacks, only onFling does any work, and every callback returns false, so no
 * touch is ever consumed here.
 */
public class CurseVideoFragment extends Fragment implements GestureDetector.OnGestureListener  {

    /**
     * Taken from the "id" argument; it goes into the detail request URL and is the key for every
     * study-record lookup on the kejian_id column.
     */
    private String kejianId;
    /**
     * Stays null until the first detail response is parsed; the handler and startPlayback
     * dereference it, so they may only run after message 0.
     */
    private KeJianDetailMode detail;
    /**
     * Set in onAttach and cleared in onDetach; network callbacks check it for null because
     * responses can arrive after the fragment is detached.
     */
    private Activity activity;
    private RelativeLayout parentLayout;
    public DbManager db;
    private TextView titleView;
    private TextView descriptionView;
    private SeekBar progressBar;
    private String curseName;
    private GSYVideoPlayer videoPlayer;
    /**
     * The unresolved resource URL passed to fetchRealVideoUrl; startPlayback falls back to it when
     * the resolved URL turns out empty.
     */
    private String videoUrl;

    /**
     * True between onPause and onResume; rotations during that time are not forwarded to the
     * player.
     */
    private boolean paused;
    private OrientationUtils orientationUtils;
    /**
     * Becomes true only in onPrepared; it gates rotation handling and the player release in
     * onDestroy.
     */
    private boolean playerReady;
    private int courseId;

    // shared by all instances: chapter swipes are ignored while the player is in landscape
    private static boolean isLandscape = false;


    /**
     * Playback progress on a 0–1000 scale: the player's percentage times ten, or 1000 once
     * playback completes. For example, 37% gives 370.
     */
    private int progressValue;
    /**
     * Despite the name, this holds the current play position reported by the progress listener; it
     * is saved as page_count.
     */
    private int secondaryProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Reloaded from the database before each use rather than kept in sync, so it always reflects
     * the last saved row.
     */
    private KeJianListMode studyRecord = null;

    /**
     * Rotation is forwarded only while the player is prepared and not paused, and isLandscape is
     * updated under the same condition, so swipe suppression follows only rotations during
     * playback.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏


        if(playerReady && !paused){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            }else{
                isLandscape = false;
            }
            videoPlayer.onConfigurationChanged(getActivity(), newConfig, orientationUtils, true, true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity feeds raw touches to this detector through the registered listener, and the
        // detector calls back into this fragment's gesture methods. The cast relies on onAttach
        // having already run, which happens before onCreate.
        GestureDetector detector = new GestureDetector( getActivity(), this );
        CurseDetailsActivity.TouchListener listener = new CurseDetailsActivity.TouchListener(){
            @Override
            public boolean handleTouch(MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };

        ((CurseDetailsActivity)activity).addTouchListener(listener);

    }

    /**
     * Start offset read from the "seekIndex" argument; it is applied through setSeekOnStart only
     * when positive.
     */
    public long seekPosition = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.curse_video_view, container, false);

        parentLayout = (RelativeLayout)view.findViewById(R.id.parent_rl);

        // The database handle comes from the application's DAO config; the handler and
        // saveStudyProgress both use it.
        db = x.getDb(((MyApplication)activity.getApplicationContext()).getDaoConfig());
        descriptionView = (TextView)view.findViewById(R.id.textview);
        titleView = (TextView)view.findViewById(R.id.title_tv);
        // The text size preference is keyed by user id plus a fixed suffix, with 16 sp as the
        // default.
        int fontSize = PrefUtil.getInt(activity, MyApplication.getUserInfo().userid+"SettingPopup_TextSize", 16);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        progressBar = (SeekBar)view.findViewById(R.id.curse_item_progress);

        videoPlayer = (GSYVideoPlayer) view.findViewById(R.id.shipin_video);

        videoPlayer.setEnlargeImageRes(R.mipmap.full_screen50);
        videoPlayer.setShrinkImageRes(R.mipmap.full_screen50);
        videoPlayer.getCurrentPlayer().getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getCurrentPlayer().getBackButton().setVisibility(View.GONE);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(getActivity(), videoPlayer);
        orientationUtils.setEnable(false);

        GSYVideoType.setShowType(-4);

        // The options allow touch gestures both inline and in full screen, turn off automatic
        // rotation, lock full screen to landscape, show a Wi‑Fi tip, and cache while playing;
        // build applies them to videoPlayer.
        new GSYVideoOptionBuilder()
                .setIsTouchWiget(true)
                .setIsTouchWigetFull(true)
                .setRotateViewAuto(false)
                .setNeedShowWifiTip(true)
                .setLockLand(true)
                .setAutoFullWithSize(false)
                .setNeedLockFull(true)
                .setCacheWithPlay(true)
                .setShowFullAnimation(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        orientationUtils.setEnable(videoPlayer.isRotateWithSystem());
                        playerReady = true;

                    }
                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);

                    }
                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        // A finished video counts as 1000, so a back press afterwards records full
                        // completion.
                        progressValue = 1000;
                    }
                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        // Checking connectivity first lets a failure be reported as a network
                        // problem rather than as a bad video.
                        if(!(NetworkUtils.isNetworkAvailable(activity))){
                            Toast.makeText(activity, "当前网络连接不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(activity, "当前视频播放失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(String url, Object... objects) {
                        super.onComplete(url, objects);
                        progressValue = 1000;
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        if (orientationUtils != null) {
                            // While the screen is locked, rotation is disabled; unlocking enables
                            // it again.
                            orientationUtils.setEnable(!lock);
                        }
                    }
                })
                .setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) -> {
                    // Scales the percentage to the 0–1000 range, e.g. 45 becomes 450;
                    // currentPosition is kept for page_count.
                    progressValue = progress * 10;
                    secondaryProgress = currentPosition;
                }).build(videoPlayer);

        // The full-screen button goes straight to full screen, bypassing orientationUtils.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                videoPlayer.startWindowFullscreen(getActivity(), true, true);
            }
        });
        Bundle bundle = getArguments();
        if(bundle != null) {
            kejianId = bundle.getString("id");
            curseName = bundle.getString("curseName");
            courseId = bundle.getInt("courseId");
            seekPosition = bundle.getInt("seekIndex");
        }


        // The loading view stays up until the handler's message 1 or an error path hides it.
        if(activity != null)
            ((CurseDetailsActivity)activity).showLoading(parentLayout);



        // Starts the detail → URL resolution → playback chain.
        fetchCourseDetail();

        descriptionView.setOnClickListener(v->{
            ((CurseDetailsActivity)activity).dismissPopups();
        });

        return view;
    }

    /**
     * Both network responses pass through this handler. Message 0 means the detail was parsed, so
     * URL resolution starts. Message 1 means resolution ended, whether or not it succeeded, so the
     * views are filled and playback starts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                if(activity == null) return;
                // The detail's raw resource URL goes to the resolution service.
                fetchRealVideoUrl(detail.resourceUrl);

                return;
            }

            if(msg.what == 1){
                if(activity == null) return;
                ((CurseDetailsActivity)activity).hideLoading(parentLayout);

                try {
                    ((CurseDetailsActivity)activity).addStudyRecord();
                    descriptionView.setText(Html.fromHtml(detail.couresWareDiscription));
                    titleView.setText(detail.courseWareName);

                    studyRecord = db.selector(KeJianListMode.class).where("kejian_id", "=", kejianId).findFirst();
                    // A record with progress 0 is new: it is seeded with progress 10 (1%),
                    // page_count 1, type "3" and the course names and ids. The bar then shows
                    // progress / 10, so 10 appears as 1.
                    if(studyRecord.progress == 0) {
                        studyRecord.page_count = 1;
                        studyRecord.study_time = TimeUtils.getServerDateTime();
                        studyRecord.title = detail.courseWareName;
                        studyRecord.curseName = curseName;
                        studyRecord.curseId = courseId;
                        studyRecord.progress = 10;
                        studyRecord.type = "3";
                        studyRecord.progress_persent = 1;
                        db.saveOrUpdate(studyRecord);
                    }
                    progressBar.setProgress(studyRecord.progress / 10);
                } catch (DbException e) {
                    // On a database failure an error is shown, but the code still falls through to
                    // startPlayback below unless the fragment has been detached.
                    if(activity == null) return;
                    ((CurseDetailsActivity)activity).showOtherError();
                    ((CurseDetailsActivity)activity).hideLoading(parentLayout);

                    if(msg.what == 0) {
                        if(activity == null) return;
                        ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                        descriptionView.setText(Html.fromHtml(detail.couresWareDiscription));
                        try {
                            studyRecord = db.selector(KeJianListMode.class).where("kejian_id", "=", kejianId).findFirst();
                            if(studyRecord.progress == 0) {
                                studyRecord.page_count = 1;
                                studyRecord.study_time = TimeUtils.getServerDateTime();
                                studyRecord.title = detail.courseWareName;
                                studyRecord.curseName = curseName;
                                studyRecord.curseId = courseId;
                                studyRecord.progress = 10;
                                studyRecord.type = "3";
                                studyRecord.progress_persent = 1;
                                db.saveOrUpdate(studyRecord);
                            }
                            progressBar.setProgress(studyRecord.progress / 10);
                        } catch (DbException ex) {
                            if(activity == null) return;
                            ((CurseDetailsActivity)activity).showOtherError();
                            ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                        }
                    } else if(msg.what == -100) {
                        videoPlayer.seekTo(seekPosition);
                    }
                }
                // Sits outside the try, so playback starts even when the study-record step failed.
                startPlayback();
            }

        }
    };

    /**
     * Captured only when the player is actually playing at pause time; otherwise it keeps its
     * previous value, which starts at 0.
     */
    long playPosition = 0;
    @Override
    public void onPause() {
        if(videoPlayer != null && videoPlayer.isInPlayingState()) {
            videoPlayer.onVideoPause();
            playPosition = videoPlayer.getPlayPosition();
        }
        paused = true;

        super.onPause();
    }

    @Override
    public void onResume() {

        if(videoPlayer != null) {
            videoPlayer.onVideoResume();
            // Seeks back to where the last pause stopped playback.
            videoPlayer.seekTo(playPosition);
        }
        paused = false;

        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Released only after onPrepared, i.e. only once a video has been set up and prepared.
        if(playerReady)
            videoPlayer.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        super.onDestroy();

    }

    /**
     * Chooses the URL: the resolved resourceUrl if present, otherwise the raw videoUrl, otherwise
     * a toast and no playback. Requests to the two listed video hosts are sent without extra
     * headers; all others carry a Referer header.
     */
    private void startPlayback() {
        if(TextUtils.isEmpty(detail.getResourceUrl())) {
            if(TextUtils.isEmpty(videoUrl)) {
                Toast.makeText(activity, "播放路径是空", Toast.LENGTH_SHORT).show();
                return;
            }

            detail.resourceUrl = videoUrl;

        }

        //调整RefererUrl
        Map<String, String> headResponse = new Hashtable<>();
        if(detail.getResourceUrl().contains("v.lawstudy.example") || detail.getResourceUrl().contains("v2.lawstudy.example")){
            headResponse = null;
        }else
            headResponse.put("Referer", "http://mobile.lawstudy.example");
        videoPlayer.setMapHeadData(headResponse);

        videoPlayer.setUp(detail.getResourceUrl(), true, detail.getCourseWareName());

        // Resumes from the position passed in the arguments when it is positive.
        if(seekPosition > 0)
            videoPlayer.setSeekOnStart(seekPosition);
        //增加封面
        ImageView imageView = new ImageView(getActivity());
        Glide.with(this)
                .load(detail.coursewareimg)
                .into(imageView);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.requestFocus();

        videoPlayer.setEnlargeImageRes(R.mipmap.full_screen50);
        videoPlayer.setShrinkImageRes(R.mipmap.full_screen50);

    }


    /**
     * Acts only when the activity is not loading, its current fragment is a video fragment, and
     * the player is not in landscape; a left swipe asks for the next chapter.
     */
    public void onSwipeLeft() {
        if(activity == null) return;
        if( (!((CurseDetailsActivity)activity).isLoading) && (((CurseDetailsActivity)activity).currentFragment != null)
                && ((CurseDetailsActivity)activity).currentFragment instanceof CurseVideoFragment){
            if(isLandscape) return;
            ((CurseDetailsActivity)activity).showNextChapter(null, null);
        }
    }

    /**
     * Same conditions as onSwipeLeft; a right swipe asks for the previous chapter.
     */
    public void onSwipeRight() {
        if(activity == null) return;
        if( (!((CurseDetailsActivity)activity).isLoading) && (((CurseDetailsActivity)activity).currentFragment != null)
                && ((CurseDetailsActivity)activity).currentFragment instanceof CurseVideoFragment){
            if(isLandscape) return;
            ((CurseDetailsActivity)activity).showPrevChapter((Button)null, (Button)null);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings within 1000 ms of AppState.lastTimestamp, measured on the server clock, are
        // ignored.
        if(TimeUtils.getServerTimeMillis() - AppState.lastTimestamp <= 1000) return false;

        if(e1 == null || e2 == null) return false;
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();

        // Only flings that start at least 500 dp below the top count, which keeps swipes on the
        // player area from changing chapters.
        if( y1 < DensityUtil.dip2px(500)) return false;

        // Vertical travel over 120 px in either direction is treated as a scroll and ignored.
        if(y1 - y2 > 120 && Math.abs(velocityY) > 0) {
            return false;
        }

        if(y2 - y1 > 120 && Math.abs(velocityY) > 0) {
            return false;
        }

        // A swipe needs over 120 px of horizontal travel and under 50 px of vertical drift. For
        // example, from (600, 1400) to (400, 1420) gives 200 and 20, so it counts as a left swipe
        // and moves to the next chapter.
        if(x1 - x2 > 120 && Math.abs(velocityX) > 0 && Math.abs(e1.getY() - e2.getY()) < 50) {
            onSwipeLeft();
            return false;
        }

        if (x2 - x1 > 120 && Math.abs(velocityX) > 0 && Math.abs(e1.getY() - e2.getY()) < 50) {
            onSwipeRight();
        }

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

    /**
     * If no progress was recorded, it saves 1 with position 100; saveStudyProgress then raises the
     * 1 to the minimum of 10. Always returns true.
     */
    public boolean onBackPressed(){
        if(progressValue != 0) {

            saveStudyProgress(progressValue, secondaryProgress);

        }else{
            saveStudyProgress(1, 100);
        }
        return true;
    }


    public void fetchCourseDetail() {
        // The response text is cut at its first "{", so any leading text is dropped. getInt and
        // getString throw on missing keys, so any absent field, or a response with no "{", ends in
        // showContentMissing.
        String url = "http://apps.lawstudy.example/appbss/service/getcoursewarelist?coursewareId=" + kejianId;
        VolleyService.addToQueue(activity, new CharsetStringRequeset(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String responseText = response.substring(response.indexOf("{"), response.length());
                            JSONObject jsonRes= new JSONObject(responseText);

                            detail = new KeJianDetailMode();
                            detail.courseId = jsonRes.getInt("courseId");
                            detail.coursewareId = jsonRes.getInt("coursewareId");
                            detail.courseWareType = jsonRes.getInt("courseWareType");
                            detail.couresWareDiscription = jsonRes.getString("couresWareDiscription");
                            detail.courseWareTemplate = jsonRes.getInt("courseWareTemplate");
                            detail.courseWareName = jsonRes.getString("courseWareName");
                            detail.userAccount = jsonRes.getString("userAccount");
                            detail.coursewareimg = jsonRes.getString("coursewareimg");
                            if(!TextUtils.isEmpty(jsonRes.getString("resourceUrl"))) {
                                // resourceUrl is URL-decoded as UTF-8 only when non-empty;
                                // otherwise it stays unset.
                                detail.resourceUrl = URLDecoder.decode(jsonRes.getString("resourceUrl"), "utf-8");
                            }

                            handler.sendEmptyMessage(0);
                        }catch (Exception e){
                            if(activity == null) return;
                            ((CurseDetailsActivity)activity).showContentMissing();
                            ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(activity == null) return;
                ((CurseDetailsActivity)activity).showOtherError();
                ((CurseDetailsActivity)activity).hideLoading(parentLayout);
            }

        }));
    }

    public void fetchRealVideoUrl(String videoUrl) {
        // Kept so startPlayback can fall back to it when realUrl decodes to an empty string.
        this.videoUrl = videoUrl;
        String url = "http://www.lawcloud.example/dsyun/gss/service/goodsService!doGetNewVideoPaht.do?urls="+(videoUrl == null ? null : URLEncoder.encode(videoUrl));
        VolleyService.addToQueue(activity, new CharsetStringRequeset(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRes = new JSONObject(response);
                            // The decoded realUrl replaces the raw resource URL that startPlayback
                            // will use.
                            detail.resourceUrl = URLDecoder.decode(jsonRes.getString("realUrl"));

                        }catch (Exception e){

                            Log.e("CurseDetailsActivity", e.getMessage());
                            if(activity == null) return;
                            ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                        }
                        // Message 1 is sent whether parsing succeeded or not, so the chapter still
                        // opens with whatever URL detail holds.
                        handler.sendEmptyMessage(1);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(activity == null) return;
                ((CurseDetailsActivity)activity).hideLoading(parentLayout);
                // A failed resolution request also continues to playback, using the unresolved
                // URL.
                handler.sendEmptyMessage(1);

            }

        }));
    }

    /**
     * Progress is raised to at least 10 and only ever grows. A higher value updates progress,
     * progress_persent = progress / 10 (450 gives 45) and page_count = position; a lower or equal
     * value only refreshes study_time. A database error is shown as a toast.
     */
    public void saveStudyProgress(int progress, int position) {
        if(progress <= 10) progress = 10;

        try {
            studyRecord = db.selector(KeJianListMode.class).where("kejian_id", "=", kejianId).findFirst();
            if(progress > studyRecord.progress){
                studyRecord.progress = progress;
                studyRecord.progress_persent = progress / 10;
                studyRecord.page_count = position;
                studyRecord.study_time = TimeUtils.getServerDateTime();
                db.saveOrUpdate(studyRecord);
            }else{
                studyRecord.study_time = TimeUtils.getServerDateTime();
                db.saveOrUpdate(studyRecord);
            }

        } catch (DbException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
