/*
 * Binds a list of ExamMode records to exam-list rows showing schedule, attempt counts, scores and
 * a picture, plus an enter button whose state depends on remaining attempts and the current time
 * against the exam window. setData swaps the backing list and refreshes, and getView recycles rows
 * through a ViewHolder stored as the row's tag. Clicking the button sends the exam id, user
 * account and point value to the server. A response code of 200 starts ExamMainActivity with the
 * exam's ids, remaining attempts and duration; any other code shows the server message as a toast.
 */
package com.mivetia.module.exam;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mivetia.R;
import com.mivetia.mode.CanExamMode;
import com.mivetia.mode.ExamMode;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import app.util.TimeUtils;
import com.mivetia.tools.VolleyErrorUtils;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private List<ExamMode> list = new ArrayList<ExamMode>();
	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	public class ViewHolder{
		public TextView mTitleTv,mStartTimeTv,mEndTimeTv,mKaoShiCiShuTv,mKaoShiZhongFenTv,mKaoShiChengJiTv,
		mCanKaoZhuangTaiTv,mYiKaoCiShuTv,mJiGeFenShuTv;
		public Button mEnterBtn;
		public ImageView mImageView;
	}
	public ExamAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Stores the given list reference itself; notifyDataSetChanged makes the list view call
	 * getView again for visible rows.
	 */
	public void setData(List<ExamMode> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Only a new row is inflated and has its children looked up; a recycled row already
		// carries its holder as its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_exam_list, null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.mCanKaoZhuangTaiTv = (TextView)view.findViewById(R.id.exam_item_cankaozhuangtai);
			mViewHolder.mEndTimeTv = (TextView)view.findViewById(R.id.exma_endTime_tv);
			mViewHolder.mStartTimeTv = (TextView)view.findViewById(R.id.exma_startTime_tv);
			mViewHolder.mJiGeFenShuTv = (TextView)view.findViewById(R.id.exam_item_jigefenshu);
			mViewHolder.mKaoShiChengJiTv = (TextView)view.findViewById(R.id.exam_item_kaoshichengji);
			mViewHolder.mKaoShiCiShuTv = (TextView)view.findViewById(R.id.exam_item_kaoshicishu);
			mViewHolder.mKaoShiZhongFenTv = (TextView)view.findViewById(R.id.exam_item_kaoshizongfen);
			mViewHolder.mTitleTv = (TextView)view.findViewById(R.id.exam_item_title);
			mViewHolder.mYiKaoCiShuTv = (TextView)view.findViewById(R.id.exam_item_yikaocishu);
			mViewHolder.mEnterBtn = (Button)view.findViewById(R.id.exam_item_enter);
			mViewHolder.mImageView = (ImageView)view.findViewById(R.id.exam_item_image);
			view.setTag(mViewHolder);
		}
		ViewHolder mViewHolder = (ViewHolder)view.getTag();
		final ExamMode mode =  (ExamMode)getItem(position);
		mViewHolder.mTitleTv.setText(mode.examName);
		mViewHolder.mStartTimeTv.setText("考试开始时间："+mode.examBeginTime);
		mViewHolder.mEndTimeTv.setText("考试结束时间："+mode.examEndTime);
		mViewHolder.mKaoShiCiShuTv.setText("考试次数："+mode.examCommitNum+"次");
		mViewHolder.mKaoShiZhongFenTv.setText("考试总分："+mode.examScore+"分");
		// Attendance status comes only from examJoinNum: zero means not yet taken, any other value
		// means taken.
		if(mode.examJoinNum==0){
			mViewHolder.mCanKaoZhuangTaiTv.setText("参考状态：未参考");
		}else{
			mViewHolder.mCanKaoZhuangTaiTv.setText("参考状态：已参考");
		}
		mViewHolder.mYiKaoCiShuTv.setText("已考次数："+mode.examJoinNum+"次");
		mViewHolder.mJiGeFenShuTv.setText("及格分数："+mode.examPassScore+"分");
		// The default image is set first because a recycled row may still show another exam's
		// picture; Glide replaces it only when the path is not blank.
		mViewHolder.mImageView.setImageResource(R.drawable.exam_moren);
		if(!mode.examPicturePath.trim().equals("")){
			Glide.with(context).load(mode.examPicturePath).into(mViewHolder.mImageView);
		}
				
		// The "0.##" pattern drops trailing zeros and keeps at most two decimals: 90.0 shows as
		// 90, 85.5 as 85.5, 72.456 as 72.46.
		DecimalFormat df   = new DecimalFormat("0.##");//格式化
		mViewHolder.mKaoShiChengJiTv.setText("考试成绩："+df.format(mode.examResultScore)+"分");
		long nowTime = TimeUtils.getServerTimeMillis();
		// Attempts are checked first, then the start time, then the end time, and both time bounds
		// are strict. For example, commit 3 and join 1 leave 2 attempts, so the button is enabled
		// only when the current time falls strictly between the parsed begin and end times.
		if(mode.examCommitNum > mode.examJoinNum){
			if(nowTime>TimeUtils.parseDateMinuteToMillis(mode.examBeginTime, 1)){
				if(nowTime < TimeUtils.parseDateMinuteToMillis(mode.examEndTime, 1)){
					mViewHolder.mEnterBtn.setEnabled(true);
					mViewHolder.mEnterBtn.setText("进入考试");
				}else{
					mViewHolder.mEnterBtn.setEnabled(false);
					mViewHolder.mEnterBtn.setText("已过期");
				}				
			}else{
				mViewHolder.mEnterBtn.setEnabled(false);
				mViewHolder.mEnterBtn.setText("未开始");
			}
		}else{
			mViewHolder.mEnterBtn.setEnabled(false);
			mViewHolder.mEnterBtn.setText("没有剩余次数");
		}
		//设置事件		
		mViewHolder.mEnterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpTools.requestByGet(context, new CharsetStringRequeset(Request.Method.POST, "http://mobile.exam-portal.example/ess/service/myexam/myExamAo!doComeExam.do", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("ExamAdapter", response);
						Gson mGson = new Gson();
						CanExamMode mmode = mGson.fromJson(response, CanExamMode .class);
						// Only code 200 opens the exam screen; otherwise the response message is
						// shown.
						if(mmode.code==200){
							Intent i = new Intent(context, ExamMainActivity.class);
							i.putExtra("ExamId", ""+list.get(position).id);
							i.putExtra("id", ""+list.get(position).examPaperId);
							i.putExtra("RandomType",""+ list.get(position).examPaperType);
							i.putExtra("From", ""+"0");
							// The remaining attempts are sent as text; for example, commit 3 and
							// join 1 give "2".
							i.putExtra("KaoShiCiShu", ""+(mode.examCommitNum-mode.examJoinNum ));
							i.putExtra("Title", list.get(position).examName);
							// The duration is examTime multiplied by 60; for example, 45 becomes
							// 2700.
							i.putExtra("Time",list.get(position).examTime*60);
							context.startActivity(i);
						}else{
							Toast.makeText(context, mmode.message, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtils.showToast(MyApplication.getContext(), error);
						
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						  Map<String, String> map = new HashMap<String, String>();
			              map.put("examId", new StringBuilder(String.valueOf(mode.id)).toString());
			              map.put("userAccount", MyApplication.getUserInfo().userid);
			              map.put("myPoint", AppStore.userInfo.get("tpoint"));
			              return map;
					};
				});
			}
		});
		return view;
	}
	
	
}
