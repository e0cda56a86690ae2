/*
 * Replaces the listener of the inherited bar's seek bar so that nothing happens while dragging.
 * When the finger lifts, the thumb position becomes a font size in sp. That size goes to the
 * inherited setProgress and to the analysis adapter, which then rebinds its pages. The size is
 * also saved under a key built from the logged-in user id.
 */
package bravario.com.bravario.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.mivetia.R;

import app.util.PrefUtil;

import bravario.com.bravario.common.MyApplication;

import shared.app.core.adapter.ExerAnalysisAdapter;

/**
 * 查看解析页的字号条：与TextSizeBar相同的档位，松手后把字号交给解析的adapter并按用户保存
 */
public class TextSizeBar2 extends TextSizeBar {

    public TextSizeBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The seek bar is looked up by id, so call this after the layout is inflated; a second call
     * replaces the listener, and only the last adapter is then resized.
     */
    public void setAdapterList(final ExerAnalysisAdapter adapter) {
        SeekBar seekBar = (SeekBar) findViewById(R.id.curse_item_progress_tv);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            /**
             * 档位同TextSizeSeekListener：5–15 → 20sp，16–25 → 24sp，26–35 → 26sp，36–40 → 28sp，其余 → 18sp
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: progress 20 falls in 16–25 and gives 24; progress 3 matches no range
                // and keeps the default 18, as does any value above 40.
                int index = seekBar.getProgress();
                int size = 18;
                if (index <= 15 && index >= 5) {
                    size = 20;
                } else if (index <= 25 && index > 15) {
                    size = 24;
                } else if (index <= 35 && index > 25) {
                    size = 26;
                } else if (index <= 40 && index > 35) {
                    size = 28;
                }
                setProgress(size);
                // The size is stored before notifyDataSetChanged because the rebinding pages read
                // it during convert.
                adapter.setTextSize(size);
                adapter.notifyDataSetChanged();
                // The key starts with the user id, so each account keeps its own size; getUserInfo
                // is dereferenced directly here.
                PrefUtil.putInt(getContext(), MyApplication.getUserInfo().userid + "SettingPopup_TextSize", size);
            }
        });
    }
}
