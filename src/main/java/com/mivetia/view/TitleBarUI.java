/*
 * Title bar that inflates its own layout and falls back to a red background when none is given. A
 * tap on the left image goes to the listener's zuobian, and a tap on the title goes to zhongjian.
 * Taps made before setListener are ignored.
 */
package com.mivetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivetia.R;
import com.mivetia.listener.TitleBarListener;

/**
 * 标题栏：左边按钮和中间标题，点击交给TitleBarListener
 */
public class TitleBarUI extends RelativeLayout {
	private ImageView leftImage;
	private TextView zhongjianText;
	private TitleBarListener listener;

	public TitleBarUI(Context context) {
		this(context, null);
	}

	public TitleBarUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title_bar_ui, this);
		// Checked after inflation so that a background set by XML attributes in the super
		// constructor wins over the default.
		if (getBackground() == null) {
			setBackgroundResource(R.color.pad_shouye_red);
		}
		leftImage = (ImageView) findViewById(R.id.titlebar_ui_left_img);
		zhongjianText = (TextView) findViewById(R.id.titlebar_ui_title_text);
		// The listener field is read at tap time, so setListener may be called at any point after
		// construction.
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.zuobian();
				}
			}
		});
		zhongjianText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.zhongjian();
				}
			}
		});
	}

	/** 中间的标题 */
	public void setZhongjianText(String text) {
		zhongjianText.setText(text);
	}

	/** 显示左边的按钮 */
	public void setLeftImageResources(int resId) {
		leftImage.setImageResource(resId);
		leftImage.setVisibility(View.VISIBLE);
	}

	public void setListener(TitleBarListener listener) {
		this.listener = listener;
	}
}
