// 替身：Vitamio播放器SDK（外部SDK，这里无法获得）的MediaPlayer，包装Android的MediaPlayer。
package io.vov.vitamio;

public class MediaPlayer {
	private android.media.MediaPlayer mediaPlayer;

	public MediaPlayer(android.media.MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public void start() {
		mediaPlayer.start();
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
