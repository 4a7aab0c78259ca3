/*
 * Plays the video named by the "url" extra in a Vitamio VideoView, with the "title" extra shown in
 * the media controller, but only after the Vitamio library check passes. A loading dialog stays up
 * until the player is prepared or reports an error. onCreate records this app UID's
 * received-plus-transmitted byte total as a baseline. Once playback is prepared, a one-second
 * timer measures the bytes used since that baseline and posts the formatted size to a Handler,
 * which writes it into text_mobile. onDestroy stops the timer, and Back returns RESULT_CANCELED.
 */
package com.soldadex.video;

import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.soldadex.R;
import com.soldadex.utils.TextFormater;
import com.soldadex.widget.CustomDialog;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewPlayer extends Activity {
	private VideoView mVideoView;

	private TextView text_mobile;

	private String title = "";

	private String path = "";

	private long playTime = 0;

	/**
	 * Byte baseline taken in onCreate; every later reading of currByte is measured against it.
	 */
	private long totalByte = 0;

	private long currByte = 0;

	private int uid = 0;

	private Timer timer;

	private TimerTask timerTask;

	private CustomDialog loadingProgress;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// If the check fails, nothing below runs, so the views, path and listeners all stay unset.
		if (LibsChecker.checkVitamioLibs(this)) {

			setContentView(R.layout.videoview);

			mVideoView = (VideoView) findViewById(R.id.surface_view);

			text_mobile = (TextView) findViewById(R.id.text_mobile);

			title = getIntent().getStringExtra("title");

			path = getIntent().getStringExtra("url");

			loadingProgress = new CustomDialog(this);
			loadingProgress.setCanceledOnTouchOutside(false);
			loadingProgress.show();
			// With no address, only the dialog and toast run: no player is configured, and the
			// timer never starts because only onPrepared starts it.
			if (path == null || "".equals(path)) {
				loadingProgress.dismiss();
				Toast.makeText(this, "播放地址无效！", Toast.LENGTH_LONG).show();
			} else {
				mVideoView.setVideoPath(path);
				MediaController mMediaController = new MediaController(this);
				mMediaController.setFileName(title);
				mVideoView.setMediaController(mMediaController);
				mVideoView.requestFocus();
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						loadingProgress.dismiss();
						mediaPlayer.start();
						startTask();
					}
				});
				mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
						loadingProgress.dismiss();
						return false;
					}
				});
				uid = android.os.Process.myUid();
				long received = TrafficStats.getUidRxBytes(uid);
				long transmitted = TrafficStats.getUidTxBytes(uid);
				totalByte = received + transmitted;
			}

		}
	}

	/**
	 * Any earlier timer is cancelled first, so a second prepare callback still leaves just one
	 * timer running.
	 */
	protected void startTask() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				long received = TrafficStats.getUidRxBytes(uid);
				long transmitted = TrafficStats.getUidTxBytes(uid);
				if (received != TrafficStats.UNSUPPORTED
						|| transmitted != TrafficStats.UNSUPPORTED) {
					// For example, a baseline of 5,000,000 and a current total of 5,300,000 give
					// 300,000 bytes, which is then formatted for display.
					currByte = (received + transmitted) - totalByte;
					Message msg = new Message();
					msg.obj = TextFormater.dataSizeFormat(currByte);
					// The TimerTask runs on the timer's own thread, so the text goes through the
					// Handler, which sets it on the thread the Handler was created on.
					handler.sendMessage(msg);
				}
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String bt = (String) msg.obj;
			text_mobile.setText(bt);
		}
	};

	@Override
	protected void onDestroy() {
		// timer is still null if playback was never prepared.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish();
	}

}
