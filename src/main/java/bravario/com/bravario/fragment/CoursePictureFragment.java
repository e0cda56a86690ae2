/*
 * Shows a courseware's pictures in a swipeable, zoomable pager, with each picture's HTML
 * description and a page counter made of an "n/" label and a total. It also keeps the learner's
 * page and percentage in a stored KeJianListMode record. The pictures come either from a one-item
 * JSON argument or from a Volley request. That request's parsed result is passed through
 * dataHandler, which sets the adapter and then restores or starts the saved progress. The adapter
 * reads pageViews by the same index as picData, so a view must be inflated for each picture before
 * the adapter is set.
 */
package bravario.com.bravario.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import com.mivetia.R;

import app.util.ThemeUtil;
import app.util.PrefUtil;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.TimeUtils;
import app.util.VolleyService;

import bravario.com.bravario.activity.CurseDetailsActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.KeJianDetailMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.view.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CoursePictureFragment extends Fragment implements GestureDetector.OnGestureListener {
	private HackyViewPager picPager;
	private TextView textView, tv2, tv3;
	private String id;
	private String json;
	private Activity activity;
	private KeJianDetailMode detailMode;
	private List<Map<String, Object>> picData;
	public DbManager db;
	private KeJianListMode record = null;
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Created without a looper, so it runs on the thread that builds the fragment. The network
	 * callback sends an empty message here once detailMode and pageViews are filled.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The response can arrive after the fragment has left its activity; the casts below
			// need a host.
			if (getActivity() == null) {
				return;
			}
			((CurseDetailsActivity) getActivity()).addStudyRecord();

			picData = detailMode.getCourseWarePicData();
			int picNum = picData.size();
			picPager.setAdapter(new PictureAdapter());
			picPager.setOnPageChangeListener(new PageChangeListener());
			try {
				// Looks up the progress row for this courseware by its kejian_id column.
				record = db.selector(KeJianListMode.class).where("kejian_id", "=", id).findFirst();
				record.page_count = picNum;
				record.type = "2";
				// A progress of 0 means the courseware was never opened, so this branch starts it
				// at page 1 and fills in the titles and course link.
				if(record.progress == 0) {
					record.progress = 1;
					record.study_time = TimeUtils.getServerDateTime();
					record.title = detailMode.courseWareName;
					record.curseName = courseName;
					record.curseId = courseId;
					// Truncates rather than rounds the percentage by cutting the decimal string at
					// the point. For example, 1 of 3 pages gives "33.33…", which is stored as 33.
					Double d = new Double(((float)1 / (float)picNum)*100);
					record.progress_persent = Integer.parseInt(d.toString().substring(0, d.toString().indexOf(".")));
					picPager.setCurrentItem(0);
					textView.setText(Html.fromHtml("" + picData.get(0).get("coursewareDiscripition")));
					tv2.setText("1/");
				} else {
					double percent = (double)record.progress_persent;
					Double x = new Double(percent / 100);
					// When the stored page is out of range, this turns the stored percentage back
					// into a 1-based page, rounding to the nearest page. Rounding makes up for the
					// truncation when the percentage was stored, for example 3 of 8 gives 37
					// stored, and 8 × 0.37 + 0.5 = 3.46 gives page 3.
					if (record.progress < 1 || record.progress > picNum) {
						record.progress = Math.max(1, (int) ((picNum * x) + 0.5));
					}
					picPager.setCurrentItem(record.progress - 1);
					textView.setText(Html.fromHtml("" + picData.get(record.progress - 1).get("coursewareDiscripition")));
					tv2.setText(record.progress + "/");
				}
				tv3.setText("" + picData.size());
				db.update(record);
			} catch (DbException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			// record is a field, so it can be non-null here even when the query threw, holding the
			// row from an earlier load or page change.
			if (record != null && record.progress != 0) {
				picPager.setCurrentItem(record.progress - 1);
			}
			if (activity != null) {
				((CurseDetailsActivity) activity).hideLoading(parentLayout);
			}
		};
	};
	/**
	 * toggleContent hides contentLayout when this is true and shows it when false, then flips it.
	 * It starts true, so the first toggle hides the layout.
	 */
	private boolean controlsHidden = true;
	private LinearLayout contentLayout;
	private int courseId;

	private String courseName;

	/**
	 * Keeps the host so the async callbacks can check it for null. onDetach clears it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Flings anywhere in the host reach onFling through this detector, because the host passes
		// its touch events to every registered listener. The host must be a CurseDetailsActivity
		// or the cast throws.
		final GestureDetector gestureDetector = new GestureDetector(this.getActivity(), this);
		// Register as a gesture listener
		CurseDetailsActivity.TouchListener touchListener = new CurseDetailsActivity.TouchListener() {
			public boolean handleTouch(MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		};
		((CurseDetailsActivity) this.getActivity()).addTouchListener(touchListener);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.curse_pic_view, container, false);
		bindViews(view);
		// The database handle must exist before any callback, since dataHandler and the page
		// listener both query it.
		db = x.getDb(((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
		Bundle arg = getArguments();
		if (arg != null) {
			id = arg.getString("id");
			json = arg.getString("json");
			courseName = arg.getString("curseName");
			courseId = arg.getInt("courseId");
		}
		if (activity != null) {
			((CurseDetailsActivity) activity).showLoading(parentLayout);
		}
		((CurseDetailsActivity) getActivity()).setBarColor(R.color.text_black);
		// A JSON argument gives a single page built here with no network call. No page-change
		// listener or progress update is set up in this path.
		if (!TextUtils.isEmpty(json)) {
			com.google.gson.Gson parser = new com.google.gson.Gson();
			KeJianDetailMode mode = parser.fromJson(json, KeJianDetailMode.class);
			if (activity != null) {
				((CurseDetailsActivity) activity).hideLoading(parentLayout);
			}
			picData = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("coursewareDiscripition", mode.couresWareDiscription);
			map.put("resourceUrl", mode.resourceUrl);
			picData.add(map);
			// One inflated view per picture, at the same index, because instantiateItem reads
			// pageViews by position.
			pageViews.add(getActivity().getLayoutInflater().inflate(R.layout.picture_item, null));
			picPager.setAdapter(new PictureAdapter());

			textView.setText(Html.fromHtml("" + mode.couresWareDiscription));
			tv2.setText("1/");
			tv3.setText("1");
		} else {
			loadCourseData();
		}
		return view;
	};

	@Override
	public void onDestroy() {
		if (activity == null) {
			return;
		}
		// Restores the bar colour that matches the current theme, undoing the black set in
		// onCreateView.
		if (ThemeUtil.getTheme(this.getActivity()) == R.style.AppTheme_Dark) {
			((CurseDetailsActivity) this.getActivity()).setBarColor(R.color.dark_background);
		} else {
			((CurseDetailsActivity) this.getActivity()).setBarColor(R.color.gree);
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	/**
	 * A left fling needs more than 200 px of horizontal travel, more than 200 px/s of speed and
	 * less than 50 px of vertical drift. For example, from x=600 to x=300 with y changing by 20
	 * counts as a left swipe.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Check bounds
		try {
			if ((e1.getX() - e2.getX()) > 200 && Math.abs(velocityX) > 200 && Math.abs(e1.getY() - e2.getY()) < 50) {
				// Swipe left
				goToNextLesson();
				// Returns false in every case so the event is not consumed and the pager still
				// sees it.
				return false;
			} else if ((e2.getX() - e1.getX()) > 200 && Math.abs(velocityX) > 200 && Math.abs(e1.getY() - e2.getY()) < 50) {
				// Swipe right
				goToPreviousLesson();
				return false;
			}
		} catch (Exception e) {
			// nothing
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * i arrives 0-based and becomes 1-based for the counter and the stored progress.
		 */
		public void onPageSelected(int i) {
			((CurseDetailsActivity) getActivity()).dismissPopups();
			int num = picData.size();
			i += 1;
			// The new page's overlay follows controlsHidden, so it is shown while the content
			// layout is still showing.
			int showContent = controlsHidden ? View.VISIBLE : View.GONE;
			pageViews.get(i - 1).findViewById(R.id.view).setVisibility(showContent);
			textView.setText(Html.fromHtml("" + picData.get(i - 1).get("coursewareDiscripition")));
			tv2.setText(i + "/");
			try {
				record = db.selector(KeJianListMode.class).where("kejian_id", "=", id).findFirst();
				// Same truncated percentage as on first load. For example, page 4 of 8 stores 50
				// and page 3 of 8 stores 37.
				Double d = new Double(((float)i / (float)num)*100);
				record.progress_persent = Integer.parseInt(d.toString().substring(0, d.toString().indexOf(".")));
				record.study_time = TimeUtils.getServerDateTime();
				record.progress = i;
				db.update(record);
			} catch (DbException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Serves the prebuilt views in pageViews instead of inflating new ones. destroyItem only
	 * detaches a view from the container, so it can be added again later.
	 */
	private class PictureAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public int getCount() {
			return picData.size();
		}

		@SuppressLint("InflateParams")
		public Object instantiateItem(ViewGroup container, final int position) {
			final View view = pageViews.get(position);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.picture_iv_item);
			photoView.setMaxScale(5.5f);
			final View overlay = view.findViewById(R.id.view);
			// Tapping the overlay toggles the content and hides the overlay. Tapping the photo or
			// the space around it toggles the content and shows the overlay again.
			overlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					toggleContent();
					overlay.setVisibility(View.GONE);
				}
			});
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					toggleContent();
					overlay.setVisibility(View.VISIBLE);
				}
			});
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					toggleContent();
					overlay.setVisibility(View.VISIBLE);
				}
			});
			com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
			// Caps the decoded size at 4096 on each side and prefers 16-bit RGB_565, which uses
			// half the memory of ARGB_8888 for large slides.
			options.override(4096).format(DecodeFormat.PREFER_RGB_565);

			Glide.with(getActivity()).applyDefaultRequestOptions(options).load(picData.get(position).get("resourceUrl").toString()).into(photoView);
			container.addView(view);
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			// Identity check works because instantiateItem returns the page view itself as its
			// key.
			return view == object;
		}
	}

	public void loadCourseData() {
		String url = "https://mobile.courseserver.example/sss/service/getcoursecontent?coursewareId=" + id;
		CharsetStringRequeset request = new CharsetStringRequeset(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Skips any text before the first "{". If the response has no brace, substring
					// throws and the catch below reports missing content.
					String jsonString = response.substring(response.indexOf("{"), response.length());
					JSONObject coursewareDetail = new JSONObject(jsonString);

					detailMode = new KeJianDetailMode();
					detailMode.courseId = coursewareDetail.getInt("courseId");
					detailMode.coursewareId = coursewareDetail.getInt("coursewareId");
					detailMode.courseWareType = coursewareDetail.getInt("courseWareType");
					detailMode.couresWareDiscription = coursewareDetail.getString("couresWareDiscription");
					detailMode.courseWareTemplate = coursewareDetail.getInt("courseWareTemplate");
					detailMode.courseWareName = coursewareDetail.getString("courseWareName");
					detailMode.userAccount = coursewareDetail.getString("userAccount");
					JSONArray jsonArray = coursewareDetail.getJSONArray("courseWarePicData");
					List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject RedApple = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("coursewareDiscripition", RedApple.get("coursewareDiscripition"));
						map.put("resourceUrl", RedApple.get("resourceUrl"));
						temp.add(map);
						// Each picture gets a map in temp and a view in pageViews at the same
						// index, which keeps both in step for the adapter.
						pageViews.add(getActivity().getLayoutInflater().inflate(R.layout.picture_item, null));
					}
					detailMode.setCourseWarePicData(temp);
					// The pager is set up in dataHandler, not here.
					dataHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					if (activity != null) {
						((CurseDetailsActivity) activity).showContentMissing();
						((CurseDetailsActivity) activity).hideLoading(parentLayout);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures show a separate error from parse failures and also
				// clear the loading view.
				if (activity != null) {
					((CurseDetailsActivity) activity).showOtherError();
					((CurseDetailsActivity) activity).hideLoading(parentLayout);
				}
			}
		});
		VolleyService.addToQueue(getActivity(), request);
	}

	public void toggleContent() {
		((CurseDetailsActivity) getActivity()).dismissPopups();
		if (controlsHidden) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
		}
		controlsHidden = !controlsHidden;
	}

	private RelativeLayout parentLayout;

	public void bindViews(View view) {
		parentLayout = (RelativeLayout) view.findViewById(R.id.parent_rl);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		picPager = (HackyViewPager) view.findViewById(R.id.photo_vp);
		// The text size comes from a preference keyed by the user's id plus
		// "SettingPopup_TextSize", defaulting to 20.
		int progressValue = PrefUtil.getInt(getActivity(), MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 20);
		textView = (TextView) view.findViewById(R.id.picture_iv_index);
		textView.setTextSize(progressValue);
		// Lets a description longer than the text view scroll inside it.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv2 = (TextView) view.findViewById(R.id.pager_num1);
		tv3 = (TextView) view.findViewById(R.id.pager_num2);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Last page is found by comparing the counter labels. For example, tv2 "8/" equals tv3 "8"
	 * plus "/". A switch also needs the host not to be loading and this fragment type to be
	 * current.
	 */
	public void goToNextLesson() {
		// If last page
		if (activity != null && !((CurseDetailsActivity) activity).isLoading && ((CurseDetailsActivity) activity).currentFragment instanceof CoursePictureFragment && tv2.getText().toString().equals(tv3.getText().toString() + "/")) {
			((CurseDetailsActivity) CoursePictureFragment.this.getActivity()).showNextChapter(null, null);
		}
	}

	public void goToPreviousLesson() {
		// If first page
		if (activity != null && !((CurseDetailsActivity) activity).isLoading && ((CurseDetailsActivity) activity).currentFragment instanceof CoursePictureFragment && tv2.getText().toString().equals("1/")) {
			((CurseDetailsActivity) CoursePictureFragment.this.getActivity()).showPrevChapter(null, null);
		}
	}
}
