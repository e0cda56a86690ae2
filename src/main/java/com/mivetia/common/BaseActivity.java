/*
 * Base screen holding one lazily created, non-cancelable progress dialog that showDialog and
 * dismissDialog reuse, plus a click timestamp for subclasses.
 */
package com.mivetia.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 页面基类：加载对话框与点击间隔
 */
public class BaseActivity extends Activity {

	/** 上次点击的时间，子类用来防止重复点击 */
	protected long ClickTime = 0;

	private ProgressDialog mDialog;

	/**
	 * 显示加载对话框
	 */
	public void showDialog(String message) {
		if (isFinishing()) {
			return;
		}
		// The same dialog object is reused, so later calls only change its message.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage(message);
		mDialog.show();
	}

	/**
	 * 关闭加载对话框，没有显示时不做任何事
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing() && !isDestroyed()) {
			mDialog.dismiss();
		}
	}

}
