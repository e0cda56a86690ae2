/*
 * Bottom sheet with two caller-labelled action buttons and a cancel button, shown full width with
 * a slide animation over a translucent dark background. Both action buttons share the caller's
 * click listener, which tells them apart by view id. Cancel closes the sheet, and so does any
 * finger lift on the content area that no button consumes.
 */
package bravario.com.bravario.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivetia.R;

public class PhotoPickPopup extends PopupWindow {
    private View contentView;
    private TextView takePhotoButton;
    private TextView pickPhotoButton;
    private TextView cancelButton;

    /**
     * takePhoto and pickPhoto are only the texts shown on the two action buttons. Their view ids
     * stay fixed by the layout.
     */
    public PhotoPickPopup(Activity context, View.OnClickListener listener, String takePhoto, String pickPhoto) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_layout, null);
        // 设置按钮监听
        takePhotoButton = (TextView) contentView.findViewById(R.id.btn_take_photo);
        takePhotoButton.setText(takePhoto);
        pickPhotoButton = (TextView) contentView.findViewById(R.id.btn_pick_photo);
        pickPhotoButton.setText(pickPhoto);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The popup does not dismiss itself after an action click; closing is left to the caller's
        // listener.
        pickPhotoButton.setOnClickListener(listener);
        takePhotoButton.setOnClickListener(listener);
        this.setContentView(contentView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setOutsideTouchable(true);
        // Focusable, so the window takes key input while it is shown.
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimPopBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 触摸抬起时销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                // Each touch reaching the content view is consumed, and the popup closes on the
                // finger lift wherever it lands.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
    }

}
