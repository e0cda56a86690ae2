/*
 * Binds a list of course entries to list rows, each showing the course description, title and a
 * picture, plus two buttons that open a course-material list or an exercise list for that row's
 * course id. setData replaces the whole list and triggers a redraw, so the list view calls
 * getCount and getView again. getView inflates a row only when no recycled view is offered and
 * caches its child views in a ViewHolder stored as the row's tag, so reused rows skip the lookups.
 */
package com.mivetia.module.study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivetia.R;
import com.mivetia.mode.StudyMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class StudyAdapter extends BaseAdapter {

	private Context context;
	private DisplayImageOptions options;
	/**
	 * Starts as an empty list so getCount returns 0 and the list shows no rows until setData is
	 * called.
	 */
	private List<StudyMode>list=new ArrayList<>();
	
	public StudyAdapter(Context context) {
		super();
		this.context = context;
		options = new DisplayImageOptions.Builder()

        .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型

        .build();
	}
	
	/**
	 * Keeps the list object it is given rather than a copy, so later changes to that list only
	 * appear after another notifyDataSetChanged.
	 */
	public void setData(List<StudyMode>lists){
		this.list=lists;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids describe places in the current list, not
		// particular courses, and shift after setData.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		if(null==view){
			view=LayoutInflater.from(context).inflate(R.layout.item_study, null);
			ViewHolder mViewHolder=new ViewHolder();
			mViewHolder.mContent=(TextView) view.findViewById(R.id.study_item_content);
			mViewHolder.mTitle=(TextView) view.findViewById(R.id.study_item_title);
			mViewHolder.mImageView=(ImageView) view.findViewById(R.id.study_item_imageview);
			mViewHolder.mKeChengBtn=(Button) view.findViewById(R.id.study_item_kecheng);
			mViewHolder.mLianXiBtn=(Button) view.findViewById(R.id.study_item_lianxi);
			
			view.setTag(mViewHolder);
		}
		
		// Both branches reach here with the holder on the tag: either the one just attached or the
		// one left by an earlier bind of this recycled view.
		ViewHolder mViewHolder=(ViewHolder)view.getTag();
		mViewHolder.mContent.setText(list.get(position).courseDiscription);
		mViewHolder.mTitle.setText(list.get(position).courseName);
		// The default picture is set first because a recycled row may still show the previous
		// course's picture; when the path is blank the default is all that is shown.
		mViewHolder.mImageView.setImageResource(R.drawable.exam_moren);
		
		// trim makes a path of only spaces count as blank, so no load is started for it.
		if(!list.get(position).jpgPath.trim().equals("")){
			Glide.with(context).load(list.get(position).jpgPath).into(mViewHolder.mImageView);
		}
		// Listeners are replaced on every bind so they read the position of the course now shown,
		// not the one this recycled row showed before.
		mViewHolder.mKeChengBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context, KeJianListActivity.class);
				i.putExtra("courseId", list.get(position).courseId);
				context.startActivity(i);
			}
		});
		
		mViewHolder.mLianXiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context, LianXiListActivity.class);
				// The exercise screen gets the course id as a String under "id", while the
				// course-material screen gets it unconverted under "courseId".
				i.putExtra("id", list.get(position).courseId+"");
				context.startActivity(i);
			}
		});
		return view;
	}
	
	public class ViewHolder{
		public TextView mContent;
		public TextView mTitle;
		public Button mLianXiBtn;
		public Button mKeChengBtn;
		public ImageView mImageView;
	}

}
