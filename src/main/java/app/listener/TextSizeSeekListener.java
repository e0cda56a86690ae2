/*
 * Applies the text size picked on a seek bar when the user lifts the finger, to the given text
 * views and to the views of each list's OptionAdapter, snaps the bar to its band's step, and
 * stores the size per user. Progress maps to bands: 5 to 15 gives 20sp at step 10, 16 to 25 gives
 * 24sp at 20, 26 to 35 gives 26sp at 30, 36 to 40 gives 28sp at 40, and anything else gives 18sp
 * at 0. An optional SizeAppliedListener is told once all views are updated.
 */
package app.listener;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.adapter.OptionAdapter;
import app.util.PrefUtil;

import bravario.com.bravario.common.MyApplication;

import java.util.List;

/**设置、字号
 */
public class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener{
    private List<TextView> textViews;
    /**
     * Null when built with the two-argument constructor; onStopTrackingTouch checks it before use.
     */
    private List<ListView> listViews;
    private Context context;
    private SizeAppliedListener listener;

    public SizeAppliedListener getListener() {
        return listener;
    }

    public void setListener(SizeAppliedListener listener) {
        this.listener = listener;
    }

    public  TextSizeSeekListener(Context context, List<TextView> textViews, List<ListView> listViews){
        this.textViews=textViews;
        this.listViews=listViews;
        this.context=context;
    }
    public  TextSizeSeekListener(Context context, List<TextView> textViews){
        this.textViews=textViews;
        this.context=context;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Example: dropping the bar at 17 sets 24sp on every view, moves the bar to 20 and stores 24.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is read once, so the setProgress calls below do not change index and every view
        // gets the same size.
        int index = seekBar.getProgress();
        // Stays 18 when no band matches, as for progress 3 or 45.
        int pix=18;
        for (TextView textView:textViews) {
            if (index <= 15 && index >= 5) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                seekBar.setProgress(10);
                pix=20;
            } else if (index <= 25 && index > 15) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                seekBar.setProgress(20);
                pix=24;
            } else if (index <= 35 && index > 25) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                seekBar.setProgress(30);
                pix=26;
            } else if (index <= 40 && index > 35) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                seekBar.setProgress(40);
                pix=28;
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                seekBar.setProgress(0);
            }
            // Saved under the user id followed by SettingPopup_TextSize, once per view with the
            // same value; if neither list yields a view nothing is saved, and getUserInfo must
            // return a user.
            PrefUtil.putInt(context, MyApplication.getUserInfo().userid+ "SettingPopup_TextSize",pix);
        }
        if (listViews!=null) {
            for (ListView listView : listViews) {
                // Each list's adapter must be an OptionAdapter, whose getViews supplies the rows'
                // text views.
                for (TextView textView : ((OptionAdapter)(listView.getAdapter())).getViews()) {
                    if (index <= 15 && index >= 5) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        seekBar.setProgress(10);
                        pix=20;
                    } else if (index <= 25 && index > 15) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        seekBar.setProgress(20);
                        pix=24;
                    } else if (index <= 35 && index > 25) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                        seekBar.setProgress(30);
                        pix=26;
                    } else if (index <= 40 && index > 35) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                        seekBar.setProgress(40);
                        pix=28;
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        seekBar.setProgress(0);
                    }
                    PrefUtil.putInt(context, MyApplication.getUserInfo().userid+"SettingPopup_TextSize",pix);
                }
            }
        }
        // Notified only after every view has its new size.
        if (listener!=null)
            listener.onSizeApplied();
    }
    public interface SizeAppliedListener{
        public void onSizeApplied();
    }
}
