/*
 * Shows one courseware's text description in a ViewPager and plays its audio through a bound
 * MediaPlayerService. onCreateView reads the arguments, loads the stored study record and requests
 * the content; parseCourseContent then parses it on a worker thread and hands results to
 * messageHandler, which builds the page on the main thread or hides the audio controls. The audio
 * address is resolved by loadVideoUrl and given to the service binder, whose callbacks onPrepared
 * and onError come back here. Playback position is written into the study record when the fragment
 * pauses. Horizontal flings while audio is stopped move to the previous or next chapter, gated by
 * the static first/last page flags.
 */
package bravario.com.bravario.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.bumptech.glide.Glide;

import app.util.AudioPlayer;
import app.util.BrightnessUtil;
import app.util.DensityUtils;
import app.util.EmptyCommonCallback;
import app.util.HttpUtils;
import app.util.PrefUtil;
import app.util.ThemeUtil;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import com.mivetia.R;

import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.KeJianDetailMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.view.popup.ProgressPopup;
import bravario.com.bravario.view.popup.SettingPopup;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Implements the gesture listener so the activity's forwarded touches reach onFling, and the
 * player callback so the service reports prepare and error events to this fragment.
 */
public class CurseTextFragment extends Fragment implements GestureDetector.OnGestureListener, AudioPlayer.PlayerCallback {

	private TextView timeProgressText;
	private SeekBar seekBar;
	private RelativeLayout playGroupLayout, rootLayout;
	private RelativeLayout playPopupLayout;
	private ImageView playButton;
	private ImageView closePopupButton;
	private Activity hostActivity;
	private CurseDetailsActivity curseActivity;
	private ViewPager viewPager;
	public SettingPopup themeDialog;
	public ProgressPopup brightnessDialog;
	private List<View> pageViews = new ArrayList<>();
	private TextView pageTextView;
	private int pageWidth;
	private int pageLineCount = 0;
	private int linesPerPage;
	private TextView pageNumText;
	private View pageView;
	SharedPreferences prefs;
	public TextView toastText;
	public DbManager dbManager;
	Paint textPaint = new Paint();
	String plainText = "";
	CurseDetailsActivity.TouchListener touchListener;
	private MediaPlayerService.MediaPlayerBinder playerBinder;
	private DisplayMetrics displayMetrics;
	/**
	 * Static, so every instance of this fragment shares these flags; onCreateView resets them, and
	 * goToPage and setupPager set them.
	 */
	private static boolean atFirstPage;
	private static boolean atLastPage;
	/**
	 * Database row for this courseware keyed by kejian_id; null while no row has been found.
	 */
	private KeJianListMode studyRecord = null;
	private SeekBar progressSeekBar;
	private boolean touchHandled = false;
	private boolean firstData = false;
	private boolean lastData = false;


	private String coursewareId, curseName;
	private List<String> pageTexts;
	/**
	 * One-based index into pageTexts of the text shown in the first page view; refreshPageTexts
	 * fills the following views from the next indexes.
	 */
	private int currentPage = 1;
	private boolean seekTracking = false;
	private String originalUrl;
	private KeJianDetailMode courseDetail;
	private boolean pendingPageReset = false;
	/**
	 * Makes onError re-resolve the audio address once; a second error shows the missing-content
	 * view instead.
	 */
	private boolean errorRetried = false;
	/**
	 * Background colours indexed by the theme number stored in preferences or chosen in the
	 * settings popup.
	 */
	private int[] themeColors;
	private int courseId;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getActivity().getSharedPreferences("curse_shared", Context.MODE_PRIVATE);

		curseActivity = (CurseDetailsActivity) getActivity();
		GestureDetector detector = new GestureDetector(getActivity(), this);
		// The activity forwards raw touch events through this listener, so the gesture detector,
		// and through it onFling, sees touches on the whole screen.
		touchListener = new CurseDetailsActivity.TouchListener() {
			@Override
			public boolean handleTouch(MotionEvent ev) {
				return detector.onTouchEvent(ev);

			}
		};
		curseActivity.addTouchListener(touchListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.mivetia.R.layout.audio_curse_text_view,
				container, false);
		// Reset here because the static flags may still hold values from another instance of this
		// fragment.
		atFirstPage = false;
		atLastPage = false;
		Bundle args = getArguments();
		if (args != null) {
			coursewareId = args.getString("id");
			curseName = args.getString("curseName");
			courseId = args.getInt("courseId");
			firstData = args.getBoolean("isFirstData");
			lastData = args.getBoolean("isLastData");
		}

		// Must run before the database lookup below, because it assigns dbManager; it also binds
		// the player service and creates the popups that setupThemeListener uses.
		initViews(view);

		try {
			studyRecord = dbManager.selector(KeJianListMode.class).where("kejian_id", "=", coursewareId).findFirst();
		} catch (DbException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		WindowManager wm = (WindowManager) getActivity().getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		displayMetrics = metric;

		// The loading view stays until onPrepared, an error path or message 3 hides it.
		if (curseActivity != null)
			curseActivity.showLoading(rootLayout);
		loadCourseContent();
		setupThemeListener();
		return view;
	}

	@Override
	public void onDestroy() {
		// Stops playback before unbinding; onDetach clears hostActivity later, so it is still set
		// here.
		if (playerBinder != null)
			playerBinder.stop();
		hostActivity.unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		hostActivity = null;
		curseActivity = null;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		seekBar.setEnabled(false);
		playButton.setEnabled(false);
		// The first error retries address resolution with the last address passed to loadVideoUrl;
		// later errors hide loading and report missing content.
		if (!errorRetried) {
			errorRetried = true;
			loadVideoUrl(originalUrl);
		} else if (curseActivity != null) {
			curseActivity.hideLoading(rootLayout);
			curseActivity.showContentMissing();
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		// Flings only act once the binder has arrived and audio is not playing, so swiping during
		// playback never changes chapter.
		if (playerBinder != null && !playerBinder.isPlaying()) {
			try {
				// A left fling needs more than 200 px of horizontal travel, more than 200 px/s
				// horizontal speed and under 50 px vertical drift; for example, going from x 600
				// to x 350 is 250 px and counts.
				if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 200
						&& Math.abs(e1.getY() - e2.getY()) < 50) {// 向左滑动 下一节

					goToNextCourse();
				} else if (e2.getX() - e1.getX() > 200
						&& Math.abs(velocityX) > 200
						&& Math.abs(e1.getY() - e2.getY()) < 50) {// 向右滑动 上一节

					goToPreviousCourse();
				}
			} catch (Exception e) {
			}
		}
		// Always returns false, so the touch is not reported as consumed.
		return false;
	}

	@Override
	public void onPause() {
		// Saves before pausing, so the seek bar still holds the current playback position.
		saveProgress();
		if (playerBinder != null)
			playerBinder.pause();
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Resumes at the stored position; when that position equals the stored maximum, the player
		// is muted before it seeks.
		if (studyRecord != null) {
			if (studyRecord.progress != 0) {
				if (studyRecord.progress == studyRecord.page_count) {
					playerBinder.setMuted(true);
				}
				playerBinder.seekTo(studyRecord.progress);
			}
		}
		seekBar.setEnabled(true);
		playButton.setEnabled(true);
		if (curseActivity != null)
			curseActivity.hideLoading(rootLayout);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stores theme and brightness per user id, then sets the window back to the brightness
		// that BrightnessUtil reports.
		PrefUtil.putInt(curseActivity, MyApplication.getUserInfo().userid + "SettingPopup_Theme", themeDialog.getSelectedTheme());
		PrefUtil.putInt(curseActivity, MyApplication.getUserInfo().userid + "SettingPopup_Brightness", themeDialog.getBrightness());
		setScreenBrightness((float) BrightnessUtil.getBrightness(curseActivity));
	}

	/**
	 * The whole stripped text becomes one page, so pageTexts has exactly one entry for this
	 * fragment.
	 */
	private void initPageList() {
		pageTexts = new ArrayList<>();
		pageTexts.add(plainText);
	}

	/**
	 * Stores the seek bar position as progress and its maximum as page_count.
	 */
	private void saveProgress() {
		try {
			studyRecord.title = courseDetail.courseWareName;
			studyRecord.curseName = curseName;
			studyRecord.curseId = courseId;
			studyRecord.type = "5";
			studyRecord.progress = seekBar.getProgress();
			studyRecord.page_count = seekBar.getMax();
			// Integer division first, then the digits before the point are kept: 4500 * 100 / 9000
			// = 50, which becomes "50.0" and then 50. A zero maximum or a null record throws here
			// and is only printed.
			Double persent = new Double(studyRecord.progress * 100 / seekBar.getMax());
			studyRecord.progress_persent = Integer.parseInt(persent.toString().substring(0, persent.toString().indexOf(".")));

			if (curseActivity != null)
				curseActivity.markCompleted(studyRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * playerBinder stays null until the service connects, so callers check it before use.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 这个就是Service传过来的Binder，参见Service的代码就知道了
			playerBinder = (MediaPlayerService.MediaPlayerBinder) service;
			Log.d("PPP", "Service与Activity已连接");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};


	/**
	 * Brightness changes apply to the window at once; theme colour changes are ignored while the
	 * activity uses the dark theme.
	 */
	private void setupThemeListener() {
		themeDialog.setBrightnessListener(new SettingPopup.OnBrightnessListener() {

			@Override
			public void onBrightnessChanged(int brightness) {
				setScreenBrightness(brightness);
			}

			@Override
			public void onThemeChanged(int whichTheme) {
				if (curseActivity.theme != com.mivetia.R.style.AppTheme_Dark) {
					viewPager.setBackgroundColor(themeColors[whichTheme]);
					pageNumText.setBackgroundColor(themeColors[whichTheme]);
				}
			}
		});
	}

	private void refreshPageTexts() {
		ImageView iv1 = null;
		// The ext2 image goes into one of two image views: template 1 uses iv1 and any other
		// template uses iv2.
		if (!TextUtils.isEmpty(courseDetail.ext2)) {
			if (courseDetail.courseWareTemplate == 1) {
				iv1 = (ImageView) pageViews.get(0).findViewById(R.id.item_viewpager1_iv1);
			} else {
				iv1 = (ImageView) pageViews.get(0).findViewById(R.id.item_viewpager1_iv2);
			}
			iv1.setVisibility(View.VISIBLE);
			Glide.with(curseActivity).load(courseDetail.ext2).into(iv1);

		}
		// With one page and currentPage 1, view 0 shows pageTexts[0]; the next two checks are
		// false because 1 < 1 fails.
		if (currentPage > 0 && currentPage <= pageTexts.size()) {
			((TextView) pageViews.get(0).findViewById(R.id.webview)).setText(pageTexts.get(currentPage - 1));
			Log.i("CYX", "1+" + pageTexts.get(currentPage - 1));

		}
		if (currentPage < pageTexts.size()) {
			((TextView) pageViews.get(1).findViewById(R.id.webview)).setText(pageTexts.get(currentPage));
			Log.i("CYX", "2+" + pageTexts.get(currentPage));

		}

		// Also requires a third page view to exist, since pageViews can hold fewer than three.
		if (currentPage + 1 < pageTexts.size() && pageViews.size() > 2) {
			((TextView) pageViews.get(2).findViewById(R.id.webview)).setText(pageTexts.get(currentPage + 1));
			Log.i("CYX", "3+" + pageTexts.get(currentPage + 1));
		}
	}

	/**
	 * With isRebuild false (the first build), it refreshes the existing adapter, keeps all pages
	 * off-screen and seeds the progress popup from the stored percentage. Both paths re-read the
	 * record, stamp its study time and save it.
	 */
	@TargetApi(23)
	public void setupPager(boolean isRebuild) {

		final int sum = pageTexts.size();

		if (!isRebuild) {
			if (viewPager.getAdapter() != null) {
				viewPager.getAdapter().notifyDataSetChanged();
			}
			viewPager.setOffscreenPageLimit(sum);
		}

		try {

			studyRecord = dbManager.selector(KeJianListMode.class).where("kejian_id", "=", coursewareId).findFirst();
		} catch (DbException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		studyRecord.study_time = TimeUtils.getServerDateTime();
		try {
			dbManager.saveOrUpdate(studyRecord);
			// A single page is both first and last, which lets flings in either direction change
			// chapter.
			if (sum == 1) {
				atFirstPage = true;
				atLastPage = true;
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		if (!isRebuild) {

			// The popup bar uses a 0–100 scale, matching progress_persent.
			progressSeekBar.setMax(100);
			progressSeekBar.setProgress(studyRecord.progress_persent);
		}

		// Serves the pageViews list directly, so each page object is its own view, and
		// isViewFromObject compares them by identity.
		viewPager.setAdapter(new PagerAdapter() {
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
			public Object instantiateItem(ViewGroup container, int position) {
				if (position >= pageViews.size())
					return null;
				// Text size is read from the user's preference and defaults to 16 sp.
				int textSize = PrefUtil.getInt(curseActivity, MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 16);
				container.addView(pageViews.get(position), position);
				if (position < pageViews.size()) {
					pageTextView = (TextView) pageViews.get(position).findViewById(R.id.webview);
					pageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					refreshPageTexts();
					// Consumes touches on the text and closes the activity's popups.
					pageTextView.setOnTouchListener((v, event) -> {
						touchHandled = false;
						if (curseActivity != null)
							curseActivity.dismissPopups();
						return true;
					});
					if (ThemeUtil.getTheme(getActivity()) == R.style.AppTheme_Dark) {
						pageTextView.setTextColor(getResources().getColor(R.color.dark_list_item_text));
					}
				}
				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once scrolling stops with a reset pending, the texts are refreshed and the pager
				// jumps to the middle view without animation.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (pendingPageReset) {
						refreshPageTexts();
						viewPager.setCurrentItem(1, false);
						pendingPageReset = false;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				if (pendingPageReset) {
					return;
				}
			}
		});
	}


	/**
	 * Requests the content by courseware id; on success it starts parsing and shows the guide
	 * image once, using the isFirstRead flag.
	 */
	public void loadCourseContent() {
		String url = "http://mobile.lawstudy.example/sss/service/getcoursecontent?coursewareId=" + coursewareId;
		HttpUtils.get(url, new EmptyCommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				parseCourseContent(result);
				// Parsing has already started by this point, so it runs even if the fragment is
				// detached; only the guide step is skipped.
				if (getActivity() == null) return;
				SharedPreferences sp = getActivity().getSharedPreferences("curse_shared", Context.MODE_PRIVATE);
				if (sp.getBoolean("isFirstRead", true)) {
					if (curseActivity != null)
						curseActivity.sendWhat(R.drawable.guide_page);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isFirstRead", false);
					// commit writes synchronously, so the guide is shown once even if the process
					// ends soon after.
					editor.commit();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (curseActivity != null) {
					curseActivity.showOtherError();
					curseActivity.hideLoading(rootLayout);
				}
			}
		});
	}

	/**
	 * Runs on its own thread and reaches the UI only through messageHandler: 1 builds the pages, 3
	 * hides the audio controls and -1 reports failure.
	 */
	private void parseCourseContent(final String json) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Drops anything before the first '{'; a body without '{' makes substring
					// throw, and that posts -1.
					String content = json.substring(json.indexOf("{"), json.length());
					JSONObject jsonObject = new JSONObject(content);
					courseDetail = new KeJianDetailMode();
					courseDetail.courseId = jsonObject.getInt("courseId");
					courseDetail.coursewareId = jsonObject.getInt("coursewareId");
					courseDetail.courseWareType = jsonObject.getInt("courseWareType");
					courseDetail.couresWareDiscription = jsonObject.getString("couresWareDiscription");
					courseDetail.courseWareTemplate = jsonObject.getInt("courseWareTemplate");
					courseDetail.courseWareName = jsonObject.getString("courseWareName");
					courseDetail.userAccount = jsonObject.getString("userAccount");
					if (!jsonObject.isNull("ext2")) {
						courseDetail.ext2 = jsonObject.getString("ext2");
					}
					// A missing resourceUrl key throws and posts -1, while an empty value posts 3
					// and leaves the audio controls hidden.
					if (!TextUtils.isEmpty(jsonObject.getString("resourceUrl"))) {
						courseDetail.resourceUrl = URLDecoder.decode(jsonObject.getString("resourceUrl"), "utf-8");
						loadVideoUrl(courseDetail.resourceUrl);
					} else {
						messageHandler.obtainMessage(3).sendToTarget();
					}
					// Removes tags and newlines, so "<p>Hi</p>\n" becomes "Hi".
					plainText = courseDetail.couresWareDiscription.replaceAll("<[^>]*>|\\n", "");
					// Sent on both the audio and no-audio paths, so the page is built either way.
					messageHandler.obtainMessage(1).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("AAA", e.getMessage());
					messageHandler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}

	private void setControlsVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		playPopupLayout.setVisibility(visibility);
		playGroupLayout.setVisibility(visibility);
		seekBar.setVisibility(visibility);
	}

	public void initViews(View view) {
		/**
		 * 绑定音视频功能区域视图——开始
		 */
		bindPlayerViews(view);
		/**
		 * 绑定音视频功能区域视图——结束
		 */
		rootLayout = (RelativeLayout) view.findViewById(R.id.parent_rl);
		pageNumText = (TextView) view.findViewById(R.id.pager_num);
		toastText = (TextView) view.findViewById(R.id.num_toast);
		// The database comes from the application's DAO configuration and is shared with the
		// study-record queries.
		dbManager = org.xutils.x.getDb(((MyApplication) (getActivity().getApplicationContext())).getDaoConfig());
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		themeDialog = new SettingPopup(curseActivity);

		// The popup's own bar becomes progressSeekBar, the page-progress bar filled in setupPager.
		brightnessDialog = new ProgressPopup(curseActivity, firstData, lastData, 1);

		progressSeekBar = brightnessDialog.progressBar;
		brightnessDialog.setSeekListener(new ProgressPopup.OnSeekListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekTracking = false;
				int progress = seekBar.getProgress();
				try {
					if (pageTexts == null) {
						return;
					}
					// Maps the percentage to a page index and truncates it: 50% of 1 page is 0.5,
					// giving "0.5" and then 0, which goToPage treats as page 1; 100% gives 1.
					Double persent = new Double(progress / 100f * pageTexts.size());
					int index = Integer.parseInt(persent.toString().substring(0, persent.toString().indexOf(".")));
					goToPage(index);
					studyRecord.study_time = TimeUtils.getServerDateTime();
					// Only moves stored progress forward, never back.
					if (index > studyRecord.progress) {
						studyRecord.progress = index;
						dbManager.saveOrUpdate(studyRecord);
					}

				} catch (DbException e) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		themeColors = new int[] { 0xffffffff, 0xffe9fbff, 0xffffffed, 0xfffcefff, 0xffeefaee, 0xfff0eceb };
		if (curseActivity.theme != R.style.AppTheme_Dark) {
			int theme = PrefUtil.getInt(curseActivity, MyApplication.getUserInfo().userid + "SettingPopup_Theme", 0);
			// The theme index defaults to 0, which selects the first colour.
			viewPager.setBackgroundColor(themeColors[theme]);
			pageNumText.setBackgroundColor(themeColors[theme]);

		}
		// Brightness is on a 0–255 scale and defaults to the value from BrightnessUtil;
		// setScreenBrightness converts it.
		setScreenBrightness(PrefUtil.getInt(curseActivity, MyApplication.getUserInfo().userid + "SettingPopup_Brightness", BrightnessUtil.getBrightness(curseActivity)));
	}

	/**
	 * 绑定音视频功能区域视图
	 */
	private void bindPlayerViews(View view) {
		//播放组
		playGroupLayout = (RelativeLayout) view.findViewById(R.id.audiopicfragment_play_group_rel);
		//播放组件弹出框
		playPopupLayout = (RelativeLayout) view.findViewById(R.id.audiopicfragment_paly_jx_tk);
		//播放组件关闭按钮
		closePopupButton = (ImageView) view.findViewById(R.id.audiopicfragment_paly_tk_gb);
		// Both buttons go to onPlayControlClick, which tells them apart by view id.
		closePopupButton.setOnClickListener(this::onPlayControlClick);
		//进度文本
		timeProgressText = (TextView) view.findViewById(R.id.audiopicfragment_time_progress);
		//拖动条
		seekBar = (SeekBar) view.findViewById(R.id.audiopicfragment_seekbar);
		//播放、暂停按钮
		playButton = (ImageView) view.findViewById(R.id.audiopicfragment_paly_iv);
		playButton.setImageResource(R.mipmap.au_paly);
		// The tag holds the drawable id; onPlayControlClick reads it to choose between resume and
		// pause.
		playButton.setTag(R.mipmap.au_paly);
		playButton.setOnClickListener(this::onPlayControlClick);
		//播放处理服务
		Intent serviceIntent = new Intent(hostActivity, MediaPlayerService.class);
		// The binder arrives later, in serviceConnection; onDestroy unbinds it.
		getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Acts only when the activity is not loading, its current fragment is this type and the last
	 * page is showing.
	 */
	public void goToNextCourse() {
		if (hostActivity == null) {

		} else if (!((CurseDetailsActivity) hostActivity).isLoading
				&& ((CurseDetailsActivity) hostActivity).currentFragment instanceof CurseTextFragment) {

			if (atLastPage) {

				curseActivity.showNextChapter(null, null);
			}

		}
	}
	

	/**
	 * Keeps the given address so onError can retry it, then asks the resolver service for a real
	 * address. An empty realUrl falls back to the original address.
	 */
	public void loadVideoUrl(String originalVideoUrl){
		originalUrl = originalVideoUrl;
		// The single-argument URLEncoder.encode uses the platform's default charset.
		String videoUrl = "http://www.lawcloud.example/dsyun/gss/service/goodsService!doGetNewVideoPaht.do?urls=" + URLEncoder.encode(originalVideoUrl);

		VolleyService.addToQueue(hostActivity,
				new CharsetStringRequeset(
						videoUrl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject object = new JSONObject(response);
									if (TextUtils.isEmpty(object.getString("realUrl"))) {
										courseDetail.resourceUrl = originalUrl;
									} else {
										courseDetail.resourceUrl = URLDecoder.decode(object.getString("realUrl"));
									}
									// Connects the seek bar, time text and play button to the
									// player and registers this fragment for onPrepared and
									// onError.
									playerBinder.setupPlayer(seekBar, timeProgressText, playButton, courseDetail.resourceUrl, CurseTextFragment.this);
									setControlsVisible(true);
								} catch (Exception e) {
									curseActivity.hideLoading(rootLayout);
									curseActivity.showContentMissing();
								}
							}
						},
						error -> {
							if (curseActivity != null) {
								curseActivity.hideLoading(rootLayout);
								curseActivity.showContentMissing();
							}
						}
				)
		);

	}

	/**
	 * 处理音视频播放界面按钮点击事件
	 *
	 * @param view 点击的视图
	 */
	public void onPlayControlClick(View view) {
		try {
			if (view.getId() == R.id.audiopicfragment_paly_iv) {//播放、暂停按钮
				// Ignores clicks before the content has been parsed or before the button has a
				// tag.
				if (courseDetail == null || view.getTag() == null)
					return;
				//禁用
				playButton.setEnabled(false);
				//获取标签
				int tag = (Integer)view.getTag();
				if(tag == R.mipmap.au_paly)
					playerBinder.resume();
				else if(tag == R.mipmap.au_zt)
					playerBinder.pause();
				if(playPopupLayout.getVisibility() == View.VISIBLE)
					playPopupLayout.setVisibility(View.GONE);
			}
			else if(view.getId() == R.id.audiopicfragment_paly_tk_gb) {//播放组件弹出框关闭按钮
				playPopupLayout.setVisibility(View.GONE);
			}
		}catch (Exception e){
			Log.e("AAA",e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Takes a one-based page number (0 counts as 1) and writes "n/total" to both counters. It sets
	 * the first/last flags at the two ends, then picks currentPage and the pager item so the
	 * requested text lands in a visible view.
	 */
	private void goToPage(int pageIndex) {
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		pageNumText.setText(pageIndex + "/" + pageTexts.size());
		toastText.setText(pageIndex + "/" + pageTexts.size());
		// Pages in the middle leave both flags as they were.
		if (pageIndex == 1) {
			atFirstPage = true;
			atLastPage = false;
		} else if (pageIndex == pageTexts.size()) {
			atFirstPage = false;
			atLastPage = true;
		}
		// With one page the pager always shows item 0 and atLastPage is forced true; index 1 has
		// already set atFirstPage.
		if (pageTexts.size() == 1) {
			currentPage = 1;
			refreshPageTexts();
			atLastPage = true;
			viewPager.setCurrentItem(0, false);
		} else if (pageTexts.size() == 2) {
			if (pageIndex <= 1) {
				currentPage = 1;
				refreshPageTexts();
				viewPager.setCurrentItem(0, false);

			} else if (pageIndex < pageTexts.size() - 1) {
				currentPage = pageIndex - 1;
				refreshPageTexts();
				viewPager.setCurrentItem(1, false);

			} else if (pageIndex == pageTexts.size() - 1) {

				currentPage = pageIndex - 1;
				refreshPageTexts();
				viewPager.setCurrentItem(1, false);

			} else if (pageIndex > pageTexts.size() - 1) {

				currentPage = pageIndex - 1;
				refreshPageTexts();
				viewPager.setCurrentItem(1, false);

			}

		} else {
			if (pageIndex <= 1) {
				currentPage = 1;
				refreshPageTexts();
				viewPager.setCurrentItem(0, false);

			} else if (pageIndex < pageTexts.size() - 2) {
				currentPage = pageIndex - 1;
				refreshPageTexts();
				viewPager.setCurrentItem(1, false);

			} else if (pageIndex == pageTexts.size() - 2) {

				currentPage = pageIndex - 1;
				refreshPageTexts();
				viewPager.setCurrentItem(1, false);

			} else if (pageIndex == pageTexts.size() - 1) {

				currentPage = pageIndex - 1;
				refreshPageTexts();
				viewPager.setCurrentItem(1, false);

			} else if (pageIndex > pageTexts.size() - 1) {

				// Example with 5 pages and page 5: currentPage becomes 3 and item 2 shows
				// pageTexts[4].
				currentPage = pageIndex - 2;
				refreshPageTexts();
				viewPager.setCurrentItem(2, false);

			}
		}
	}

	/**
	 * Turns digits and spaces into full-width forms, then shifts every other character below 0x7F
	 * except newline by 0xFEE0, so 'A' (0x41) becomes 0xFF21.
	 */
	public String toFullWidth(String str) {
		str = str.replaceAll(" ", "　");
		str = str.replaceAll("1", "１");
		str = str.replaceAll("2", "２");
		str = str.replaceAll("3", "３");
		str = str.replaceAll("4", "４");
		str = str.replaceAll("5", "５");
		str = str.replaceAll("6", "６");
		str = str.replaceAll("7", "７");
		str = str.replaceAll("8", "８");
		str = str.replaceAll("9", "９");
		str = str.replaceAll("0", "０");

		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 0x0a) {
			} else if (c[i] == 0x20) {
				// 空格
				c[i] = (char) 0x3000;
			} else if (c[i] < 0x7F) {
				c[i] = (char) (c[i] + 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * Measures with a spare page view to get the page width and line counts from the pager's size,
	 * then builds one text page and one page view and sets up the pager.
	 */
	public void loadPages(boolean isRebuild) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		pageView = View.inflate(activity, R.layout.item_viewpager, null);
		pageTextView = (TextView) pageView.findViewById(R.id.webview);

		int textSize = PrefUtil.getInt(curseActivity, MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 16);
		pageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		pageWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
		float textSize2 = pageTextView.getTextSize();
		textPaint.setTextSize(textSize2);
		// Lines fit = (pager height − 40 dp) / (text px + bottom padding); for example, 1600 px
		// high, 40 dp = 120 px, 48 px text and no padding gives 1480 / 48 = 30.
		linesPerPage = (viewPager.getHeight() - DensityUtils.dp2px(getActivity(), 40)) / ((int) textPaint.getTextSize() + pageTextView.getPaddingBottom());
		pageLineCount = (viewPager.getHeight() - DensityUtils.dp2px(getActivity(), 110)) / ((int) textPaint.getTextSize() + pageTextView.getPaddingBottom());
		Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		textPaint.setTypeface(font);
		initPageList();
		pageViews.clear();
		int temp = 0;

		// The loop runs once, so pageViews holds exactly one view.
		while (temp < 1) {
			View view = View.inflate(getActivity(), R.layout.item_viewpager1, null);
			pageViews.add(view);
			temp++;
		}
		setupPager(isRebuild);

	}

	public void setScreenBrightness(float brightness) {
		WindowManager.LayoutParams lp = curseActivity.getWindow().getAttributes();
		// Converts 0–255 to the window's 0–1 range; for example, 128 becomes about 0.502.
		float floatTemp = (float) brightness / 255.0f;
		lp.screenBrightness = floatTemp;
		curseActivity.getWindow().setAttributes(lp);
	}

	/**
	 * Mirror of goToNextCourse: it needs the first page and moves to the previous chapter.
	 */
	public void goToPreviousCourse() {
		if (hostActivity == null) {

		} else if (!((CurseDetailsActivity) hostActivity).isLoading
				&& ((CurseDetailsActivity) hostActivity).currentFragment instanceof CurseTextFragment) {

			if (atFirstPage) {
				curseActivity.showPrevChapter(null,null);
			}
		}
	}

	/**
	 * The other gesture callbacks do nothing and return false, so only flings take effect.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}



	/**
	 * Runs parse results on the looper's thread: -1 shows missing content, 1 builds the pages for
	 * the first time and 3 hides the audio controls and the loading view.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what) {
				case -1://课件内容解析失败
					if (curseActivity != null)
						curseActivity.showContentMissing();
					break;
				case 1://课件内容解析完成，生成页面
					loadPages(false);
					break;
				case 3://没有音频地址，隐藏播放组件
					setControlsVisible(false);
					if (curseActivity != null)
						curseActivity.hideLoading(rootLayout);
					break;
			}
		}

	};

}
