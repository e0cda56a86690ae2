/*
 * Shows a home screen with the user's points, links to the profile-edit and points-rule screens
 * through PadShouyeActivity, and a list of exam notices. onCreateView inflates the layout, then
 * initView wires the widgets, and initData turns the user's domainCode into a comma-separated list
 * of itself and its parent codes. initData then requests the notice list with Volley, reshapes the
 * returned text into separate JSON objects, and keeps the notices whose date window contains the
 * server time, newest start first. The response callback fills mList and then messages the
 * Handler, which rebuilds the adapter and item-click routing from it. A loading dialog from the
 * host BaseActivity is shown before the request and closed on every callback exit.
 */
package com.mivetia.module.user;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import bravario.com.bravario.mode.examNotifyListMode;
import com.mivetia.module.exam.ExamNoticeDetailActivity;
import com.mivetia.module.exam.ExamShouYeAdapter;
import com.mivetia.overall.AppStore;
import com.mivetia.point.PointRuleActivity;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import app.util.TimeUtils;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PadShouYeFragement extends Fragment {

	private ExamShouYeAdapter mAdapter;
	private XListView mXListView;
	private TextView mXiuGaiXinXiTv,mJiFenTv,mJiFenRuleTv;
	private RequestQueue mQueue;
	/**
	 * Replaced wholesale by each parsed response and read by every adapter built here and by the
	 * item-click listener.
	 */
	private List<examNotifyListMode> mList = new ArrayList<examNotifyListMode>();
	/**
	 * Count passed to every ExamShouYeAdapter; starts at 1 and grows by one on each load-more.
	 */
	private int ListSize = 1;
	/**
	 * initData consumes domainCode three characters at a time, so after the request is built it no
	 * longer holds the user's full code.
	 */
	private String domainCode = "";
	/**
	 * Run of zeros that pads each shortened code back to its original length.
	 */
	private String buwei = "";
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_exam_shouye, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		mXListView = (XListView) view.findViewById(R.id.exam_my_xListview);
		mJiFenTv = (TextView) view.findViewById(R.id.exam_point_tv);
		mJiFenRuleTv = (TextView) view.findViewById(R.id.exam_point_rule);
		String str = "我的积分：" + AppStore.userInfo.get("tpoint") + "分";
		SpannableStringBuilder style=new SpannableStringBuilder(str); 
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// The span starts just after the full-width colon and ends at the last 分 (分 also appears
		// at index 3), so only the number is red; for tpoint 120 the text is 我的积分：120分 and indices
		// 5 to 8 cover "120".
		style.setSpan(redSpan, str.indexOf("：") + 1, str.lastIndexOf("分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mJiFenTv.setText(style);
		mXiuGaiXinXiTv = (TextView) view.findViewById(R.id.pad_shouye_xiugaixinxi);
		mXiuGaiXinXiTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PadShouyeActivity.getInstance().translationFragment(new XiuGaiXinXiActivity(), PadShouyeActivity.XIUGAI_XINXI);
				PadShouyeActivity.getInstance().changeSelectItem(1);
			}
		});
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Load-more fetches nothing: it bumps ListSize, rebuilds the adapter over the same
				// mList, ends the footer's loading state and scrolls to the last notice.
				mAdapter = new ExamShouYeAdapter(getActivity(), mList,
						++ListSize);
				mXListView.setAdapter(mAdapter);
				mXListView.stopLoadMore();
				mXListView.setSelection(mList.size() - 1);
			}
		});
		mXListView.setPullRefreshEnable(false);
		mJiFenRuleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PadShouyeActivity.getInstance().translationFragment(new PointRuleActivity(), PadShouyeActivity.PAINT_RULE);
			}
		});
	}

	private void initData() {
		domainCode = AppStore.userInfo.get("domainCode");
		if (null != domainCode) {
			buwei = "";
			Log.i("CYXXXXXX", domainCode);
			String Code = "";
			// Strip trailing "000" groups and collect each parent region code, padded back to full length
			for (int i = 0; i < 5; i++) {
				// Each of the five passes removes three characters, so domainCode needs at least
				// 15; for 110105001002000 the result is
				// 110105001002000,110105001000000,110105000000000,110000000000000.
				if (domainCode.substring(domainCode.length() - 3,
						domainCode.length()).equals("000")) {
					domainCode = domainCode.substring(0, domainCode.length() - 3);
					buwei = buwei + "000";
					Log.i("CYX", buwei);
					Log.i("CYX", domainCode);
					continue;
				} else {
					if (!Code.equals("")) {
						Code = Code + "," + domainCode + buwei;
						domainCode = domainCode.substring(0, domainCode.length() - 3);
						buwei = buwei + "000";
					} else {
						Code = domainCode + buwei;
						domainCode = domainCode.substring(0, domainCode.length() - 3);
						buwei = buwei + "000";
					}
					Log.i("CYX", buwei);
				}
			}
			mQueue = HttpTools.getQueen(getActivity());
			((BaseActivity)getActivity()).showDialog("数据加载中");
			Log.i("CYX", Code);
			CharsetStringRequeset mRequeset = new CharsetStringRequeset(
					"http://api.example/useris/service/getnoticelist?domainCode="
							+ Code, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("CYX", response);
							// A trimmed response of exactly four characters skips parsing but
							// still reaches the handler, which redraws the current mList.
							if (response.trim().length() != 4) {
								String tem = response.replace("[],", "");
								// Once empty "[]," groups are removed, six characters or fewer
								// means no notices: the dialog closes and the handler is not
								// messaged.
								if (tem.length() <= 6) {
									if (getActivity() != null) {
										((BaseActivity) getActivity()).dismissDialog();
									}
									return;
								}
								String c = tem.substring(2, tem.length() - 4);
								Log.i("CYX", "json:" + c);
								// Nested escaped quotes are parked as & while every other
								// backslash is stripped, then restored as escaped quotes; the next
								// two replacements remove the quotes wrapping each object string.
								c = c.replace("\\\\\\\"", "&");
								c = c.replace("\\", "");
								c = c.replace("&", "\\\"");
								c = c.replace("}\"", "}");
								c = c.replace("\"{", "{");
								if (c.lastIndexOf(",") == c.length() - 1) {
									c = c.substring(0, c.length() - 2);
								}
								// Merges the inner arrays, then splits between adjacent objects on
								// a ,,, marker so each piece keeps its braces and Gson can parse
								// it alone.
								String p = c.replace("],[", ",");
								String[] json = p.replace("},{", "},,,{")
										.split(",,,");
								long nowTime = TimeUtils.getServerTimeMillis();
								mList = new ArrayList<examNotifyListMode>();
								for (int i = 0; i < json.length; i++) {
									Log.i("CYX", json[i]);
									Gson gson = new Gson();
									try {
										// A piece that Gson or the date parsing rejects throws and
										// is skipped, leaving the others in place.
										examNotifyListMode mode = gson
												.fromJson(json[i],
														examNotifyListMode.class);
										// Keeps a notice while server time lies between its start
										// and one day (86400000 ms) past its end.
										if (nowTime >= TimeUtils
												.parseDateToMillis(mode.startTime)
												&& nowTime <= TimeUtils
														.parseDateToMillis(mode.endTime) + 86400000) {
											// Inserts in descending start order: with starts
											// [10,5], a 7 fails the head test, passes 7>5 at j=1
											// and gives [10,7,5]; a 3 beats nothing and is
											// appended when j+1 reaches size.
											if (mList.size() == 0) {
												mList.add(0, mode);
											} else {
												if (TimeUtils
														.parseDateToMillis(mode.startTime) >= TimeUtils
														.parseDateToMillis(mList
																.get(0).startTime)) {
													mList.add(0, mode);
												} else {
													int size = mList.size();
													for (int j = 0; j < size; j++) {
														if (TimeUtils
																.parseDateToMillis(mode.startTime) > TimeUtils
																.parseDateToMillis(mList
																		.get(j).startTime)) {
															mList.add(j, mode);
															break;
														} else {
															if (j + 1 == size) {
																mList.add(j + 1, mode);
															}
														}
													}
												}
											}
										}
										Log.i("CYX",
												"mode:" + mode.noticeTitle);
									} catch (Exception e) {
									}
								}
							}
							Log.i("CYX", domainCode.length() + "");
							// Message 1 makes the handler rebind the list; the getActivity checks
							// cover callbacks that arrive after the fragment has detached.
							handler.sendEmptyMessage(1);
							if (getActivity() != null) {
								((BaseActivity) getActivity()).dismissDialog();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyErrorUtils.showToast(MyApplication.getContext(), error);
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
			// The listener skips position 0 and maps position n to mList entry n-1, storing its
			// noticeId in PadShouyeActivity before opening the detail screen.
			mAdapter = new ExamShouYeAdapter(getActivity(), mList, ListSize);
			mXListView.setAdapter(mAdapter, false);
			mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						final int position, long id) {
					if (position != 0) {

						PadShouyeActivity.getInstance().setNotifyItem(mList.get(position - 1).noticeId);
						PadShouyeActivity.getInstance().translationFragment(new ExamNoticeDetailActivity(), PadShouyeActivity.NOTIFY_DETAIL);
					}
				}
			});
		};
	};

}
