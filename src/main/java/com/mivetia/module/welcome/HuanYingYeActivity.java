/*
 * Splash screen: a background thread sleeps 2000 ms, then posts to a handler created with the
 * activity. The handler opens WelcomeActivity and finishes this one, so Back does not return to
 * it.
 */
package com.mivetia.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivetia.R;

/**
 * 欢迎页，两秒后跳转到WelcomeActivity
 */
public class HuanYingYeActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huanyingye);
		
		new Thread(){
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, no message is sent and the screen stays.
					sleep(2000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(HuanYingYeActivity.this,WelcomeActivity.class);
			startActivity(i);
			finish();
		}
	};
	
}
