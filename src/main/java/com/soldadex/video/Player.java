/*
 * Wraps a MediaPlayer for audio from a URL. playUrl loads the source, starts playback and
 * schedules updateProgress, which reposts itself every second on the main looper to move the
 * SeekBar. stop removes that callback and releases the player, after which this instance cannot
 * play again.
 */
package com.soldadex.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * 音频播放器：播放URL，并每秒把播放进度显示到SeekBar上。
 */
public class Player {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private boolean prepared;// 加载失败时保持未就绪，不能播放
	private Handler handler = new Handler(Looper.getMainLooper());

	// 每秒更新进度条，拖动时不更新
	private Runnable updateProgress = new Runnable() {
		public void run() {
			if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Cast to long before multiplying so the product cannot overflow int. For
					// example, max 100, position 30000 and duration 120000 give 25.
					skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	public void playUrl(String url) {
		try {
			mediaPlayer.setDataSource(url);
			// prepare blocks the calling thread until the source is loaded.
			mediaPlayer.prepare();
			prepared = true;
			mediaPlayer.start();
			handler.postDelayed(updateProgress, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}
}
