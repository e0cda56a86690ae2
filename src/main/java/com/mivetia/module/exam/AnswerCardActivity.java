/*
 * Shows a grid with one cell per entry in AppStore.answerList, under a title bar whose left button
 * closes the screen. Tapping a cell leaves its index in AppStore.answerCardSelect and finishes the
 * activity. While in the foreground it sets ExamMainActivity's add value to 1, and back to 0 on
 * pause.
 */
package com.mivetia.module.exam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.view.TitleBarUI;

/**
 * 答题卡页面
 */
public class AnswerCardActivity extends Activity {
	private TitleBarUI mTitleBar;
	private TextView mTitleTv;
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_activity_answercard);
		initView();

		AnswerCardAdapter adapter = new AnswerCardAdapter(this);
		mGridView.setAdapter(adapter);
	}

	protected void onPause() {
		super.onPause();
		// Paired with onResume so the value is 1 only while this screen is visible.
		ExamMainActivity.getInstance().setAdd(0);
	}

	protected void onResume() {
		super.onResume();
		ExamMainActivity.getInstance().setAdd(1);
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.answercard_title_tv);
		mTitleBar = (TitleBarUI) findViewById(R.id.answercard_titlebar);
		mGridView = (GridView) findViewById(R.id.answercard_gridview);

		mTitleBar.setZhongjianText("答题卡");
		mTitleBar.setLeftImageResources(R.drawable.left);
		mTitleBar.setListener(new TitleBarListener() {

			public void zuobian() {
				AnswerCardActivity.this.finish();
			}

			public void zhongjian() {
			}

			public void youbian() {
			}

		});

		// The heading comes from the launching intent's "Title" extra.
		mTitleTv.setText(getIntent().getStringExtra("Title"));
	}
}
