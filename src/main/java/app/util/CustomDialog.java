/*
 * Builds a themed dialog from the dialog layout. The Builder collects a title, message, button
 * texts and listeners, and create() copies them into the inflated views. A button with no text is
 * hidden, and a message takes the place of any custom content view. Button listeners receive the
 * dialog and the matching DialogInterface button constant. create() never dismisses the dialog, so
 * the listeners must do that.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivetia.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {

		super(context, theme);
	}

	public CustomDialog(Context context) {

		super(context);
	}

	/**
	 * Every setter except setSubtitle returns the builder for chaining. Nothing is read until
	 * create() runs, so the setters may be called in any order.
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String subtitle;
		private String message;
		private String positiveText, negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener,
				negativeListener;

		public Builder(Context context) {

			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {

			this.message = message;
			return this;
		}

		public Builder setTitle(int title) {

			// The resource variants resolve the text at once through the builder's context and
			// store it as a String.
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setMessage(int message) {

			this.message = (String) context.getText(message);
			return this;
		}

		public String getSubtitle() {

			return subtitle;
		}

		public Builder setContentView(View v) {

			this.contentView = v;
			return this;
		}

		/**
		 * Returns nothing, so it cannot sit in a setter chain.
		 */
		public void setSubtitle(String subtitle) {

			this.subtitle = subtitle;
		}

		/**
		 * 设置取消按钮
		 *
		 * @param positiveText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int positiveText,
				DialogInterface.OnClickListener listener) {

			// Despite the parameter name, this fills the negative button's text and listener.
			this.negativeText = (String) context.getText(positiveText);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 设置确认按钮
		 *
		 * @param positiveText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveText,
				DialogInterface.OnClickListener listener) {

			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮
		 *
		 * @param negativeText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeText,
				DialogInterface.OnClickListener listener) {

			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 设置确认按钮
		 *
		 * @param positiveText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveText,
				DialogInterface.OnClickListener listener) {

			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public CustomDialog create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// The layout is added here and is set again as the content view at the end of
			// create().
			View layout = inflater.inflate(R.layout.dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 设置标题按钮和消息
			if (!TextUtils.isEmpty(title))
				((TextView) layout.findViewById(R.id.title)).setText(title);

			Button subButton = ((Button) layout.findViewById(R.id.positiveButton));
			// The subtitle is written onto the positive button. A non-null positiveText below
			// overwrites it, and a null positiveText hides that button altogether.
			if (!TextUtils.isEmpty(subtitle))
				subButton.setText(subtitle);

			// Without a text the button is gone even if a listener was set. With a text but no
			// listener, the button shows but no click listener is attached to it.
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton)
						.setVisibility(View.GONE);
			}
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton)
						.setVisibility(View.GONE);
			}
			// When both are set, the message wins and the content view is never attached.
			// Otherwise the content container is emptied before contentView is added.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// 如果没有message，添加contentView
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(contentView);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
