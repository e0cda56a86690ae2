/*
 * Shows the options of one exam question as list rows and tracks which rows the user picks. The
 * constructor restores the saved pick from the AppStore.answerList entry at index what. A type "2"
 * question keeps its picks as flags in DuoXuan; every other type keeps one row index in DanXuan.
 * getView builds each row with a letter, the option text and a checkbox that reflects that state.
 * When checkable is true, a row click changes the state and calls notifyDataSetChanged so every
 * row is redrawn. The adapter never writes the selection back to AppStore.answerList.
 */
package com.mivetia.module.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.mode.ExamQuestionMode;
import com.mivetia.overall.AppStore;

/**
 * 考试界面的选项适配器
 *
 */
public class ExamMainAdapter extends BaseAdapter {
	
	public ExamQuestionMode mData;
	private Context context;

	/**
	 * getView labels row n with letters[n], so row 2 gets "C" whatever option text it shows.
	 */
	private String[] letters = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L",};
	/**
	 * Texts for the two rows of a type "3" question, by position.
	 */
	private String[] panduan = new String[] {"正确","错误"};
	public boolean checkable;//是否可点击
	/**
	 * Index of this question in both AppStore.answerList and AppStore.ExamInfo.
	 */
	private int what;
	/**
	 * Picked row for questions that are not type "2"; -1 means nothing is picked.
	 */
	public int DanXuan = -1;
	/**
	 * One flag per option for type "2" questions; it stays null for other types.
	 */
	public boolean[] DuoXuan;
	
	public ExamMainAdapter(Context context, ExamQuestionMode data,int what, boolean checkable) {
		this.context = context;
		this.mData = data;
		this.checkable = checkable;
		this.what = what;
		// The size comes from the ";"-separated options, so "a;b;c;d" gives 4 flags; a saved
		// selectId of "0,2" then sets flags 0 and 2.
		if(data.type.trim().equals("2")){//如果是多选就初始化
			DuoXuan = new boolean[data.options.split(";").length];
			if(AppStore.answerList.get(what).selectId != null && !AppStore.answerList.get(what).selectId.equals("")){				
				String[] selects = AppStore.answerList.get(what).selectId.split(",");
				for (int i = 0; i < selects.length; i++) {
					DuoXuan[Integer.parseInt(selects[i])] = true;
				}
			}
		}else{
			// For other types, selectId holds one row index, so "1" gives DanXuan = 1; null or ""
			// leaves it at -1.
			if(AppStore.answerList.get(what).selectId != null){				
				if(!AppStore.answerList.get(what).selectId.equals("")){
					DanXuan = Integer.parseInt(AppStore.answerList.get(what).selectId);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		if( mData.type.trim().equals("3")){//判断题只有正确和错误
			return 2;
		}else{			
			return mData.options.split(";").length;//选项用分号分开
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row's checked
		// state and listener come only from DanXuan or DuoXuan.
		View view = LayoutInflater.from(context).inflate(R.layout.item_select, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.exam_main_item_cb);
		viewHolder.mTextView = (TextView) view.findViewById(R.id.exam_main_item_tv);
		
		viewHolder.mCheckBox.setText(letters[position]);
		//如果是判断还得设置文字
		if( mData.type.trim().equals("3")){
			viewHolder.mTextView.setText(panduan[position]);
		}else{
			//如果是选择则按选项字母设置文字
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("A")){
				viewHolder.mTextView.setText(mData.options.split(";")[0]);
			}
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("B")){
				viewHolder.mTextView.setText(mData.options.split(";")[1]);
			}
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("C")){
				viewHolder.mTextView.setText(mData.options.split(";")[2]);
			}
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("D")){
				viewHolder.mTextView.setText(mData.options.split(";")[3]);
			}
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("E")){
				viewHolder.mTextView.setText(mData.options.split(";")[4]);
			}
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("F")){
				viewHolder.mTextView.setText(mData.options.split(";")[5]);
			}
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("G")){
				viewHolder.mTextView.setText(mData.options.split(";")[6]);
			}
			if(AppStore.ExamInfo.get(what).itemNo.split(",")[position].equals("H")){
				viewHolder.mTextView.setText(mData.options.split(";")[7]);
			}
		}
		viewHolder.mCheckBox.setEnabled(false);//这两句的作用只是为了这个复选框不能被点击，click事件还是让父亲先收到
		viewHolder.mCheckBox.setClickable(false);
		// The click listeners read this tag back as an Integer to learn which row was hit.
		view.setTag(position);//这样设置tag用来方便判断现在用户点击的是个啥
		
		if(!mData.type.trim().equals("2")){//单选
			if(DanXuan == position){
				viewHolder.mCheckBox.setChecked(true);
			}
			if(checkable){
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicking the picked row clears it to -1, and clicking any other row
						// moves the pick there; redrawing then unchecks the old row.
						if(DanXuan != (Integer)v.getTag()){
							DanXuan = (Integer)v.getTag();
						}else{
							DanXuan = -1;
						}
						notifyDataSetChanged();
					}
				});
			}
		}else{
			if(DuoXuan[position]){
				viewHolder.mCheckBox.setChecked(true);
			}
			//如果是多选且可以点击才加上点击事件
			if(checkable){
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each click flips only that row's flag, so any number of rows can be
						// checked.
						DuoXuan[(Integer) v.getTag()] = !DuoXuan[(Integer) v.getTag()];
						//通知列表重新加载
						notifyDataSetChanged();
					}
				});
			}
		}
		
		return view;
	}

	/**
	 * Used only as local holder inside getView; it is never stored as the row's tag, which holds
	 * the position.
	 */
	public class ViewHolder{
		public CheckBox mCheckBox;
		public TextView mTextView;
	}
	
}
