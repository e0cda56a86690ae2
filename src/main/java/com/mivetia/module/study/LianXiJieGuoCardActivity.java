/*
 * Shows the answer card screen: a title bar labelled "答题卡" whose left button closes the screen,
 * the "Title" extra in a text view, and a grid filled by LianXiJieGuoCardAdapter.
 */
package com.mivetia.module.study;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.view.TitleBarUI;

public class LianXiJieGuoCardActivity extends BaseActivity {
	private TitleBarUI mTitleBar;
	private TextView mTextView;
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianxianswercard);
		initView();
		// Only the context is passed, so the grid's content is not chosen by this screen.
		LianXiJieGuoCardAdapter ua = new LianXiJieGuoCardAdapter(LianXiJieGuoCardActivity.this);
		mGridView.setAdapter(ua);
	}

	private void initView() {
		mTextView = (TextView) findViewById(R.id.lianxi_answercard_title_tv);
		mTitleBar = (TitleBarUI) findViewById(R.id.lianxi_answercard_titlebar);
		mGridView = (GridView) findViewById(R.id.lianxi_answercard_gridview);

		mTitleBar.setZhongjianText("答题卡");
		mTitleBar.setLeftImageResources(R.drawable.left);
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
		mTextView.setText(getIntent().getStringExtra("Title"));
	}
}
