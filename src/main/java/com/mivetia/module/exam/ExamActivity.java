/*
 * Fragment listing exams on two pages, this year and other years, with a radio group and a
 * ViewPager kept in step and a sliding indicator view. The State field holds 1 for page 0 and 0
 * for page 1. initData posts that value as yearType. It splits the bracketed response into
 * objects, parses each with Gson and inserts it so the list runs newest begin time first. The
 * result goes through the handler, whose message what decides which page's ExamAdapter receives
 * it.
 */
package com.mivetia.module.exam;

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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.mode.ExamMode;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import app.util.TimeUtils;
import com.mivetia.tools.VolleyErrorUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试页面
 */
public class ExamActivity extends Fragment {

	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private View view, removeView;
	private RadioButton mThisYearRb, mOtherYearRb;
	/**
	 * Starts at 1, matching page 0, so the first load asks for this year.
	 */
	private int State = 1;
	private List<View> mViewList = new ArrayList<View>();
	private List<ExamMode> mList;
	private String domainCode = "";
	private ExamAdapter mAdapter1, mAdapter2;

	/**
	 * Once true it stays true, so later radio changes stop calling initData and only onResume
	 * reloads.
	 */
	private boolean data2 = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_exam, null);
		initView();
		return view;
	}

	private void initView() {
		mRadioGroup = (RadioGroup) view.findViewById(R.id.exam_shouye_rg);
		mViewPager = (ViewPager) view.findViewById(R.id.exam_viewpager);
		removeView = view.findViewById(R.id.remove_View);
		mThisYearRb = (RadioButton) view.findViewById(R.id.exam_thisyear);
		mOtherYearRb = (RadioButton) view.findViewById(R.id.exam_otheryear);

		// Both pages inflate the same layout; each gets its own ListView instance.
		mViewList.add(View.inflate(getActivity(),
				R.layout.item_viewpager_list, null));
		mViewList.add(View.inflate(getActivity(),
				R.layout.item_viewpager_list, null));

		mAdapter1 = new ExamAdapter(getActivity());
		mAdapter2 = new ExamAdapter(getActivity());

		// Exactly two pages, each built once and handed its fixed adapter: page 0 gets mAdapter1
		// and page 1 gets mAdapter2.
		mViewPager.setAdapter(new PagerAdapter() {
			// instantiateItem returns the page view itself, so identity is the match test.
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return 2;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViewList.get(position), 0);
				ListView mListView = (ListView) mViewList.get(position)
						.findViewById(R.id.exam_ListView);
				if (position == 0) {
					mListView.setAdapter(mAdapter1);
				} else {
					mListView.setAdapter(mAdapter2);
				}
				return mViewList.get(position);
			}
		});

		// Swiping slides the indicator and checks the matching radio button, which also fires the
		// radio listener.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					// Moves from one indicator width right back to rest; setFillAfter keeps the
					// end position after the 500 ms run.
					TranslateAnimation animation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					removeView.startAnimation(animation);
					mThisYearRb.setChecked(true);
					State = 1;
				} else {
					// Mirror of the page 0 case: slides one indicator width to the right and stays
					// there.
					TranslateAnimation animation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					removeView.startAnimation(animation);
					mOtherYearRb.setChecked(true);
					State = 0;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// setCurrentItem here targets the page already shown when the change came from a swipe,
		// and ViewPager does not report that as a new selection, so the two listeners do not loop.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg0.getCheckedRadioButtonId() == R.id.exam_thisyear) {
					State = 1;
					data2 = true;
					mViewPager.setCurrentItem(0);
				}
				if (arg0.getCheckedRadioButtonId() == R.id.exam_otheryear) {
					State = 0;
					mViewPager.setCurrentItem(1);
				}
				// Until the this-year button has been checked once, every radio change triggers a
				// fresh load for the new State.
				if (!data2) {
					initData();
				}
			}
		});
	}

	/**
	 * Loads on every resume using whatever tab State currently holds.
	 */
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// This local list shadows the mList field; it is the one sent to the handler.
		final List<ExamMode> mList = new ArrayList<ExamMode>();
		// Captured now so the parameters and the target page stay tied to the tab that made the
		// request, even if the user switches before the reply.
		final int yearType = State;
		domainCode = AppStore.userInfo.get("domainCode");
		((BaseActivity) getActivity()).showDialog("数据加载中");
		// A loading dialog is shown before the request and dismissed on both success and error.
		CharsetStringRequeset charsetStringRequeset = new CharsetStringRequeset(
				Request.Method.POST,
				"http://mobile.lawstudy.example/ess/service/myexam/myExamAo!doGetExamList.do",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i("CYX", response);
						response = response.trim();
						// A reply of "[]" or shorter skips parsing and leaves the list empty.
						if (response.length() > 2) {
							// Drops the outer brackets: "[{a},{b}]" becomes "{a},{b}".
							String json = response.substring(1,
									response.length() - 1);
							Log.i("CYX", "json:" + json);
							// Marks each boundary between objects with ",,," and splits there,
							// giving "{a}" and "{b}".
							String[] strlists = json.replace("},{", "},,,{")
									.split(",,,");
							for (int i = 0; i < strlists.length; i++) {
								Log.i("CYX", strlists[i]);
								Gson mGson = new Gson();
								ExamMode mExamMode = mGson.fromJson(
										strlists[i], ExamMode.class);
								// Insertion keeps the list in descending begin time order.
								if (mList.size() == 0) {
									Log.i("CYX", "添加第一条数据");
									mList.add(0, mExamMode);
								} else {
									// An entry older than the current head is placed at the first
									// position whose time it exceeds, or at the end.
									if (TimeUtils.parseDateMinuteToMillis(
											mExamMode.examBeginTime, 1) < TimeUtils
											.parseDateMinuteToMillis(
													mList.get(0).examBeginTime,
													1)) {
										// Size is read once because the list grows inside the
										// loop. For example, with [30, 10], inserting 20: j=0
										// fails, j=1 succeeds, giving [30, 20, 10].
										int Num = mList.size();
										for (int j = 0; j < Num; j++) {
											Log.i("CYX",
													TimeUtils
															.parseDateMinuteToMillis(
																	mExamMode.examBeginTime,
																	1) + "");
											if (TimeUtils.parseDateMinuteToMillis(
													mExamMode.examBeginTime, 1) > TimeUtils
													.parseDateMinuteToMillis(
															mList.get(j).examBeginTime,
															1)) {
												mList.add(j, mExamMode);
												break;
											} else {
												// Reached only on the last index with no smaller
												// time found, so the entry is appended.
												if (j + 1 == Num) {
													mList.add(j + 1, mExamMode);
												}
											}

										}
									} else {
										Log.i("CYX",
												TimeUtils.parseDateMinuteToMillis(
														mExamMode.examBeginTime,
														1)
														+ "");
										Log.i("CYX111111",
												TimeUtils
														.parseDateMinuteToMillis(
																mList.get(0).examBeginTime,
																1)
														+ "");
										// An entry not older than the head becomes the new head.
										mList.add(0, mExamMode);
									}
								}
							}
						}
						// Warns on an empty result, but the empty list is still sent so the page
						// clears.
						if (mList.size() == 0) {
							if (getActivity() != null) {
								Toast mToast = Toast.makeText(getActivity(),
										"没有内容了", Toast.LENGTH_SHORT);
								mToast.setGravity(Gravity.CENTER, 0, 0);
								mToast.show();
							}
						}
						handler.obtainMessage(yearType, mList).sendToTarget();
						// Guards against the fragment having been detached before the reply.
						if (getActivity() != null) {
							((BaseActivity) getActivity()).dismissDialog();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						// Uses the application context so the toast works even when detached.
						VolleyErrorUtils.showToast(MyApplication.getContext(),
								arg0);
						if (getActivity() != null) {
							((BaseActivity) getActivity()).dismissDialog();
						}
					}
				}) {
			// Volley calls this when building the body; it reads domainCode from the field set in
			// initData and the account details from the shared user stores.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> args = new HashMap<String, String>();
				args.put("domainCode", domainCode);
				args.put("rank", AppStore.userInfo.get("rankId"));
				args.put("userAccount", MyApplication.getUserInfo().userid);
				args.put("yearType", yearType + "");
				Log.i("domainCode", domainCode);
				Log.i("rank", AppStore.userInfo.get("rankId"));
				Log.i("userAccount", MyApplication.getUserInfo().userid);
				Log.i("CYX", "走了");
				return args;
			}
		};
		HttpTools.requestByGet(getActivity(), charsetStringRequeset);
	}

	/**
	 * Runs on the thread that created the fragment. what carries yearType: 1 fills the this-year
	 * page and any other value fills the other page.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			mList = (List<ExamMode>) msg.obj;
			if (msg.what == 1) {
				mAdapter1.setData(mList);
			} else {
				mAdapter2.setData(mList);
			}
		}
	};

}
