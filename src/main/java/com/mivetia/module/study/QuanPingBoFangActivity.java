/*
 * Plays the video at the "url" extra full screen through Vitamio, stretched to the view, and
 * resumes it at the "Time" extra. Once the player is prepared, a background thread polls every 100
 * ms until playback has started, then posts to mHandler, which seeks on the main thread. Pressing
 * back reports the current position to the KeJianListDetailActivity instance before stopping
 * playback. onResume and onPause set KeJianListActivity's add value to 1 and 0 while this screen
 * is in front.
 */
package com.mivetia.module.study;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.mivetia.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class QuanPingBoFangActivity extends Activity {

	private VideoView mView;
	/**
	 * Volatile so the polling thread sees the flag set in onDestroy and stops waiting for playback
	 * that will not start.
	 */
	private volatile boolean mDestroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(this);
		setContentView(R.layout.activity_quanping);
		String url = getIntent().getStringExtra("url");
		Uri uri = Uri.parse(url);
		
		mView = (VideoView) findViewById(R.id.quanping_view);
		MediaController mController = new MediaController(this);
		mView.setMediaController(mController);
		mView.setVideoURI(uri);
		
		mView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
		mView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				Log.i("CYX","seekTo"+getIntent().getLongExtra("Time", 0));
				// Wait until playback has started before seeking to the saved position
				new Thread(){
					public void run() {
						try {
							while (!mView.isPlaying() && !mDestroyed) {
								sleep(100);
							}
							if (!mDestroyed) {
								mHandler.sendEmptyMessage(0);
							}
						} catch (InterruptedException e) {
							// An interrupt ends the wait without seeking.
							e.printStackTrace();
						}
					};
				}.start();
				
			}
		});

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeJianListDetailActivity.getInstance().setReturn(mView.getCurrentPosition(),true);
			mView.stopPlayback();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// With no "Time" extra, the default of 0 seeks to the start.
			mView.seekTo(getIntent().getLongExtra("Time", 0));
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		KeJianListActivity.getInstance().setAdd(1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		KeJianListActivity.getInstance().setAdd(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		mView.stopPlayback();
	}
}
