/*
 * Plays the video from the "url" extra and, around it, manages a paged comment list, comment
 * posting, a praise count with a praise toggle, and a portrait/fullscreen switch. onCreate reads
 * the ID, url and type_id extras and the stored user_id, area_id and user_name. It then requests
 * comment page 1 and starts the player, whose traffic baseline and timer work as in the simpler
 * player. Each network call runs on a new thread and posts its reply to one Handler, which picks a
 * branch by the message's what code. A page-1 refresh leads to a praise-count request, which in
 * turn leads to a praise-state request. Back returns the traffic used, the play time and type_id
 * in the result Intent.
 */
package com.soldadex.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.LoginActivity;
import com.soldadex.R;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.StringUtils;
import com.soldadex.utils.TextFormater;
import com.soldadex.widget.CustomDialog;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewPlayer_NEW extends Activity implements View.OnClickListener {

	private VideoView mVideoView;

	private FrameLayout frame_video;
	// 发表评论
	private EditText edit_comment;
	private Button btn_send;
	// 全屏
	private Button btn_control;
	// 评论区域、评论提示
	private LinearLayout lay_comments;
	private TextView comment_tip;
	// 加载更多
	private LinearLayout load_more;
	private LinearLayout layout_loadmore;
	// 点赞
	private Button btn_nopraiseNew;
	private Button btn_ispraiseNew;
	private TextView txt_praiseNew;

	private TextView t_tag;

	private String path = "";

	private long playTime = 0;

	private long totalByte = 0;

	/**
	 * Updated only by the timer and read when Back is pressed.
	 */
	private long currByte = 0;

	private int uid = 0;

	private Timer timer;

	private TimerTask timerTask;

	private CustomDialog loadingProgress;
	private UserHtttpService mHttpService;

	/**
	 * Holds the reply the Handler is currently processing; initConments also reads its "rows".
	 */
	private JSONObject jsonc = null;

	/**
	 * Set directly by the addComment worker thread before it sends WHAT_C_PUB, because that
	 * message carries no object.
	 */
	private JSONObject jsonp = null;

	private String ID = "";

	// 用户信息
	private String user_id;
	private String user_name;
	private String area_id;
	// 评论内容
	private String comment = "";

	// 页数、行数/每页、总记录数
	private int page = 1;
	private int rows = 20;
	private int totalRecords = 0;
	/**
	 * Either "0" or "1". It is set from the praise-state and praise replies and is passed
	 * unchanged to the next goVideoPraise call.
	 */
	private String flag = "0";

	private String type_id;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (LibsChecker.checkVitamioLibs(this, R.string.init_decoders)) {
			setContentView(R.layout.videoview_new);
			ID = getIntent().getStringExtra("ID");
			path = getIntent().getStringExtra("url");
			type_id = getIntent().getStringExtra("type_id");
			user_id = SharedPreferencesUtil.getString(
					VideoViewPlayer_NEW.this, "user_id");
			area_id = SharedPreferencesUtil.getString(
					VideoViewPlayer_NEW.this, "area_id");
			// An empty stored area falls back to "201"; onActivityResult repeats the same rule
			// after a login.
			if (area_id.equals("")) {
				area_id = "201";
			}
			user_name = SharedPreferencesUtil.getString(
					VideoViewPlayer_NEW.this, "user_name");

			mVideoView = (VideoView) findViewById(R.id.surface_view);
			frame_video = (FrameLayout) findViewById(R.id.frame_video);
			edit_comment = (EditText) findViewById(R.id.edit_comment);
			btn_send = (Button) findViewById(R.id.btn_send);
			btn_control = (Button) findViewById(R.id.btn_control);
			lay_comments = (LinearLayout) findViewById(R.id.lay_comments);
			comment_tip = (TextView) findViewById(R.id.comment_tip);
			t_tag = (TextView) findViewById(R.id.t_tag);
			// 点赞
			btn_nopraiseNew = (Button) findViewById(R.id.btn_nopraiseNew);
			// 取消点赞
			btn_ispraiseNew = (Button) findViewById(R.id.btn_ispraiseNew);
			txt_praiseNew = (TextView) findViewById(R.id.txt_praiseNew);

			btn_nopraiseNew.setOnClickListener(this);
			btn_ispraiseNew.setOnClickListener(this);
			btn_send.setOnClickListener(this);
			btn_control.setOnClickListener(this);

			mHttpService = new UserHtttpService(this);

			loadingProgress = new CustomDialog(this);
			loadingProgress.setCanceledOnTouchOutside(false);
			loadingProgress.show();

			// Comments are requested before the path is checked, so they load even when the
			// address is invalid. The loading dialog is dismissed in onPrepared, on an invalid
			// address or on a playback error.
			getCommentList(page, rows);

			if (path == null || "".equals(path)) {
				loadingProgress.dismiss();
				Toast.makeText(this, "播放地址无效！", Toast.LENGTH_LONG).show();
			} else {
				mVideoView.setVideoPath(path);
				MediaController mMediaController = new MediaController(this);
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
				// Traffic baseline; currByte is measured against it.
				uid = android.os.Process.myUid();
				long received = TrafficStats.getUidRxBytes(uid);
				long transmitted = TrafficStats.getUidTxBytes(uid);
				totalByte = received + transmitted;
			}

		}
	}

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
					// No message is sent here, so the value only reaches the caller through the
					// Back-press result.
					currByte = (received + transmitted) - totalByte;
				}
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	// 视频点赞、取消点赞-获取点赞数
	private static final int WHAT_GET_PRAISE_NUM = 6;
	// 视频点赞、取消点赞-点赞、取消点赞
	private static final int WHAT_GO_PRAISE = 7;
	// 视频点赞、取消点赞-获取培训某个视频点赞状态
	private static final int WHAT_GET_PRAISE_STATE = 8;
	private static final int WHAT_C_PUB = 2;
	private static final int WHAT_C_REFRESH = 3;
	/**
	 * The getCommentList failure carries the requested page in arg1; the addComment failure sends
	 * no arg1, so it arrives as 0.
	 */
	private static final int WHAT_FAIL = -1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each request's reply comes in its own message and is kept in jsonc while its branch
			// (and initConments) reads it. A refresh goes on to fetch the praise count, and that
			// fetch in turn asks for the praise state.
			jsonc = (JSONObject) msg.obj;
			if (msg.what == WHAT_C_REFRESH) {
				try {
					// Example: a total of 45 shows "评论(45):" and builds the rows. A total of 0
					// only shows the tip, but the praise count is still fetched.
					totalRecords = jsonc.getInt("total");
					t_tag.setText("评论(" + totalRecords + "):");
					if (totalRecords > 0) {
						comment_tip.setVisibility(View.GONE);
						initConments();
					} else {
						comment_tip.setVisibility(View.VISIBLE);
					}
					// 获取视频点赞数
					getVideoPraiseNum(ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == WHAT_C_PUB) {
				try {
					// Reads jsonp because addComment stores its reply there instead of in the
					// message.
					String result = jsonp.getString("result");
					if ("success".equals(result)) {
						comment_tip.setVisibility(View.GONE);
						// Success reloads page 1, and initConments then clears the list and
						// re-enables sending.
						page = 1;
						getCommentList(page, rows);
						Toast.makeText(getApplicationContext(), "发布成功",
								Toast.LENGTH_SHORT).show();
					} else {
						btn_send.setEnabled(true);
						Toast.makeText(getApplicationContext(), "发布失败,请重发！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == WHAT_GET_PRAISE_NUM) {
				try {
					String result = jsonc.getString("result");
					int praise = jsonc.getInt("praise");
					if ("success".equals(result)) {
						txt_praiseNew.setText(praise + "");
					} else {
						Toast.makeText(getApplicationContext(), "接口异常！",
								Toast.LENGTH_SHORT).show();
					}
					// An empty user_id means no one is logged in, so the chain stops after the
					// count.
					if (!"".equals(user_id)) {
						getVideoPraiseState(ID, user_id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == WHAT_GET_PRAISE_STATE) {
				try {
					String result = jsonc.getString("result");
					if ("success".equals(result)) {
						// A success result shows btn_ispraiseNew with flag "0"; a fail result
						// shows btn_nopraiseNew with flag "1".
						flag = "0";
						btn_nopraiseNew.setVisibility(View.GONE);
						btn_ispraiseNew.setVisibility(View.VISIBLE);
					} else if ("fail".equals(result)) {
						flag = "1";
						btn_ispraiseNew.setVisibility(View.GONE);
						btn_nopraiseNew.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getApplicationContext(), "接口异常！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == WHAT_GO_PRAISE) {
				try {
					String result = jsonc.getString("result");
					String msgs = jsonc.getString("msg");
					if ("success".equals(result)) {
						// The branch is chosen by the returned msg text, and the shown counter is
						// adjusted by one. For example, "12" becomes 13 after praising or 11 after
						// withdrawing.
						if (msgs.equals("点赞成功")) {
							flag = "0";
							btn_nopraiseNew.setVisibility(View.GONE);
							btn_ispraiseNew.setVisibility(View.VISIBLE);
							int num = Integer.parseInt(txt_praiseNew.getText()
									.toString()) + 1;
							txt_praiseNew.setText(num + "");
						} else {
							flag = "1";
							btn_ispraiseNew.setVisibility(View.GONE);
							btn_nopraiseNew.setVisibility(View.VISIBLE);
							int num = Integer.parseInt(txt_praiseNew.getText()
									.toString()) - 1;
							txt_praiseNew.setText(num + "");
						}
					} else {
						Toast.makeText(getApplicationContext(), "接口异常！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == WHAT_FAIL) {
				// 网络异常：发表评论或取评论失败，发送按钮恢复；加载更多失败还退回页码、放回“加载更多”
				btn_send.setEnabled(true);
				// Example: if loading page 3 fails, page goes back to 2 and the load-more row is
				// re-added. A failed post arrives with arg1 0 and only re-enables sending.
				if (msg.arg1 > 1) {
					page--;
					lay_comments.addView(load_more);
				}
				Toast.makeText(getApplicationContext(), "网络异常，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 查询平台培训某个视频点赞数
	public void getVideoPraiseNum(final String id) {
		// On an exception only the stack trace is printed, so no message arrives and the
		// praise-state request is never made.
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_PRAISE_NUM,
							mHttpService.getVideoPraiseNum(id)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 查询用户对平台培训某个视频点赞与否的状态
	public void getVideoPraiseState(final String id, final String user_id) {
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_PRAISE_STATE,
							mHttpService.getVideoPraiseState(id, user_id)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 点赞/取消点赞平台某个视频
	public void goVideoPraise(final String id, final String user_id,
			final String flag) {
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GO_PRAISE,
							mHttpService.goVideoPraise(id, user_id, flag)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 发表评论
	private void addComment(final String user_id, final String area_id,
			final String ID, final String comment_content) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The reply is stored before the message is sent, so the WHAT_C_PUB branch can
					// read it.
					jsonp = mHttpService.xnAddVideoReview(user_id, area_id, ID,
							comment_content);
					handler.sendEmptyMessage(WHAT_C_PUB);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();

	}

	// 获取平台评论数据
	private void getCommentList(final int page, final int rows) {
		// These parameters shadow the fields. The failure message reports the requested page, not
		// the current field value.
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_C_REFRESH, mHttpService
							.xnVideoReviewList(page, rows, ID, area_id)).sendToTarget();
				} catch (Exception e) {
					// A failure sends arg1 = page with arg2 = 0, and the WHAT_FAIL branch reads
					// arg1.
					handler.obtainMessage(WHAT_FAIL, page, 0).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 在列表顶部显示刚发表的评论
	private void pubComment() {
		// Builds one comment row locally from user_name and the last entered text, places it at
		// the top, and raises the shown total by one without any server round trip.
		LinearLayout lay = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_comment, null);

		TextView label_name = (TextView) lay.findViewById(R.id.label_name);
		TextView label_time = (TextView) lay.findViewById(R.id.label_time);
		TextView label_contents = (TextView) lay
				.findViewById(R.id.label_contents);

		label_name.setText(user_name);
		label_time.setText("刚刚");
		label_contents.setText(comment);
		lay_comments.addView(lay, 0);
		edit_comment.setText("");
		edit_comment.clearFocus();
		CommUtil.hideSoftInputMode(edit_comment, this, true);
		btn_send.setEnabled(true);
		totalRecords++;
		t_tag.setText("评论(" + totalRecords + "):");
	}

	// 初始化评论数据
	private void initConments() {
		try {
			// Only page 1 clears the list and resets the input; later pages append below the
			// existing rows.
			if (page == 1) {
				lay_comments.removeAllViews();
				edit_comment.setText("");
				edit_comment.clearFocus();
				CommUtil.hideSoftInputMode(edit_comment, this, true);
				btn_send.setEnabled(true);
			}
			JSONArray jarr = jsonc.getJSONArray("rows");
			int len = jarr.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = jarr.getJSONObject(i);
				LinearLayout lay = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.item_comment, null);

				TextView label_name = (TextView) lay
						.findViewById(R.id.label_name);
				TextView label_time = (TextView) lay
						.findViewById(R.id.label_time);
				TextView label_contents = (TextView) lay
						.findViewById(R.id.label_contents);

				label_name.setText(json.getString("companyName") + "-"
						+ json.getString("realName"));
				// Shows only the first 19 characters of createDate.
				label_time.setText(
						json.getString("createDate").substring(0, 19));
				label_contents.setText(json.getString("content"));
				lay_comments.addView(lay);
			}
			// Example with 45 records and 20 rows per page: after page 1, 45 > 20 adds "load
			// more"; after page 2, 45 > 40 adds it again; after page 3, 45 > 60 fails, so no row
			// is added.
			if (totalRecords > page * rows) {
				load_more = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.loade_more, null);
				layout_loadmore = (LinearLayout) load_more
						.findViewById(R.id.loade_more);
				layout_loadmore.setOnClickListener(this);
				lay_comments.addView(load_more);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation; the layout change itself is made in onClick.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("横屏");
		} else {
			System.out.println("竖屏");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// getCurrentPosition gives the current playback position, which is formatted by
		// generateCTime. The flow extra is the raw byte count as a string, not a formatted size.
		playTime = mVideoView.getCurrentPosition();
		System.out.println("播放时长--" + StringUtils.generateCTime(playTime));
		System.out.println("耗用流量--" + TextFormater.dataSizeFormat(currByte));
		Intent i = new Intent();
		i.putExtra("flow", currByte + "");
		i.putExtra("playTime", StringUtils.generateCTime(playTime));
		i.putExtra("type_id", type_id);

		// The result is RESULT_CANCELED but still carries the three extras.
		setResult(RESULT_CANCELED, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_send) {
			// 发表评论
			comment = edit_comment.getText().toString();
			if ("".equals(comment)) {
				Toast.makeText(this, "评论内容不能为空！", 1000).show();
			} else {
				// Sending stays disabled until a page-1 reload, a failed send or a return from
				// login.
				btn_send.setEnabled(false);
				// With no stored user, the login screen is opened with request code 1 instead of
				// posting.
				if (!"".equals(user_id)) {
					addComment(user_id, area_id, ID, comment);
				} else {
					Intent i = new Intent(VideoViewPlayer_NEW.this,
							LoginActivity.class);
					i.putExtra("backActivity", "finish");
					startActivityForResult(i, 1);
				}
			}
		} else if (v == btn_control) {
			// 屏幕控制
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				btn_control.setBackgroundResource(R.drawable.btn_play_full);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				frame_video.setLayoutParams(params);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				btn_control.setBackgroundResource(R.drawable.btn_play_banping);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				frame_video.setLayoutParams(params);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (v == btn_nopraiseNew || v == btn_ispraiseNew) {
			// 点赞、取消点赞
			if (!"".equals(user_id)) {
				// Sends the current flag value; the WHAT_GO_PRAISE reply then updates the flag and
				// the counter.
				goVideoPraise(ID, user_id, flag);
			} else {
				Intent i = new Intent(VideoViewPlayer_NEW.this,
						LoginActivity.class);
				i.putExtra("backActivity", "finish");
				startActivityForResult(i, 1);
			}
		} else if (v == layout_loadmore) {
			// 加载更多
			page++;
			lay_comments.removeView(load_more);
			getCommentList(page, rows);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login is signalled by resultCode 1. The stored user is then reloaded with
		// the same area fallback as onCreate. Sending is possible again whether or not the user
		// logged in.
		btn_send.setEnabled(true);
		if (resultCode == 1) {
			user_id = SharedPreferencesUtil.getString(VideoViewPlayer_NEW.this,
					"user_id");
			area_id = SharedPreferencesUtil.getString(VideoViewPlayer_NEW.this,
					"area_id");
			if (area_id.equals("")) {
				area_id = "201";
			}
			user_name = SharedPreferencesUtil.getString(
					VideoViewPlayer_NEW.this, "user_name");
			// The praise state is fetched again so the buttons and flag match the newly loaded
			// user.
			if (!"".equals(user_id)) {
				getVideoPraiseState(ID, user_id);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
