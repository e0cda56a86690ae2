/*
 * Bound service whose binder owns one AudioPlayer and gives bound clients play, pause, stop, seek
 * and state checks. setupPlayer must run first, because every other binder method does nothing, or
 * returns false, while no player exists. onBind returns a fresh binder on each call, so each
 * binding controls its own player.
 */
package bravario.com.bravario.fragment;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AudioPlayer;

/**
 * 音频播放服务，把音频播放器的操作放在一个服务里面做处理
 */
public class MediaPlayerService extends Service {
    private final static String TAG = "MediaService";
    /**
     * 对外提供音频播放器操作的Binder
     */
    public class MediaPlayerBinder extends Binder {
        private AudioPlayer player;
        /**
         * Any earlier player is released before the new one is built, so calling this again moves
         * the binder to the new URL and views.
         */
        public void setupPlayer(SeekBar seekBar, TextView durationText, ImageView playImage,String url,AudioPlayer.PlayerCallback callback) {
            if (player != null) {
                player.release();
            }
            player = new AudioPlayer(seekBar,durationText,playImage);
            player.setPlayerCallback(callback);
            player.loadUrl(url);//加载音频资源
        }
        public boolean isPlaying(){
            if(player !=null){
                // Reads the player's mediaPlayer field directly and returns false when either the
                // player or its media player is missing.
                return player.mediaPlayer != null && player.mediaPlayer.isPlaying();
            }
            return false;
        }
public void pause(){
    if(player !=null){
        player.pause();
    }
}
        public void resume() {
            if (player != null) {
                player.play();
            }
        }
        public void stop() {
            if (player != null) {
                // The reference is kept after release, so later calls still reach the released
                // player until setupPlayer replaces it.
                player.release();
            }
        }
        public void setMuted(boolean muted) {
            if (player != null) {
                player.setCompleted(muted);
            }
        }
        public void seekTo(int msec) {
            if (player != null) {
                player.updateProgress(msec);
            }
        }
        public void release() {
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MediaPlayerBinder();
    }

}
