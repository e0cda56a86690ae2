/*
 * Fragment with two ViewPager pages of courses, kept in step with a two-button RadioGroup and a
 * sliding indicator view: page 0 goes with State 1 and the this-year button, page 1 with State 0.
 * initData sends up to five GET requests, one per level of the user's domain code, and merges
 * every returned course into mList, newest createdTime first. Responses and errors both advance
 * times, and when it reaches five, handler hands mList to the adapter for the current State. A
 * batch counter lets callbacks from a load that has been replaced drop out.
 */
package com.mivetia.module.study;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.mode.StudyMode;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import app.util.TimeUtils;
import com.mivetia.tools.VolleyErrorUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程Activity
 * 
 *
 */
public class StudyActivity extends Fragment {
	private View view;
	private ViewPager mViewPager;
	private List<View> mViewList = new ArrayList<View>();
	private RadioGroup mRadioGroup;
	private RadioButton mThisYearRb, mOtherYearRb;
	private View removeView;
	/**
	 * Sent as dateType. Value 1 goes with page 0 and mAdapter1, value 0 with page 1 and mAdapter2.
	 */
	private int State = 1;
	private List<StudyMode> mList;
	private StudyAdapter mAdapter1, mAdapter2;
	private ListView mListView;
	private RequestQueue mQueue;
	private String domainCode = "";
	private String buwei = "";
	/**
	 * Set when the this-year button is checked. From then on, radio changes no longer call
	 * initData.
	 */
	private boolean data2 = false;
	/**
	 * Levels finished in the current batch, counting skipped levels, responses and errors alike.
	 * Reaching 5 ends the load.
	 */
	private int times = 0;
	/**
	 * Incremented by each initData. Callbacks compare their captured batchId with it and return
	 * early if a newer load has started, so their counts never mix into the reset times.
	 */
	private int requestBatch = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_study, null);
		initView();
		// The queue must exist before initData, which adds its requests to it.
		mQueue = HttpTools.getQueen(getActivity());
		initData();
		return view;
	}

	private void initView() {
		mRadioGroup = (RadioGroup) view.findViewById(R.id.study_shouye_rg);
		removeView = view.findViewById(R.id.remove_View);
		mViewList.add(View.inflate(getActivity(), R.layout.item_viewpager_list, null));
		mViewList.add(View.inflate(getActivity(), R.layout.item_viewpager_list, null));
		mThisYearRb = (RadioButton) view.findViewById(R.id.study_thisyear);
		mOtherYearRb = (RadioButton) view.findViewById(R.id.study_otheryear);

		mAdapter1 = new StudyAdapter(getActivity());
		mAdapter2 = new StudyAdapter(getActivity());

		mViewPager = (ViewPager) view.findViewById(R.id.study_viewpager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViewList.get(position), 0);
				ListView mListView = (ListView) mViewList.get(position).findViewById(R.id.exam_ListView);
				// Each page's list gets its own adapter, so data loaded for one State does not
				// replace the other page's rows.
				if (position == 0) {
					mListView.setAdapter(mAdapter1);
				} else {
					mListView.setAdapter(mAdapter2);
				}
				return mViewList.get(position);
			}

			@Override
			public int getCount() {
				return 2;
			}

		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					// Slides the indicator from one of its own widths to the right back to its
					// start. setFillAfter keeps it at the end position once the 500 ms animation
					// finishes.
					TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
							0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					removeView.startAnimation(animation);
					// Checking the button also fires the RadioGroup listener below, which can
					// start a reload.
					mThisYearRb.setChecked(true);
					State = 1;
				} else {
					TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
							0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					removeView.startAnimation(animation);
					mOtherYearRb.setChecked(true);

					State = 0;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.study_thisyear) {
					State = 1;
					data2 = true;
					mViewPager.setCurrentItem(0);
				} else if (group.getCheckedRadioButtonId() == R.id.study_otheryear) {
					State = 0;
					mViewPager.setCurrentItem(1);
				}
				// While data2 is false, switching tabs reloads with the new State.
				if (!data2) {
					initData();
				}
			}
		});
	}

	private void initData() {
		times = 0;
		final int batchId = ++requestBatch;
		buwei = "";
		// A new list for each load, so a later batch never adds to the list object an earlier
		// batch handed to an adapter.
		mList = new ArrayList<StudyMode>();
		domainCode = AppStore.userInfo.get("domainCode");
		// Query the user's domain and up to four parent levels; each level strips
		// three digits from the code and pads with "000". Levels that are already
		// "000" are counted as done without sending a request.
		for (int i = 0; i < 5; i++) {
			if (i != 0) {
				// A level ending in "000" would repeat the previous query, so it is only counted.
				// For "110105002003000", level 0 queries it unchanged and level 1 is skipped.
				// Levels 2 to 4 then query "110105002000000", "110105000000000" and
				// "110000000000000". The code needs at least 12 characters to reach level 4.
				if (domainCode.substring(domainCode.length() - 3, domainCode.length()).equals("000")) {
					domainCode = domainCode.substring(0, domainCode.length() - 3);
					buwei = buwei + "000";
					times = times + 1;
					continue;
				} else {
					domainCode = domainCode.substring(0, domainCode.length() - 3);
					buwei = buwei + "000";
				}
			}
			// Adding buwei back pads the stripped prefix to its original length.
			String url = "http://mobile.lawstudy.example/sss/service/getcourse?dateType=" + State + "&targetDomainCode=" + domainCode + buwei
					+ "&rank=" + AppStore.userInfo.get("rankId");
			Log.i("CYX", url);
			((BaseActivity) getActivity()).showDialog("数据加载中");
			CharsetStringRequeset mRequeset = new CharsetStringRequeset(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					if (batchId != requestBatch) {
						return;
					}
					// Successful and failed responses both count toward the five.
					times = times + 1;
					Log.i("CYX", result);
					String str[] = result.split("\n");
					if (str.length > 1) {
						// The second line carries the array. Its first character and last two
						// characters are cut off before the objects are split.
						String json = str[1].substring(1, str[1].length() - 2);
						Log.i("CYX", "json:" + json);
						// Objects are split at each "},{" boundary. "{a},{b}" becomes "{a},,,{b}"
						// and then "{a}" and "{b}", and Gson parses each piece on its own.
						String[] jsonArrayStr = json.replace("},{", "},,,{").split(",,,");
						for (int i = 0; i < jsonArrayStr.length; i++) {
							Log.i("CYX", jsonArrayStr[i]);
							Gson mGson = new Gson();
							StudyMode mode = mGson.fromJson(jsonArrayStr[i], StudyMode.class);
							if (mList.size() == 0) {
								Log.i("CYX", "添加第一条数据");
								mList.add(0, mode);
							} else {
								// A course older than the head goes in before the first entry it
								// is newer than, or at the end if there is none. A course at least
								// as new as the head goes to the front. With times 30, 20, 10, a
								// new 15 gives 30, 20, 15, 10, and a new 5 is appended.
								if (TimeUtils.parseDateTimeToMillis(mode.createdTime, false) < TimeUtils
										.parseDateTimeToMillis(mList.get(0).createdTime, false)) {
									int size = mList.size();
									for (int j = 0; j < size; j++) {
										Log.i("CYX",
												TimeUtils.parseDateTimeToMillis(mode.createdTime, false) + "");
										if (TimeUtils.parseDateTimeToMillis(mode.createdTime,
												false) > TimeUtils.parseDateTimeToMillis(mList.get(j).createdTime, false)) {
											mList.add(j, mode);
											break;
										} else {
											if (j + 1 == size) {
												mList.add(j + 1, mode);
											}
										}
									}
								} else {
									Log.i("CYX", TimeUtils.parseDateTimeToMillis(mode.createdTime, false) + "");
									Log.i("CYX111111",
											TimeUtils.parseDateTimeToMillis(mList.get(0).createdTime, false) + "");
									mList.add(0, mode);
								}
							}
						}
					}
					// Only the fifth completion shows the empty toast, updates the adapter and
					// closes the dialog.
					if (times == 5) {
						if(mList.size() == 0&& getActivity()!=null){
							Toast t = Toast.makeText(getActivity(), "没有内容了", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
						handler.sendEmptyMessage(0);
						if (getActivity() != null) {
							((BaseActivity) getActivity()).dismissDialog();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (batchId != requestBatch) {
						return;
					}
					times = times + 1;
					VolleyErrorUtils.showToast(MyApplication.getContext(), error);
					// An error that completes the batch still posts to handler, so courses from
					// the levels that succeeded are shown.
					if (times == 5) {
						handler.sendEmptyMessage(0);
					}
					if (getActivity() != null) {
						((BaseActivity) getActivity()).dismissDialog();
					}
				}
			});
			mQueue.add(mRequeset);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("CYX", mList.size() + "");
			// Uses State as it is when the message is handled, so a tab switch before the batch
			// ends sends the list to the other page's adapter.
			if (State == 1) {
				mAdapter1.setData(mList);
			} else {
				mAdapter2.setData(mList);
			}
		}
	};
}
