/*
 * Displays a static trial-account screen whose title bar shows a fixed title and whose left button
 * closes the activity; no data is loaded.
 */
package com.mivetia.module.welcome;

import android.app.Activity;
import android.os.Bundle;

import com.mivetia.R;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.view.TitleBarUI;

public class CeShiZhangHaoActivity extends Activity{
	private TitleBarUI mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ceshizhanghao);
		initView();
	}

	private void initView(){
		mTitleBar = (TitleBarUI) findViewById(R.id.ceshizhanghao_titleBar);
		mTitleBar.setZhongjianText("试用账户");
		mTitleBar.setLeftImageResources(R.drawable.left);
		// Only the left action does anything; the middle and right callbacks are empty.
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
	}
}
