/*
 * Wraps a MediaPlayer that streams audio from a URL and keeps a seek bar, time label and play
 * button in step with it. The constructor wires the player's listeners and starts a one-second
 * scheduled task whose ticks post message 0 to ProgressHandler, which updates the bar and label
 * from the current position. Callers set a PlayerCallback, call loadUrl, whose asynchronous
 * prepare ends in onPrepared, then play and pause; release stops the scheduler and frees the
 * player, after which play, pause and loadUrl cannot be used. The nested helpers read and write
 * the player's private fields directly.
 */
package app.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivetia.R;

import bravario.com.bravario.common.MyApplication;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 音频播放器
 */
public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener {
    private static final String TAG = "PlayerUtil";

    public MediaPlayer mediaPlayer; //音频播放对象

    /**
     * Set by PlayerSeekListener while the user drags and read through isSeeking; the progress task
     * instead checks whether the bar is pressed.
     */
    private boolean seeking = false;  //是否拖动进度条进行跳转操作

    private TextView timeText; //音频播放的当前时间和总时间
    private SeekBar seekBar;   //播放进度条
    private Handler progressHandler; //进度条消息处理器
    private ImageView playButton;  //播放按钮

    /**
     * Stays -1 until the first onPrepared; the progress handler and the label update in
     * updateProgress are skipped while it is -1.
     */
    private int duration = -1; //音频总时长
    private String durationText, mediaUrl; //音频总时长文字形式和音频源

    /**
     * The progress task starts at once and repeats every 1000 ms, so the bar and label refresh
     * once a second.
     */
    long initialDelay = 0, period = 1000;
    /**
     * One worker thread runs the progress task, which touches no views itself and hands off to
     * progressHandler.
     */
    private ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1); //用于音频进度刷新
    private TimerTask progressTask;  //音频进度状刷新任务

    private PlayButtonController buttonController;  //播放界面状态控制器

    /**
     * Last position in milliseconds chosen by a drag or by updateProgress; onPrepared shows it so
     * a restored position appears before playback.
     */
    private int seekPosition; //进度条拖动记录
    /**
     * True after onCompletion; play uses it to rewind the bar, and updateProgress uses it to skip
     * seeking and show the full duration.
     */
    private boolean completed; //音频播放完成状态
    /**
     * Must be set before a URL is prepared, because onPrepared calls it without a null check.
     */
    private PlayerCallback playerCallback; //播放器状态

    public AudioPlayer(SeekBar seekBar, TextView timeText,
                       ImageView playButton) {
        // Any failure while wiring is printed and swallowed, leaving the fields assigned so far.
        try {
            this.playButton = playButton;
            this.seekBar = seekBar;
            this.timeText = timeText;
            this.buttonController = new PlayButtonController(this);

            progressTask = new ProgressTimerTask(this);  //音频播放进度刷新任务
            // The handler binds to the constructing thread's looper, so handleMessage and its view
            // updates run on that thread rather than on the scheduler thread.
            progressHandler = new ProgressHandler(this); //音频播放进度刷新任务消息处理器

            mediaPlayer = new MediaPlayer();  //创建音频播放器
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);  //设置事件监听器
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnCompletionListener(this::onCompletion);
            seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));  //播放进度控制器监听器

            scheduler.scheduleAtFixedRate(progressTask, initialDelay, period,TimeUnit.MILLISECONDS);  //开始音频播放进度刷新任务
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Scales the buffered percentage to the bar's range; the long cast keeps max times percent
        // from overflowing int, e.g. max 200000 and percent 50 give 100000.
        seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
        Log.e(TAG, "缓冲===" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (timeText != null && !TextUtils.isEmpty(durationText))
            timeText.setText(durationText + " / "+durationText);
        if (buttonController != null) {
            buttonController.showCompleted(mp);
        }
        // Clearing durationText makes ProgressHandler rebuild it from duration on its next update
        // after playback resumes.
        completed = true;
        durationText = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The code picks the toast text, and a toast is shown for every error; code -38 also goes
        // to playerCallback and keeps the default text.
        String error = "未知错误";
        if (buttonController != null) {
            buttonController.showPlayIcon();
        }
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            error = "媒体错误未知";
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            error = "媒体错误服务器死亡";
        } else if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            error = "播放超时错误";
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            error = "未知错误";
        } else if (what == -38) {
            playerCallback.onError(mp, what, extra);
        }

        Toast.makeText(seekBar.getContext(), error, Toast.LENGTH_SHORT).show();
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion and playback is marked completed.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("mediaPlayer", "onPrepared");
        // Read only while still -1, so only the first preparation sets the bar maximum and the
        // label total.
        if (duration == -1) {
            duration = mediaPlayer.getDuration();
            seekBar.setMax(duration);
            durationText = formatTime(duration);
            timeText.setText(formatTime(seekPosition) + " / "+durationText);
        }
        playerCallback.onPrepared(mp);
    }

    /**
     * 开始播放
     */
    public void play() {
        try {
            // When already playing this only switches to the play icon and does not pause.
            if (mediaPlayer.isPlaying()) {
                if (buttonController != null) {
                    buttonController.showPlayIcon();
                }
            } else {
                // Without a loaded URL nothing starts and a toast reports the bad path.
                if (TextUtils.isEmpty(mediaUrl)) {
                    Toast.makeText(seekBar.getContext(), "音频路径错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // start after completion restarts from the beginning, so the flag is cleared and
                // the bar rewound to 0 to match.
                if (!TextUtils.isEmpty(mediaUrl) && completed ){
                    completed = false;
                    seekBar.setProgress(0);
                }
                mediaPlayer.start();
                if (buttonController != null) {
                    buttonController.showPauseIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放音频播放资源
     */
    public void release() {
        // After the first release mediaPlayer is null, so a second call skips the teardown; the
        // progress task also returns once it is null, covering a tick that races this.
        if (mediaPlayer != null) {
            progressTask.cancel();
            scheduler.shutdown();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (buttonController != null) {
            buttonController.reset();
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Pausing applies only while playing, but the play icon is shown either way.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (buttonController != null) {
            buttonController.showPlayIcon();
        }
    }

    /**
     * 播放服务器音频
     */
    public void loadUrl(String url) {
        try {
            mediaUrl = url;

            // reset returns a used player to the idle state that setDataSource requires.
            mediaPlayer.reset();
            Map<String, String> headers = null;
            // A Referer header is sent unless the URL contains either of the two listed host
            // names, in which case headers stay null.
            if (!url.contains("v.media.example") && !url.contains("v2.media.example")) {
                headers = new Hashtable<String, String>();
                headers.put("Referer", "http://mobile.media.example");
            }
            mediaPlayer.setDataSource(MyApplication.getAppContext(), Uri.parse(url),headers);//设置音频Uri
            // Returns at once; onPrepared runs when the stream is ready.
            mediaPlayer.prepareAsync();//准备播放
        } catch (IllegalArgumentException e) {
            // Every failure, including a null url reaching contains, is printed and swallowed,
            // with mediaUrl already updated.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化时间
     */
    private String formatTime(int ms) {
        // Drops the milliseconds and picks a format by length: 42000 gives 00:42, 75000 gives
        // 01:15, 3725000 gives 01:02:05.
        int s = ms / 1000;
        return  s < 60 ? String.format("00:%02d", s % 60) :
                s < 3600 ? String.format("%02d:%02d", s / 60, s % 60) :
                        String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    /**
     * 设置是否播放完成标志
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * 界面初始化重置参数
     */
    public void updateProgress(int currentPosition) {
        // Does nothing after release; when not completed it records and seeks to the position,
        // always moves the bar, and once duration is known shows the full duration if completed.
        if (mediaPlayer != null) {
            if (!completed) {
                this.seekPosition = currentPosition;
                mediaPlayer.seekTo(currentPosition);
            }

            seekBar.setProgress(currentPosition);
            if (timeText != null && duration != -1)
                timeText.setText(formatTime(completed ? duration : this.seekPosition)
                        + " / "+formatTime(duration));
        }
    }

    /**
     * 设置控制界面状态监听器
     */
    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public boolean isSeeking() {
        return this.seeking;
    }

    /**
     * 播放界面控制器
     */
    public static class PlayButtonController {
        private AudioPlayer owner;

        public PlayButtonController(AudioPlayer owner) {
            this.owner = owner;
        }

        void showPlayIcon() {
            // The icon's resource id is also stored as the view's tag so the current icon can be
            // read back; the button is re-enabled.
            owner.playButton.setImageResource(R.mipmap.au_paly);
            owner.playButton.setTag(R.mipmap.au_paly);
            owner.playButton.setEnabled(true);
        }

        void showPauseIcon() {
            owner.playButton.setImageResource(R.mipmap.au_zt);
            owner.playButton.setTag(R.mipmap.au_zt);
            owner.playButton.setEnabled(true);
        }

        void showCompleted(MediaPlayer mp) {
            // Shows the play icon and fills the bar to its maximum, leaving the button's enabled
            // state as it was.
            owner.playButton.setImageResource(R.mipmap.au_paly);
            owner.playButton.setTag(R.mipmap.au_paly);
            owner.seekBar.setProgress(owner.seekBar.getMax());
        }

        void reset() {
        }
    }

    /**
     * 进度条拖动监听器
     */
    static class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final AudioPlayer owner;

        public PlayerSeekListener(AudioPlayer owner) {
            this.owner = owner;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // isSeeking reports true from here until the touch ends.
            owner.seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            owner.seeking = false;
            // Seeks to the dropped position and remembers it in seekPosition, then relabels using
            // the player's own duration.
            owner.mediaPlayer.seekTo(owner.seekPosition = owner.seekBar.getProgress());
            int duration = owner.mediaPlayer.getDuration();
            if (owner.timeText != null) {
                owner.timeText.setText(owner.formatTime(owner.seekPosition)
                        + " / "+ owner.formatTime(duration));
            }
        }

    }

    /**
     * 音频播放进度刷任务
     */
    static class ProgressTimerTask extends TimerTask {
        private final AudioPlayer owner;

        public ProgressTimerTask(AudioPlayer owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Runs on the scheduler thread; returns once release has cleared the player.
            if (owner.mediaPlayer == null){
                return;
            }
            // Posts only while playing and while the bar is not pressed, so a drag in progress is
            // not overwritten by playback progress.
            if (owner.mediaPlayer.isPlaying()
                    && !owner.seekBar.isPressed()) {
                owner.progressHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 音频播放进度刷新消息处理器
     */
    static class ProgressHandler extends Handler {
        private final AudioPlayer owner;

        public ProgressHandler(AudioPlayer owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled, and only once duration is known; the position is read
            // here so view updates stay on the handler's thread.
            if (msg.what == 0) {
                if (owner.mediaPlayer != null
                        && owner.duration != -1) {
                    int positon = owner.mediaPlayer.getCurrentPosition();
                    owner.seekBar.setProgress(positon);
                    // Rebuilt here after onCompletion cleared it.
                    if (owner.durationText == null) {
                        owner.durationText = owner.formatTime(owner.duration);
                    }
                    if (owner.timeText != null && !TextUtils.isEmpty(owner.durationText)) {
                        owner.timeText.setText(owner.formatTime(positon)
                                + " / "+owner.durationText);
                    }
                    Log.e("PPP", positon + "==" + owner.duration);
                }
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    /**
     * onError is called only for error code -38; onPrepared runs after every preparation.
     */
    public interface PlayerCallback {
        boolean onError(MediaPlayer mp, int what, int extra);

        void onPrepared(MediaPlayer mp);
    }

}
