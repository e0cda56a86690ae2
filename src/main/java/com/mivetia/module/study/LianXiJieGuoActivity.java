/*
 * Shows the results of a practice paper and lets the user page through its questions with the
 * correct and chosen answers. On creation it formats the elapsed time from the "Time" extra and
 * requests the answer key for the paper named by the "id" extra. When the key arrives it is parsed
 * into AppStore.LianXiAnswer, and the handler grades every question against AppStore.answerList
 * and AppStore.ExamInfo. The handler then fills AppStore.DaTiKaJieGuo, shows the counts, renders
 * the current question and posts the score. setWenTi renders question wenTiIndex from the shared
 * AppStore lists and is called again by the arrow buttons and on later resumes.
 */
package com.mivetia.module.study;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.ExamQuestionMode;
import com.mivetia.mode.LianXiDaAnMode;
import com.mivetia.module.exam.ExamMainAdapter;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.MyListView;
import com.mivetia.view.TitleBarUI;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LianXiJieGuoActivity extends BaseActivity{

	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * results screen.
	 */
	private static LianXiJieGuoActivity instance;

	private TextView mTitleTv, mQuestionTv;
	private TextView mQuestionAll, mQuestionNum;
	private ImageView mShangYiTi, mXiaYiTi;
	private MyListView mListView;
	private LinearLayout mDaTiKaLayout;
	private TitleBarUI mTitleBar;
	private TextView mDaAn;
	private TextView mTimeView;
	private TextView mTiMuZongShu;// 题目总数
	private TextView mDaDui; // 答对
	private TextView mDaCou; // 答错

	private ExamQuestionMode mData;
	private ExamMainAdapter mAdapter;

	/**
	 * Running score summed by the grading handler from each correct question's score string;
	 * addPoint sends it truncated to an int.
	 */
	private double defen = 0;
	private int dadui = 0;

	/**
	 * One-based question number; every shared list is read at wenTiIndex - 1, so question 1 is
	 * element 0.
	 */
	public int wenTiIndex = 1;

	/**
	 * The first onResume follows onCreate before the answer key has arrived, and setWenTi needs
	 * AppStore.LianXiAnswer, so rendering is left to the handler. Later resumes, such as returning
	 * from the answer card, re-render and pick up any index set through setWenTiId.
	 */
	private boolean firstOpen = true;

	

	public static LianXiJieGuoActivity getInstance() {
		return instance;
	}
	public void setWenTiId(int id) {
		this.wenTiIndex = id;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianxijieguo);
		instance = this;

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstOpen) {
			firstOpen = false;
		} else {
			setWenTi();
		}
	}

	private void initView() {
		mListView = (MyListView) findViewById(R.id.lianxi_jieguo_listView);
		mDaTiKaLayout = (LinearLayout) findViewById(R.id.lianxi_jieguo_datika_layout);
		mTitleTv = (TextView) findViewById(R.id.lianxi_jieguo_title_tv);
		mQuestionTv = (TextView) findViewById(R.id.lianxi_jieguo_wenti_tv);
		mQuestionAll = (TextView) findViewById(R.id.lianxi_jieguo_zongshu);
		mQuestionNum = (TextView) findViewById(R.id.lianxi_jieguo_num);
		mShangYiTi = (ImageView) findViewById(R.id.lianxi_jieguo_shangyiti);
		mXiaYiTi = (ImageView) findViewById(R.id.lianxi_jieguo_xiayiti);
		mDaAn = (TextView) findViewById(R.id.lianxi_jieguo_daan);
		mTimeView = (TextView) findViewById(R.id.lianxi_jieguo_time_tv);
		mTiMuZongShu = (TextView) findViewById(R.id.lianxi_jieguo_timuzongshu_tv);
		mDaDui = (TextView) findViewById(R.id.lianxi_jieguo_dadui_tv);
		mDaCou = (TextView) findViewById(R.id.lianxi_jieguo_dacuo_tv);
		
		mTitleBar = (TitleBarUI) findViewById(R.id.lianxi_jieguo_titlebar);
		mTitleBar.setZhongjianText("练习结果");
		mTitleBar.setLeftImageResources(R.drawable.left);
		mShangYiTi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// setWenTi hides this button on question 1 and the next button on the last
				// question, so the arrows keep wenTiIndex within 1..size.
				wenTiIndex--;
				setWenTi();
			}
		});
		mXiaYiTi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wenTiIndex++;
				setWenTi();
			}
		});
		mTitleBar.setListener(new TitleBarListener() {

			@Override
			public void zuobian() {
				finish();
			}

			@Override
			public void zhongjian() {
				
			}

			@Override
			public void youbian() {
				
			}
		});
		mDaTiKaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LianXiJieGuoActivity.this, LianXiJieGuoCardActivity.class);
				// The card screen gets the same title extra this screen received.
				i.putExtra("Title", getIntent().getStringExtra("Title"));
				startActivity(i);
			}
		});
		mTitleTv.setText(getIntent().getStringExtra("Title"));
	}

	/**
	 * Needs TiMuXinXi, answerList and LianXiAnswer all to hold an entry at wenTiIndex - 1. It
	 * builds a fresh ExamMainAdapter for that question each time and then writes the "correct
	 * answer / your answer" line.
	 */
	private void setWenTi() {

		ExamQuestionMode mode = AppStore.TiMuXinXi.get(wenTiIndex - 1);
		String content = "";
		if (mode.type.trim().equals("1")) {
			content = wenTiIndex + "、【单选题】" + mode.content;
		}
		if (mode.type.trim().equals("2")) {
			content = wenTiIndex + "、【多选题】" + mode.content;
		}
		if (mode.type.trim().equals("3")) {
			content = wenTiIndex + "、【判断题】" + mode.content;
		}
		
		SpannableStringBuilder spannable = new SpannableStringBuilder(content);
		ForegroundColorSpan foregroundColorSpan_red = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan foregroundColorSpan_green = new ForegroundColorSpan(Color.GREEN);
		// The end index is exclusive, hence the +1 so the closing bracket is coloured too. For
		// "3、【单选题】…" the red span covers characters 2 to 6.
		spannable.setSpan(foregroundColorSpan_red, content.indexOf("【"), content.indexOf("】") + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mQuestionTv.setText(spannable);
		mQuestionNum.setText(wenTiIndex + "");
		mQuestionAll.setText("/" + AppStore.TiMuXinXi.size());
		if(wenTiIndex == 1){
			mShangYiTi.setVisibility(View.GONE);
		}else{
			mShangYiTi.setVisibility(View.VISIBLE);
		}
		if(wenTiIndex == AppStore.TiMuXinXi.size()){
			mXiaYiTi.setVisibility(View.GONE);
		}else{
			mXiaYiTi.setVisibility(View.VISIBLE);
		}
		mData = AppStore.TiMuXinXi.get(wenTiIndex - 1);
		mAdapter = new ExamMainAdapter(LianXiJieGuoActivity.this, mData, wenTiIndex - 1, false);
		mListView.setAdapter(mAdapter);
		// A null or empty selectId counts as unanswered, so "未选" is shown in red after the correct
		// answer.
		if(AppStore.answerList.get(wenTiIndex - 1).selectId == null || AppStore.answerList.get(wenTiIndex - 1).selectId.equals("")){
			String daanStr = "";
			if (mData.type.trim().equals("3")) {
				String str = "";
				// For true/false questions an answerNo of "0" is shown as 错误 and any other value
				// as 正确.
				if(AppStore.LianXiAnswer.get(wenTiIndex - 1).answerNo.equals("0")){
					str = "错误";
				}else{
					str = "正确";
				}
				daanStr = "正确答案：" + str + "，您的答案：未选";
			}else{
				daanStr = "正确答案：" + DaAn(wenTiIndex-1) + "，您的答案：未选";
			}
			SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(daanStr);
			// "正确答案：" is five characters, so +5 starts the green span at the answer itself. "您的答案"
			// plus its colon is also five, so the red span starts right after "您的答案：".
			spannableBuilder.setSpan(foregroundColorSpan_green, daanStr.indexOf("正确答案：") + 5, daanStr.indexOf("，您的答案"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableBuilder.setSpan(foregroundColorSpan_red, daanStr.indexOf("您的答案") + 5, daanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mDaAn.setText(spannableBuilder);
		}else{
			if (mData.type.trim().equals("1")) {
				String[] abc = { "A", "B", "C", "D", "E", "F", "G", "H" };
				// For single-choice questions selectId is a zero-based option position, mapped to
				// a letter through abc; "2" shows as C.
				int index = Integer.parseInt(AppStore.answerList.get(wenTiIndex - 1).selectId);
				String daanStr = "正确答案：" + DaAn(wenTiIndex - 1) + "，您的答案：" + abc[index];
				SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(daanStr);
				spannableBuilder.setSpan(foregroundColorSpan_green, daanStr.indexOf("正确答案：") + 5, daanStr.indexOf("，您的答案"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableBuilder.setSpan(foregroundColorSpan_red, daanStr.indexOf("您的答案") + 5, daanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mDaAn.setText(spannableBuilder);
			}
			if (mData.type.trim().equals("2")) {
				String[] abc = { "A", "B", "C", "D", "E", "F", "G", "H" };
				// Multiple-choice selections are comma-separated positions shown in the order
				// stored. For example, "0,2" becomes "AC".
				String[] split = AppStore.answerList.get(wenTiIndex - 1).selectId.split(",");
				String str = "";
				for (int i = 0; i < split.length; i++) {
					int index = Integer.parseInt(split[i]);
					str = str + abc[index];
				}
				String daanStr = "正确答案：" + DaAn(wenTiIndex - 1) + "，您的答案：" + str;
				SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(daanStr);
				spannableBuilder.setSpan(foregroundColorSpan_green, daanStr.indexOf("正确答案：") + 5, daanStr.indexOf("，您的答案"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableBuilder.setSpan(foregroundColorSpan_red, daanStr.indexOf("您的答案") + 5, daanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mDaAn.setText(spannableBuilder);
			}
			if (mData.type.trim().equals("3")) {
				String daanStr = "";
				String str = "";
				if(AppStore.LianXiAnswer.get(wenTiIndex - 1).answerNo.equals("0")){
					str = "错误";
				}else{
					str = "正确";
				}
				// A selectId of "0" is displayed as the user choosing 正确; any other value is
				// displayed as 错误.
				if(AppStore.answerList.get(wenTiIndex - 1).selectId.equals("0")){
					daanStr = "正确答案：" + str + "，您的答案：正确";
				}else{
					daanStr = "正确答案：" + str + "，您的答案：错误";
				}
				SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(daanStr);
				spannableBuilder.setSpan(foregroundColorSpan_green, daanStr.indexOf("正确答案：") + 5, daanStr.indexOf("，您的答案"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableBuilder.setSpan(foregroundColorSpan_red, daanStr.indexOf("您的答案") + 5, daanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mDaAn.setText(spannableBuilder);
			}
		}
		
	}

	/**
	 * Runs on the main thread once the answer key is stored. It appends one code per question to
	 * AppStore.DaTiKaJieGuo: 1 for correct, 2 for wrong, 3 for a null selection.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AppStore.DaTiKaJieGuo = new ArrayList<Integer>();
			// Loops over the answer key's length, so answerList, TiMuXinXi and ExamInfo must have
			// at least that many entries.
			for (int i = 0; i < AppStore.LianXiAnswer.size(); i++) {
				if (AppStore.answerList.get(i).selectId == null) {
					AppStore.DaTiKaJieGuo.add(3);
				} else {
					if (AppStore.TiMuXinXi.get(i).type.trim().equals("3")) {
						// Uses the same mapping as setWenTi: selectId "0" is compared as answerNo
						// "1" and any other selection as "0".
						String panduan = "0";
						if (AppStore.answerList.get(i).selectId.equals("0")) {
							panduan = "1";
						}
						if (panduan.equals(AppStore.LianXiAnswer.get(i).answerNo)) {
							defen += Double.parseDouble(AppStore.LianXiAnswer.get(i).score);
							dadui++;
							AppStore.DaTiKaJieGuo.add(1);
						} else {
							AppStore.DaTiKaJieGuo.add(2);
						}
					} else if (AppStore.TiMuXinXi.get(i).type.trim().equals("1")) {
						int index = Integer.parseInt(AppStore.answerList.get(i).selectId);
						// itemNo lists the option numbers in display order, and the selected
						// position picks the number compared with answerNo. With itemNo "3,1,4,2"
						// and selectId "1", the compared value is "1".
						String[] options = AppStore.ExamInfo.get(i).itemNo.split(",");
						if (options[index].equals(AppStore.LianXiAnswer.get(i).answerNo)) {
							defen += Double.parseDouble(AppStore.LianXiAnswer.get(i).score);
							dadui++;
							AppStore.DaTiKaJieGuo.add(1);
						} else {
							AppStore.DaTiKaJieGuo.add(2);
						}
					} else if (AppStore.TiMuXinXi.get(i).type.trim().equals("2")) {
						String answerNo = AppStore.LianXiAnswer.get(i).answerNo;
						String typeStr = AppStore.answerList.get(i).selectId;
						String[] options = AppStore.ExamInfo.get(i).itemNo.split(",");
						// Map selected option indexes to their item numbers
						typeStr = typeStr.replace(",", "");
						if (options.length > 0) {
							typeStr = typeStr.replace("0", options[0]);
						}
						if (options.length > 1) {
							typeStr = typeStr.replace("1", options[1]);
						}
						if (options.length > 2) {
							typeStr = typeStr.replace("2", options[2]);
						}
						if (options.length > 3) {
							typeStr = typeStr.replace("3", options[3]);
						}
						if (options.length > 4) {
							typeStr = typeStr.replace("4", options[4]);
						}
						if (options.length > 5) {
							typeStr = typeStr.replace("5", options[5]);
						}
						if (options.length > 6) {
							typeStr = typeStr.replace("6", options[6]);
						}
						if (options.length > 7) {
							typeStr = typeStr.replace("7", options[7]);
						}
						// Order is ignored: the question is correct when the lengths match and
						// every answerNo character appears in typeStr. For example, answerNo "13"
						// against "31" gives zhengque 2, which is correct.
						if (typeStr.length() == answerNo.length()) {
							int zhengque = 0;
							for (int j = 0; j < answerNo.length(); j++) {
								if (typeStr.indexOf(answerNo.charAt(j)) != -1) {
									zhengque++;
								}
							}
							if (zhengque == answerNo.length()) {
								defen += Double.parseDouble(AppStore.LianXiAnswer.get(i).score);
								dadui++;
								AppStore.DaTiKaJieGuo.add(1);
							} else {
								AppStore.DaTiKaJieGuo.add(2);
							}
						} else {
							AppStore.DaTiKaJieGuo.add(2);
						}

					}
				}
			}
			mDaDui.setText("答对：" +dadui+ "题");
			// Wrong is total minus correct, so unanswered questions are counted here too.
			mDaCou.setText("答错："+(AppStore.LianXiAnswer.size()-dadui)+"题");
			// The question is rendered only after grading because setWenTi reads the answer key.
			// The score is posted once, after defen has been summed.
			setWenTi();
			addPoint();
		};
	};

	private void initData() {
		// Time is in seconds. For example, 3725 gives 3725 / 3600 = 1 hour, 3725 % 3600 / 60 = 2
		// minutes and 3725 % 60 = 5 seconds, shown as "1小时2分5秒".
		int time = getIntent().getIntExtra("Time", 0);
		String timeStr = "";
		if(time >= 3600){
		int miao = time % 60;
		int fen = time % 3600 / 60;
		int xiaoshi = time / 3600;
		 timeStr = xiaoshi + "小时" + fen + "分" + miao + "秒";
		}else if(time >= 60){
			int miao = time % 60;
			int fen = time / 60;
			timeStr = fen + "分" + miao + "秒";
		}else{
			timeStr = time + "秒";
		}
		mTimeView.setText("使用时间" + timeStr);
		mTiMuZongShu.setText("题目总数" + AppStore.answerList.size());

		showDialog("数据加载中");
		Log.i("CYX", "http://mobile.examserver.example/ess/service/getpaper?paperId="
				+ getIntent().getStringExtra("id") + "&series=" + AppStore.randomSize + "_answer");
		HttpTools.requestByGet(
				LianXiJieGuoActivity.this,
				new CharsetStringRequeset("http://mobile.examserver.example/ess/service/getpaper?paperId="
						+ getIntent().getStringExtra("id") + "&series=" + AppStore.randomSize + "_answer",
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.i("CYX", response);
								// Only the third line of the response holds the answer list. With
								// two or fewer lines nothing is stored or graded, but the dialog
								// is still dismissed.
								String[] split = response.split("\n");
								if (split.length > 2) {
									String json = split[2];
									// Drops the first character and the last two, then turns each
									// "},{" boundary into "},,,{" so that splitting on ",,,"
									// leaves one JSON object per element, each parsed by Gson.
									String[] split2 = json.substring(1, json.length() - 2).replace("},{", "},,,{")
											.split(",,,");
									List<LianXiDaAnMode> answers = new ArrayList<LianXiDaAnMode>();
									for (int i = 0; i < split2.length; i++) {
										Log.i("CYX", split2[i]);
										Gson mGson = new Gson();
										LianXiDaAnMode answerMode = mGson.fromJson(split2[i], LianXiDaAnMode.class);
										answers.add(answerMode);
									}
									AppStore.LianXiAnswer = answers;
									// Grading is handed to the handler only after
									// AppStore.LianXiAnswer holds the new list.
									handler.sendEmptyMessage(0);
								}
								
								dismissDialog();
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyErrorUtils.showToast(MyApplication.getContext(), error);
								dismissDialog();
							}
						}));
	}

	/**
	 * Sends the score as the exerScore query parameter with the user id and domain code. The cast
	 * truncates it, so 7.5 is sent as 7. The response is only logged, and a failure shows a toast.
	 */
	private void addPoint() {
		String baseUrl = "http://mobile.examserver.example/pss/service/postPoint?operateType=epoint&userAccount="
				+ MyApplication.getUserInfo().userid + "&domainCode=" + AppStore.user.data.domainCode
				+ "&exerScore=";
		Log.i("CYX", baseUrl + defen);
		String url = baseUrl + (int)defen;
		HttpTools.requestByGet(
				LianXiJieGuoActivity.this,
				new CharsetStringRequeset(Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String resultBean) {
						Log.i("CYX积分", resultBean);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						VolleyErrorUtils.showToast(MyApplication.getContext(), volleyError);
					}
				}) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<>();
						Log.i("CYX", "走了");

						return map;
					}
				});
	}

	/**
	 * For each character of answerNo, finds the itemNo positions equal to that character and adds
	 * the letter for that position (0 is A, up to 7 is H). With answerNo "13" and itemNo
	 * "3,1,4,2", '1' gives B and '3' gives A. Because each character is compared alone, only
	 * single-character option numbers can match.
	 */
	private String DaAn(int index) {

		String answerNo = AppStore.LianXiAnswer.get(index).answerNo;
		String[] split = AppStore.ExamInfo.get(index).itemNo.split(",");
		String daan = "";
		for (int p = 0; p < answerNo.length(); p++) {
			for (int i = 0; i < split.length; i++) {
				Log.i("CYX", answerNo.charAt(p) + "++++++++++" + split[i]);
				if ((answerNo.charAt(p) + "").equals(split[i])) {
					Log.i("CYX", answerNo.charAt(p) + "++++++++++" + split[i]);
					if (i == 0) {
						daan = daan + "A";
					}
					if (i == 1) {
						daan = daan + "B";
					}
					if (i == 2) {
						daan = daan + "C";
					}
					if (i == 3) {
						daan = daan + "D";
					}
					if (i == 4) {
						daan = daan + "E";
					}
					if (i == 5) {
						daan = daan + "F";
					}
					if (i == 6) {
						daan = daan + "G";
					}
					if (i == 7) {
						daan = daan + "H";
					}
				}
			}
		}

		char[] charArray = daan.toCharArray();
		Log.i("CYX", new String(charArray));
		// Sorting lists the letters alphabetically whatever order answerNo used, so the example
		// above returns "AB".
		Arrays.sort(charArray);
		Log.i("CYX", charArray.toString());
		return new String(charArray);
	}
}
