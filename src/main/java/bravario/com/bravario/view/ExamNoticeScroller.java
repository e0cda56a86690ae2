/*
 * Cycles exam notice texts on a vertical scroll text view. start shows the first exam and posts
 * showNext, which advances position modulo the list size, shows that text and reposts itself every
 * interval. The click listener reads the same position, so it reports whichever exam is showing.
 * All posting goes through a main-looper Handler, and only stop ends the repeating callback.
 */
package bravario.com.bravario.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import bravario.com.bravario.mode.ExamMode;

import java.util.List;

/**
 * 考试预告轮播：每隔一段时间在AutoVerticalScrollTextView上换下一场考试的提示，
 * 点击时报告当前考试的位置和提示文字
 */
public class ExamNoticeScroller {

    public interface OnExamClickListener {
        void onExamItemClick(int position, CharSequence title);
    }

    private final AutoVerticalScrollTextView textView;
    private final List<ExamMode> exams;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 3000;
    private int position = 0;
    private OnExamClickListener listener;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            // Wraps round: with three exams, positions run 0, 1, 2, 0.
            position = (position + 1) % exams.size();
            textView.setText(exams.get(position).getNotifiString());
            handler.postDelayed(this, interval);
        }
    };

    public ExamNoticeScroller(AutoVerticalScrollTextView textView, List<ExamMode> exams) {
        this.textView = textView;
        this.exams = exams;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExamItemClick(position, exams.get(position).getNotifiString());
                }
            }
        });
    }

    /** 换下一条的间隔（毫秒） */
    public ExamNoticeScroller setInterval(int interval) {
        // Takes effect from the next post; a callback already waiting keeps its old delay.
        this.interval = interval;
        return this;
    }

    public void setOnExamClickListener(OnExamClickListener listener) {
        this.listener = listener;
    }

    /** 显示第一条并开始轮播 */
    public void start() {
        // Removing first keeps a repeated start from running two loops at once.
        handler.removeCallbacks(showNext);
        position = 0;
        // Needs a non-empty list, since get(0) on an empty one throws.
        textView.setText(exams.get(position).getNotifiString());
        handler.postDelayed(showNext, interval);
    }

    public void stop() {
        handler.removeCallbacks(showNext);
    }
}
