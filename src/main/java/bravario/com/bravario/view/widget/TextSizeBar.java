/*
 * Wraps a SeekBar that picks a text size. It maps stored size values to fixed progress steps and
 * hands seek events to a TextSizeSeekListener built over the given views. The two-argument
 * constructor inflates the layout and sets the starting position from a per-user preference. The
 * other constructors do not inflate, so seekBar is set only when the bar is built through that
 * one.
 */
package bravario.com.bravario.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivetia.R;

import app.listener.TextSizeSeekListener;
import app.util.PrefUtil;

import bravario.com.bravario.common.MyApplication;

import java.util.List;

public class TextSizeBar extends LinearLayout {

    private SeekBar seekBar;
    private Context context;
    private TextSizeSeekListener.SizeAppliedListener sizeChangeListener;

    public void bindTextViews(List<TextView> textViews, List<ListView> tempList) {
        seekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(context, textViews, tempList));
    }

    public void setProgress(int size) {

        // Sizes map to steps of 10: 18 to 0, 20 to 10, 24 to 20, 26 to 30 and 28 to 40; any other
        // value, such as 22, falls back to 0.
        switch (size) {
            case 28:
                seekBar.setProgress(40);
                break;
            case 26:
                seekBar.setProgress(30);
                break;
            case 24:
                seekBar.setProgress(20);
                break;
            case 20:
                seekBar.setProgress(10);
                break;
            case 18:
                seekBar.setProgress(0);
                break;
            default:
                seekBar.setProgress(0);
                break;
        }
    }

    /**
     * Must be called before setTextlist to take effect, since setTextlist reads this field only
     * when it builds its listener.
     */
    public void setSizeChangeLinsener(TextSizeSeekListener.SizeAppliedListener listener) {
        sizeChangeListener = listener;
    }

    public void setTextlist(List<TextView> textViews) {
        TextSizeSeekListener listener = new TextSizeSeekListener(context, textViews);
        if (null != sizeChangeListener) {
            listener.setListener(sizeChangeListener);
        }
        // A SeekBar holds one change listener, so this replaces any listener set earlier by
        // bindTextViews or by a previous setTextlist.
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public TextSizeBar(Context context) {
        super(context);
    }

    public TextSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater mInflater = LayoutInflater.from(context);

        mInflater.inflate(R.layout.text_seekbar_layout, this);
        seekBar = (SeekBar) findViewById(R.id.curse_item_progress_tv);
        // The key is the user id followed by "SettingPopup_TextSize"; with no stored value the
        // default of 20 gives progress 10.
        int progress = PrefUtil.getInt(context, MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 20);
        setProgress(progress);
    }

    public TextSizeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
