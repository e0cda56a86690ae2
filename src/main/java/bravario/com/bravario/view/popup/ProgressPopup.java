/*
 * Bar with a left and a right button and, in mode 1, a seek bar. Taps and the end of a seek drag
 * are forwarded to listeners set by the caller. The layout depends on mode, which SimplePopup's
 * constructor cannot see, so createContentView returns null and this constructor inflates and sets
 * the content itself.
 */
package bravario.com.bravario.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.mivetia.R;

import app.util.DensityUtils;

public class ProgressPopup extends SimplePopup {
    private Button leftButton;
    private Button rightButton;
    public SeekBar progressBar;
    private OnSeekListener seekListener;
    private OnActionListener actionListener;
    private int mode;

    public ProgressPopup(Context context, boolean isLeftGreen, boolean isRightGreen, int mode) {
        super(context);
        // Mode 0 uses the plain button layout, and any other value uses the text-and-progress
        // layout.
        if (mode == 0)
            contentView = LayoutInflater.from(this.context).inflate(R.layout.popup_progress_layout, null);
        else
            contentView = LayoutInflater.from(this.context).inflate(R.layout.popup_text_progress_layout, null);
        setContentView(contentView);
        this.mode = mode;
        rightButton = (Button) contentView.findViewById(R.id.rightbtn);
        leftButton = (Button) contentView.findViewById(R.id.leftbtn);
        // Only mode 1 looks up and wires the seek bar. progressBar stays null in other modes, so
        // setProgress needs mode 1.
        if (mode == 1) {
            progressBar = (SeekBar) contentView.findViewById(R.id.curse_item_progress);
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only the release is forwarded, so the listener gets one value per drag
                    // rather than every step.
                    seekListener.onStopTrackingTouch(seekBar);
                }
            });
        }
        // Each button is green when its flag is set and main blue otherwise.
        if (isLeftGreen) {
            leftButton.setTextColor(context.getResources().getColor(R.color.text_gree));
        } else {
            leftButton.setTextColor(context.getResources().getColor(R.color.main_blue));
        }
        if (isRightGreen) {
            rightButton.setTextColor(context.getResources().getColor(R.color.text_gree));
        } else {
            rightButton.setTextColor(context.getResources().getColor(R.color.main_blue));
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are passed so the listener can restyle either one.
                actionListener.onRightClick(leftButton, rightButton);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onLeftClick(leftButton, rightButton);
            }
        });
    }

    /**
     * Must be set before either button is tapped, because both click handlers call it directly.
     */
    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void setSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void adjustSize(int width, int height) {
        // The width is the full screen less 10 dp, and the height is a fixed 50 dp.
        setWidth(width - DensityUtils.dp2px(context, 10));
        setHeight(DensityUtils.dp2px(context, 50));
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public interface OnActionListener {
        void onRightClick(Button leftButton, Button rightButton);

        void onLeftClick(Button leftButton, Button rightButton);
    }

    public interface OnSeekListener {
        void onStopTrackingTouch(SeekBar seekBar);
    }

}
