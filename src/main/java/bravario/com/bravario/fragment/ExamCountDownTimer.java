/*
 * Counts down to an exam for CurseFragment. Each tick passes the remaining whole seconds to the
 * fragment. When it finishes, it shows the started-exam text, hides the timer, and makes the exam
 * title clickable. It also collapses the yugao section.
 */
package bravario.com.bravario.fragment;

import android.os.CountDownTimer;
import android.view.View;

import com.mivetia.R;

import app.util.ThemeUtil;

import bravario.com.bravario.mode.ExamMode;

class ExamCountDownTimer extends CountDownTimer {
  final CurseFragment outerFragment;
  final ExamMode examMode;
  
  ExamCountDownTimer(CurseFragment outerFragment, long millisInFuture, long countDownInterval, ExamMode examMode) {
    super(millisInFuture, countDownInterval);
    this.outerFragment = outerFragment;
    this.examMode = examMode;
  }

  @Override
  public void onFinish() {
    this.outerFragment.beingTestText.setVisibility(View.VISIBLE);
    this.outerFragment.timeLayout.setVisibility(View.GONE);
    // The title only routes clicks to the fragment after the countdown has ended.
    this.outerFragment.examTitleLayout.setOnClickListener(this.outerFragment);
    this.outerFragment.examTitleText.setText(this.examMode.examName);
    // The text color is chosen only while the fragment is attached, because getActivity supplies
    // the theme and resources.
    if (this.outerFragment.getActivity() != null) {
      if (ThemeUtil.getTheme(this.outerFragment.getActivity()) == R.style.AppTheme_Dark) {
        this.outerFragment.examTitleText.setTextColor(this.outerFragment.getActivity().getResources().getColor(R.color.white));
      } else {
        this.outerFragment.examTitleText.setTextColor(this.outerFragment.getActivity().getResources().getColor(R.color.text_black));
      } 
    }
    this.outerFragment.yugaoLayout.setVisibility(View.GONE);
    this.outerFragment.showYugaoImage.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Integer division truncates the remaining time, so 5999 ms reports 5 seconds.
    long tempLong = millisUntilFinished / 1000L;
    this.outerFragment.updateCountdown(tempLong);
  }
}
