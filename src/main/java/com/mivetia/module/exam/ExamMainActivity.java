/*
 * Runs a timed question session for one paper, in practice mode when the "From" extra is "1" and
 * in exam mode otherwise. onCreate picks a series number, starts a one-second ticker thread and
 * requests the paper; the paper response fills AppStore.ExamInfo and posts -2 to the handler,
 * which totals scores per type and requests the question bodies, whose response fills mList and
 * posts -3. Message -3 builds AppStore.TiMuXinXi and a blank AppStore.answerList and shows the
 * first question, and every other message value is the ticker's second count. Before any move
 * between questions or off the screen, jiLu copies the current adapter's choice into answerList,
 * so setWenTi must have run first.
 */
package com.mivetia.module.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.ExamAnswerMode;
import com.mivetia.mode.ExamInfoMode;
import com.mivetia.mode.ExamQuestionMode;
import com.mivetia.module.study.LianXiJieGuoActivity;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExamMainActivity extends BaseActivity {


	private ListView mListView;
	private TextView mTimeTv;
	private TitleBarUI mTitleBar;
	private LinearLayout mDaTiKaLayout;
	private TextView mTitleTv;
	private LinearLayout mExitLayout;
	private ImageView mShangYiTi;
	private ImageView mXiaYiTi;
	private TextView mDanXuanTv;
	private TextView mDuoXuanTv;
	private TextView mPanDuanTv;
	private TextView mQuestionTv;
	private TextView mQuestionAll;
	private TextView mQuestionNum;
	private ExamQuestionMode mData;
	private ExamMainAdapter mAdapter;
	/**
	 * Set in onCreate and returned by getInstance, so code elsewhere can reach the running screen,
	 * for example to call setAdd.
	 */
	private static ExamMainActivity instance;
	/**
	 * 0 until startTime runs, then 1 in practice mode or -1 in exam mode; it is also the step each
	 * tick adds to Time, so practice counts up and exams count down.
	 */
	private int  isLianXi = 0;
	/**
	 * Seconds shown by the ticker; in exam mode it starts from the "Time" extra.
	 */
	private int Time = 0;
	/**
	 * One-based position of the question on screen; setWenTi reads mList.get(wenTiIndex-1) and
	 * answerList uses the same index.
	 */
	private int wenTiIndex = 1;
	private List<ExamQuestionMode> mList = new ArrayList<ExamQuestionMode>();
	/**
	 * While 1 the ticker advances Time; onPause sets 0 and onResume sets 1, so the clock freezes
	 * while the screen is not in front but the same value is still posted each second.
	 */
	private int add = 1;
	/**
	 * Score totals for types "1", "2" and "3", rebuilt from AppStore.ExamInfo on each -2 message.
	 */
	private double  DanXuan = 0;
	private double DuoXuan = 0;
	private double PanDuan = 0;
	/**
	 * Read by the ticker thread and cleared on the main thread in onDestroy; volatile makes that
	 * write visible to the loop.
	 */
	private volatile boolean timerRunning = true;


	public static ExamMainActivity getInstance(){
		return instance;
	}

	public void setAdd(int add){
		this.add = add;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_activity_exam_main);
		instance = this;
		// getRandomSize must run before initData because the paper request carries
		// AppStore.randomSize, and initView before startTime because startTime writes to
		// mTitleBar.
		getRandomSize();
		initView();
		startTime();
		initData();


	}

	private void initView(){

		mListView = (ListView) findViewById(R.id.exam_main_listView);
		mTimeTv = (TextView) findViewById(R.id.exam_main_shijian_tv);
		mDanXuanTv = (TextView) findViewById(R.id.exma_main_danxuan_tv);
		mDaTiKaLayout = (LinearLayout) findViewById(R.id.exam_main_datika_layout);
		mDuoXuanTv = (TextView) findViewById(R.id.exma_main_duoxuan_tv);
		mPanDuanTv =(TextView) findViewById(R.id.exma_main_panduan_tv);
		mTitleTv = (TextView) findViewById(R.id.exam_main_title_tv);
		mQuestionTv = (TextView) findViewById(R.id.exam_main_wenti_tv);
		mQuestionAll = (TextView) findViewById(R.id.exam_main_zongshu);
		mQuestionNum = (TextView) findViewById(R.id.exam_main_num);
		mShangYiTi = (ImageView) findViewById(R.id.exam_main_shangyiti);
		mXiaYiTi = (ImageView) findViewById(R.id.exam_main_xiayiti);
		mExitLayout = (LinearLayout) findViewById(R.id.exam_main_exit_layout);
		mTitleBar = (TitleBarUI) findViewById(R.id.exam_main_titlebar);
		mTitleBar.setLeftImageResources(R.drawable.left);
		// Both arrows record the current choice under the old index before moving; setWenTi hides
		// the arrow at the first and last question, which keeps wenTiIndex within 1..mList.size().
		mShangYiTi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//记录
				jiLu();
				wenTiIndex--;
				setWenTi();
			}
		});
		mXiaYiTi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//记录
				jiLu();
				wenTiIndex++;
				setWenTi();
			}
		});
		mTitleBar.setListener(new TitleBarListener() {

			// Leaving is only possible through the confirm button; cancel just closes the dialog.
			@Override
			public void zuobian() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(ExamMainActivity.this);
				if(isLianXi==1){
					builder.setMessage("确定要退出练习吗?");
				}else{
					builder.setMessage("确定要退出考试吗?");
				}
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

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
				// Recording first lets the answer card see the current choice; a pick made there
				// comes back through AppStore.answerCardSelect and is applied in onResume.
				jiLu();

				Intent i = new Intent(ExamMainActivity.this,AnswerCardActivity.class);
				i.putExtra("Title", getIntent().getStringExtra("Title"));
				startActivity(i);


			}
		});
		mTitleTv.setText(getIntent().getStringExtra("Title"));

	}

	/**
	 * With RandomType "1" the series is random: nextInt(50) gives 0..49 in practice mode and
	 * nextInt(500) gives 0..499 otherwise; any other value gives 0. A missing RandomType or From
	 * extra throws NullPointerException here.
	 */
	private void getRandomSize(){
		if(getIntent().getStringExtra("RandomType").trim().equals("1")){
				Random random = new Random();
                if(getIntent().getStringExtra("From").equals("1")){
                 AppStore.randomSize = random.nextInt(50);
                }else{
                    AppStore.randomSize=random.nextInt(500);
                }
		}else{
			AppStore.randomSize=0;
		}
	}

	/**
	 * The body is split into lines and only the third line is used; fewer than three lines throws
	 * ArrayIndexOutOfBoundsException, and a third line of three characters or fewer stops the load
	 * after the dialog closes.
	 */
	private void initData(){
		showDialog("数据加载中");

		Log.i("CYX","http://mobile.exam-portal.example/ess/service/getpaper?paperId="+getIntent().getStringExtra("id")+"&series="+AppStore.randomSize);

		HttpTools.requestByGet(ExamMainActivity.this, new CharsetStringRequeset("http://mobile.exam-portal.example/ess/service/getpaper?paperId="+getIntent().getStringExtra("id")+"&series="+AppStore.randomSize, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.i("CYX",response);
				String[] timu = response.split("\n");
				//第三行为试卷题目信息，判断是否为空
				if(timu[2].length()>3){

					String yuan = timu[2];
					// Drops the first character and the last two, so a line of length 10 keeps
					// indexes 1 through 7.
					yuan = yuan.substring(1, yuan.length()-2);
					//将原始json拆分成每个单独的题目信息

					String[] strArray = yuan.replace("},{", "},,,{").split(",,,");

					List<ExamInfoMode> examInfoList = new ArrayList<ExamInfoMode>();
					for(int s=0; s<strArray.length;s++){
						Log.i("CYX",strArray[s]);
						Gson mGson = new Gson();
						ExamInfoMode mode = mGson.fromJson(strArray[s],ExamInfoMode.class);
						examInfoList.add(mode);
					}
                    AppStore.ExamInfo = examInfoList;
					// Hands off to the handler's -2 branch, which needs AppStore.ExamInfo set just
					// before.
					handler.sendEmptyMessage(-2);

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
	 * Each loop posts the current Time as msg.what, adds isLianXi when add is 1, then sleeps one
	 * second; with an exam Time of 3600 the screen shows 3600, 3599, 3598 and so on, while
	 * practice shows 0, 1, 2. An interrupt is logged and the loop goes on.
	 */
	private void startTime(){
		if(getIntent().getStringExtra("From").equals("1")){

			isLianXi = 1;
			mTitleBar.setZhongjianText("练习试题");
		}else{
			isLianXi = -1;
			Time = getIntent().getIntExtra("Time", 0);
			mTitleBar.setZhongjianText("考试详情");
		}
		Thread t = new Thread(){
			public void run() {
				while(timerRunning){
					try {
						handler.sendEmptyMessage(Time);
						if(add==1){
							Time +=isLianXi;
						}

						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		t.start();

	}

	/**
	 * Dispatches on msg.what: -3 ends loading, -2 starts the question request, and any other value
	 * is a tick to display.
	 */
	private Handler handler = new Handler(){



		@Override
		public void handleMessage(Message msg) {


			if(msg.what==-3){
				// One answer entry is made per question, in mList order, so index i of answerList,
				// mList and TiMuXinXi refers to the same question.
				AppStore.TiMuXinXi = mList;
				AppStore.answerList = new ArrayList<ExamAnswerMode>();
				for(ExamQuestionMode m : mList){
					ExamAnswerMode mode = new ExamAnswerMode();
					mode.questionId = m.questionId;
					AppStore.answerList.add(mode);
				}
				setWenTi();
				// The submit action is attached only once questions are loaded, so it never runs
				// against empty lists.
				mExitLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//记录
						jiLu();
						AlertDialog.Builder builder = new AlertDialog.Builder(ExamMainActivity.this);
						builder.setMessage("确定要提交试卷吗?");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Practice passes the elapsed Time; an exam passes SpandTime as
								// start minus remaining, for example 3600 - 3450 = 150 seconds.
								if(isLianXi==1){
									Intent i = new Intent(ExamMainActivity.this,LianXiJieGuoActivity.class);
									i.putExtra("Title", getIntent().getStringExtra("Title"));
									i.putExtra("id", getIntent().getStringExtra("id"));
									i.putExtra("Time", Time);
									startActivity(i);
									finish();
								}else{
									//提交操作
									Intent i = new Intent(ExamMainActivity.this,KaoShiChengJiActivity.class);
									//考试ID  开考ID  考试次数  随机类型 考试科目名字
									i.putExtra("SpandTime", getIntent().getIntExtra("Time", 0)-Time);
									i.putExtra("ExamId", getIntent().getStringExtra("ExamId"));
									i.putExtra("id", getIntent().getStringExtra("id"));
									i.putExtra("KaoShiCiShu", getIntent().getStringExtra("KaoShiCiShu"));
									i.putExtra("RandomType", getIntent().getStringExtra("RandomType"));
									i.putExtra("From", getIntent().getStringExtra("From"));
									i.putExtra("Title", getIntent().getStringExtra("Title"));
									i.putExtra("Time", getIntent().getIntExtra("Time", 0));

									startActivity(i);
									finish();
								}
							}
						});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();

					}
				});
			}else{

				if(msg.what==-2){

					// Reset before summing so a repeated -2 does not add scores twice; a
					// non-numeric score throws NumberFormatException.
					DanXuan = 0;
					DuoXuan = 0;
					PanDuan = 0;
					//添加总分
					for(int i=0;i<AppStore.ExamInfo.size();i++){

						if(AppStore.ExamInfo.get(i).type.trim().equals("1")){
							DanXuan+=Double.parseDouble(AppStore.ExamInfo.get(i).score);
						}
						if(AppStore.ExamInfo.get(i).type.trim().equals("2")){

							DuoXuan+=Double.parseDouble(AppStore.ExamInfo.get(i).score);
						}
						if(AppStore.ExamInfo.get(i).type.trim().equals("3")){

							PanDuan+=Double.parseDouble(AppStore.ExamInfo.get(i).score);
						}
					}

					// "0.##" drops trailing zeros and keeps up to two decimals: 12.0 shows as
					// "12", 2.5 as "2.5" and 1.333 as "1.33".
					DecimalFormat df = new DecimalFormat("0.##");

					mDanXuanTv.setText("单选题："+df.format(DanXuan)+"分");
					mDuoXuanTv.setText("多选题："+df.format(DuoXuan)+"分");
					mPanDuanTv.setText("判断题："+df.format(PanDuan)+"分");

					// Question ids are joined with commas in ExamInfo order, for example "7,9,12".
					String ids = "";
					for(int i=0; i<AppStore.ExamInfo.size();i++){

						if(i==0){
							ids+=AppStore.ExamInfo.get(i).questionId;
						}else{
							ids+=","+AppStore.ExamInfo.get(i).questionId;
						}
					}


					showDialog("数据加载中");
					Log.i("CYX","http://mobile.exam-portal.example/ess/service/getexerinfo?questionId="+ids);
					HttpTools.requestByGet(ExamMainActivity.this, new CharsetStringRequeset("http://mobile.exam-portal.example/ess/service/getexerinfo?questionId="+ids, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i("CYX",response);
							//请求成功
							if(response.trim().length()!=4){
								String json = "";

								json = response.substring(1, response.length()-2);
								//获取到的是多个Json合集。循环逐读进类中
								Log.i("CYX","json:"+json);

								// Triple-escaped quotes are parked as "&", every other backslash
								// is removed, the parked ones come back as \", and quotes around
								// embedded objects are removed so those objects parse as JSON.
								json = 	json.replace("\\\\\\\"", "&");
								json = json.replace("\\", "");
								json = json.replace("&", "\\\"");
								json = json.replace("}\"", "}");
								json = json.replace("\"{", "{");

								json = json.replace("},{", "},,,{");
								String[] nd = json.split(",,,");

								for(int i =0;i<nd.length;i++){
									Log.i("CYX",nd[i]);
									Gson mGson = new Gson();
									ExamQuestionMode mode = mGson.fromJson(nd[i],ExamQuestionMode.class);
									// Questions are appended in response order, which sets the
									// numbering and answerList order built under -3.
									mList.add(mode);
									Log.i("CYX","mode:"+mode.content);
								}
								handler.sendEmptyMessage(-3);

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


				}else{

					// Splits the second count into units: 3725 gives 1 hour, 2 minutes, 5 seconds;
					// 125 gives 2 minutes, 5 seconds; 45 shows seconds only.
					String timer = "";
					if(msg.what>=3600){
						timer = (msg.what/3600)+"小时"+(msg.what%3600/60)+"分"+(msg.what%60)+"秒";
					}else{
						if(msg.what >= 60){
							timer = (msg.what/60)+"分"+(msg.what%60)+"秒";

						}else{
							timer = msg.what+"秒";
						}
					}
					mTimeTv.setText(timer);


					// When an exam clock reaches zero the current choice is recorded and the
					// result screen opens with SpandTime equal to the full time allowed.
					if(msg.what==0&&isLianXi==-1){

						jiLu();

						if(isLianXi!=1){
							Intent i = new Intent(ExamMainActivity.this,KaoShiChengJiActivity.class);
							//考试ID  开考ID  考试次数  随机类型 考试科目名字
							i.putExtra("SpandTime", getIntent().getIntExtra("Time", 0));
							i.putExtra("ExamId", getIntent().getStringExtra("ExamId"));
							i.putExtra("id", getIntent().getStringExtra("id"));
							i.putExtra("KaoShiCiShu", getIntent().getStringExtra("KaoShiCiShu"));
							i.putExtra("RandomType", getIntent().getStringExtra("RandomType"));
							i.putExtra("From", getIntent().getStringExtra("From"));
							i.putExtra("Title", getIntent().getStringExtra("Title"));
							i.putExtra("Time", getIntent().getIntExtra("Time", 0));

							startActivity(i);
							finish();

						}

					}
				}
			}


		}
	};
	/**
	 * Requires mList to be loaded and 1 <= wenTiIndex <= mList.size(), else get throws
	 * IndexOutOfBoundsException; a type other than "1", "2" or "3" leaves content empty, and
	 * setSpan then fails on index -1.
	 */
	private void setWenTi(){
		//题目
		mData = mList.get(wenTiIndex-1);
		String content = "";
		if(mData.type.trim().equals("1")){
			content = wenTiIndex+"、【单选题】"+mData.content;
		}
		if(mData.type.trim().equals("2")){
			content = wenTiIndex+"、【多选题】"+mData.content;
		}
		if(mData.type.trim().equals("3")){
			content = wenTiIndex+"、【判断题】"+mData.content;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Colours the type label red, from the opening bracket through the closing one inclusive.
		builder.setSpan(redSpan, content.indexOf("【"), content.indexOf("】")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mQuestionTv.setText(builder);
		mQuestionNum.setText(wenTiIndex+"");
		mQuestionAll.setText("/"+mList.size());
		if(wenTiIndex==1){
			mShangYiTi.setVisibility(View.GONE);
		}else{
			mShangYiTi.setVisibility(View.VISIBLE);
		}
		if(wenTiIndex==mList.size()){
			mXiaYiTi.setVisibility(View.GONE);
		}else{
			mXiaYiTi.setVisibility(View.VISIBLE);
		}
		//答案加载
		mData = mList.get(wenTiIndex-1);
		// A new adapter is built for each displayed question with its zero-based index; jiLu reads
		// the choice back from this adapter.
		mAdapter = new ExamMainAdapter(this, mData,(wenTiIndex-1),true);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Needs setWenTi to have run so mAdapter exists. Types "1" and "3" store the single choice as
	 * text, with -1 meaning nothing picked and giving null; type "2" joins the indexes of true
	 * flags, so [false, true, false, true] is stored as "1,3" and no flags as null.
	 */
	private void jiLu(){
		if(mAdapter.mData.type.trim().equals("1")|| mAdapter.mData.type.trim().equals("3")){
			//单选
			//判断是否有答案

			if(mAdapter.DanXuan!=-1){
				//有答案
				Log.i("CYX", "记录+1");
				AppStore.answerList.get(wenTiIndex-1).selectId = mAdapter.DanXuan+"";
			}else{
				Log.i("CYX", "未选");
				AppStore.answerList.get(wenTiIndex-1).selectId = null;
			}
		}
		if(mAdapter.mData.type.trim().equals("2")){
			//多选
			String select = "";
			for(int i=0; i<mAdapter.DuoXuan.length; i++){
				if(mAdapter.DuoXuan[i]){

					if(select.equals("")){
						select = i+"";
					}else{
						select +=","+i;
					}

				}
			}
			if(!select.equals("")){
				//说明有选择
				AppStore.answerList.get(wenTiIndex-1).selectId = select;
			}else{
				//说明没选择
				AppStore.answerList.get(wenTiIndex-1).selectId = null;
			}
		}
	}




	@Override
	protected void onResume() {
		// Restarts the clock and, when the answer card left a zero-based pick (-1 means none),
		// shows that question and clears the pick so it applies only once.
		super.onResume();
		add = 1;
		if(AppStore.answerCardSelect != -1){
			wenTiIndex = AppStore.answerCardSelect+1;
			AppStore.answerCardSelect = -1;
			setWenTi();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		add = 0;
	}

	@Override
	protected void onDestroy() {
		// Stops the ticker loop after its current sleep and drops queued messages, so no tick or
		// load stage runs after destroy.
		timerRunning = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and shows the same exit confirmation as the title bar;
		// returning true stops default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			final AlertDialog.Builder builder = new AlertDialog.Builder(ExamMainActivity.this);
			if(isLianXi==1){
				builder.setMessage("确定要退出练习吗?");
			}else{
				builder.setMessage("确定要退出考试吗?");
			}
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void PanJuanZhi(){
		for(int i=0;i<AppStore.answerList.size();i++){

			if(AppStore.answerList.get(i).selectId!=null){
				if(AppStore.ExamInfo.get(i).type.trim().equals("1")){

				}
				if(AppStore.ExamInfo.get(i).type.trim().equals("2")){

					String[] duoxuanStr =	AppStore.answerList.get(i).selectId.split(",");

					for(int s=0; s<duoxuanStr.length;s++){

					}

				}
				if(AppStore.ExamInfo.get(i).type.trim().equals("3")){

					int isRight =	Integer.parseInt(AppStore.answerList.get(i).selectId);

				}
			}
		}
	}

	/**
	 * Sends the whole task to the background instead of finishing, so the activity is kept.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}


}
