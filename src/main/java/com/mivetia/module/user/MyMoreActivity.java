/*
 * Shows a "更多" screen with two rows, account management and platform introduction, each opening
 * its own activity through the shared onClick that switches on view id. The platform introduction
 * opens AnLiDetailActivity with the same value 871 passed twice: once as an int under "from" and
 * once as a String under "Nid". The title bar's left icon closes the screen.
 */
package com.mivetia.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivetia.R;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.module.welcome.AnLiDetailActivity;
import com.mivetia.view.TitleBarUI;

public class MyMoreActivity extends Activity implements View.OnClickListener{

	private RelativeLayout mGuanLi,mPingTai;
	private TitleBarUI mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
	}
	
	private void initView(){
		mGuanLi=(RelativeLayout) findViewById(R.id.zhanghuguanli_layout);
		mPingTai=(RelativeLayout) findViewById(R.id.pingtaijianjie_layout);
		mGuanLi.setOnClickListener(this);
		mPingTai.setOnClickListener(this);
		mTitleBar=(TitleBarUI) findViewById(R.id.my_more_titleBar);
		mTitleBar.setLeftImageResources(R.drawable.left);
		mTitleBar.setZhongjianText("更多");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhanghuguanli_layout:
			Intent i1=new Intent(this, ZhangHaoGuanLiActivity.class);
			startActivity(i1);
			break;
		case R.id.pingtaijianjie_layout:
			Intent i=new Intent(this, AnLiDetailActivity.class);
			// Sent both as an int and as a String under different keys, so the detail screen can
			// read whichever form it looks up.
			i.putExtra("from", 871);
			i.putExtra("Nid", "871");
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
