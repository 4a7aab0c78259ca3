/*
 * Plays a media stream from the launching intent's url, with a SeekBar and play/pause buttons, and
 * shows a paged comment list and a praise count and toggle for the item ID. Each network call runs
 * on a new thread and posts its JSON reply to the main-thread handler. The handler updates views
 * and chains requests: a comment-list reply asks for the praise count, and that reply asks for the
 * praise state when a user_id is stored. A one-second timer refreshes the play time and measures
 * the app's traffic since onCreate. Back returns that traffic, the play position and type_id to
 * the caller.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.StringUtils;
import com.soldadex.utils.TextFormater;
import com.soldadex.video.Player;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XDHSYActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_play, ib_pause;
	/**
	 * Message codes for handler; they only need to be distinct. WHAT_FAIL from getCommentList
	 * carries the failed page in arg1, while addComment sends it empty, so arg1 is 0.
	 */
	private static final int PLAYTIME = 1;
	private static final int WHAT_C_PUB = 2;
	private static final int WHAT_C_REFRESH = 3;
	private static final int WHAT_GET_PRAISE_NUM = 6;// 查询赞数
	private static final int WHAT_GO_PRAISE = 7;// 点赞/取消点赞
	private static final int WHAT_GET_PRAISE_STATE = 8;// 查询点赞状态
	private static final int WHAT_FAIL = -1;// 网络异常
	private Player player;
	private long playTime = 0;// 播放时长 毫秒
	private long totalByte = 0;// 开始TrafficStats.getUidRxBytes和getUidTxBytes当前值
	private long currByte = 0;// 消耗流量 byte
	private int uid = 0;// 应用 uid
	private String url,title;
	private SeekBar musicProgress;
	private TextView play_time, total_time,play_title;
	private Timer mTimer;// 计时器
	private JSONObject jsonc = null;
	private JSONObject jsonp=null;
	private EditText edit_comment;
	private Button btn_send,btn_nopraiseNew,btn_ispraiseNew;
	private UserHtttpService mHttpService;
	private String user_id, user_name,ID="",type_id,area_id;
	private TextView comment_tip,t_tag,txt_praiseNew;
	private String comment = "";
	private int page = 1;
	private int rows = 20;
	private int totalRecords = 0;
	/**
	 * Passed unchanged to goVideoPraise. It becomes "0" whenever the praised button is shown and
	 * "1" whenever the not-praised button is shown, and it starts as "0".
	 */
	private String flag="0";
	private LinearLayout lay_comments, load_more,layout_loadmore;

	/**
	 * Runs on the main thread. Each branch reads jsonc or jsonp as the reply to its own request.
	 * The list, praise-count, praise-state and praise-toggle replies each come in their own
	 * message and are kept in jsonc while their branch (and initConments) reads them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message replaces jsonc with msg.obj, including PLAYTIME and empty messages.
			// The publish reply is therefore read from jsonp, which addComment sets before
			// posting.
			jsonc = (JSONObject) msg.obj;
			if (msg.what == PLAYTIME) {
				play_time.setText(StringUtils.generateTime(player.getCurrentPosition()));
			}else if(msg.what==WHAT_C_REFRESH){
				try {
					totalRecords=jsonc.getInt("total");
					t_tag.setText("评论("+totalRecords+"):");
					if(totalRecords>0){
						comment_tip.setVisibility(View.GONE);
						// initConments appends the "rows" array from this same jsonc and uses the
						// page field to decide whether to clear the list first.
						initConments();
					} else{
						comment_tip.setVisibility(View.VISIBLE);
					}
					// Every successful list reply, load-more pages included, queries the praise
					// count again; that reply then queries the praise state.
					getVideoPraiseNum(ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==WHAT_C_PUB){
				try {
					String result = jsonp.getString("result");
					if ("success".equals(result)) {
						comment_tip.setVisibility(View.GONE);
						// Back to page 1 so the reloaded list replaces the current views instead
						// of being appended; initConments re-enables the send button when it
						// handles page 1.
						page=1;
						getCommentList(page, rows);
						Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
					} else{
						// A failed publish re-enables sending so the same text can be sent again.
						btn_send.setEnabled(true);
						Toast.makeText(getApplicationContext(), "发布失败,请重发！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == WHAT_GET_PRAISE_NUM) {// 查询赞数
				try {
					String result = jsonc.getString("result");
					// The count is read before result is checked, so a reply without "praise" goes
					// to the catch and the state query below is skipped.
					int praise = jsonc.getInt("praise");
					if ("success".equals(result)) {
						txt_praiseNew.setText(praise+"");
					} else {
						Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();
					}
					// The state query only runs for a stored user; without one the praise buttons
					// keep their current visibility.
					if(!"".equals(user_id)){
						getVideoPraiseState(ID, user_id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == WHAT_GET_PRAISE_STATE) {// 查询点赞状态
				try {
					String result = jsonc.getString("result");
					if ("success".equals(result)) {
						// "success" shows the praised button, and "fail" shows the not-praised
						// button. Any other result leaves both buttons and flag unchanged.
						flag="0";
						btn_nopraiseNew.setVisibility(View.GONE);
						btn_ispraiseNew.setVisibility(View.VISIBLE);
					} else if("fail".equals(result)){
						flag="1";
						btn_ispraiseNew.setVisibility(View.GONE);
						btn_nopraiseNew.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (msg.what == WHAT_GO_PRAISE) {// 点赞/取消点赞
				try {
					String result = jsonc.getString("result");
					String msgs = jsonc.getString("msg");
					if ("success".equals(result)) {
						// The msg text decides the direction; any other success message is treated
						// as a removed praise.
						if(msgs.equals("点赞成功")){
							flag="0";
							btn_nopraiseNew.setVisibility(View.GONE);
							btn_ispraiseNew.setVisibility(View.VISIBLE);
							// The label is adjusted locally instead of queried again; for example,
							// "12" becomes 13 here, or 11 in the branch below.
							int num = Integer.parseInt(txt_praiseNew.getText().toString()) + 1;
							txt_praiseNew.setText(num + "");
						}else{
							flag="1";
							btn_ispraiseNew.setVisibility(View.GONE);
							btn_nopraiseNew.setVisibility(View.VISIBLE);
							int num = Integer.parseInt(txt_praiseNew.getText().toString()) - 1;
							txt_praiseNew.setText(num + "");
						}
					} else {
						Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == WHAT_FAIL) {
				// 发表评论或取评论失败，发送按钮恢复；加载更多失败还退回页码、放回“加载更多”
				btn_send.setEnabled(true);
				// Only list requests carry a page, so arg1 above 1 means a load-more request
				// failed. page goes back (for example, 3 to 2) and the load-more row removed on
				// click is shown again.
				if (msg.arg1 > 1) {
					page--;
					lay_comments.addView(load_more);
				}
				Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Runs on the Timer's own thread. It only computes currByte and posts PLAYTIME, leaving all
	 * view changes to the handler on the main thread.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if (player != null) {
				if (player.mediaPlayer.isPlaying()) {
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					// TrafficStats returns -1 when a count is unavailable; the tick is skipped
					// only when both counts are -1.
					if (rx != -1 || tx != -1) {
						// The counts are cumulative for the uid, so the baseline is subtracted: a
						// baseline of 5,000,000 with 5,300,000 now gives currByte 300,000.
						currByte = (rx + tx) - totalByte;
						handler.sendEmptyMessage(PLAYTIME);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio check returns false, onCreate stops before any view or player is set
		// up, so player stays null.
		if (!LibsChecker.checkVitamioLibs(this,
				R.string.init_decoders))
			return;
		setContentView(R.layout.activity_xdhsy);
		ID = getIntent().getStringExtra("ID");
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		type_id = getIntent().getStringExtra("type_id");
		ib_play = (ImageButton) findViewById(R.id.ib_play);
		ib_pause = (ImageButton) findViewById(R.id.ib_pause);
		ib_play.setOnClickListener(this);
		ib_pause.setOnClickListener(this);
		play_title = (TextView) findViewById(R.id.play_title);
		play_title.setText(title);
		
		user_id = SharedPreferencesUtil.getString(this, "user_id");
		area_id = SharedPreferencesUtil.getString(this, "area_id");
		// An empty stored area falls back to "201"; onActivityResult applies the same fallback and
		// must stay in step.
		if(area_id.equals("")){
			area_id="201";
		}
		user_name = SharedPreferencesUtil.getString(this, "user_name");
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		lay_comments = (LinearLayout) findViewById(R.id.lay_comments);
		comment_tip = (TextView) findViewById(R.id.comment_tip);
		t_tag = (TextView) findViewById(R.id.t_tag);
		btn_nopraiseNew = (Button) findViewById(R.id.btn_nopraiseNew);
		btn_ispraiseNew= (Button) findViewById(R.id.btn_ispraiseNew);
		txt_praiseNew = (TextView) findViewById(R.id.txt_praiseNew);
		btn_nopraiseNew.setOnClickListener(this);
		btn_ispraiseNew.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		mHttpService = new UserHtttpService(XDHSYActivity.this);
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		player = new Player(musicProgress);
		player.playUrl(url);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		play_time = (TextView) findViewById(R.id.play_time);
		total_time = (TextView) findViewById(R.id.total_time);
		if (StringUtils.generateTime(player.getDuration()).equals("0")) {

		}
		// total_time is only set here, from the duration the player reports right after playUrl.
		total_time.setText(StringUtils.generateTime(player.getDuration()));
		// 计时开始
		mTimer = new Timer();
		// The first tick comes one second later, then one every second.
		mTimer.schedule(timerTask, 1000, 1000);
		
		getCommentList(page, rows);
		// The baseline is captured after scheduling, which is still before the first tick a second
		// later; until then uid is 0.
		uid = android.os.Process.myUid();
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		totalByte = rx + tx;
	}
	
	/**
	 * On any exception nothing is posted, so the count, and the state query chained after it, stay
	 * as they were.
	 */
	public void getVideoPraiseNum(final String id){
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_PRAISE_NUM, mHttpService.getVideoPraiseNum(id)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void getVideoPraiseState(final String id,final String user_id){
		new Thread(new Runnable() {
			public void run() {
				try {
					// Reply handled by WHAT_GET_PRAISE_STATE; a failure posts nothing.
					handler.obtainMessage(WHAT_GET_PRAISE_STATE, mHttpService.getVideoPraiseState(id, user_id)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void goVideoPraise(final String id,final String user_id,final String flag){
		new Thread(new Runnable() {
			public void run() {
				try {
					// flag is the caller's current value; the WHAT_GO_PRAISE reply then flips the
					// buttons, flag and count.
					handler.obtainMessage(WHAT_GO_PRAISE, mHttpService.goVideoPraise(id, user_id, flag)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void addComment(final String user_id,final String area_id,final String ID,final String comment_content) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// jsonp is written on this worker thread before the empty message is posted,
					// and the handler reads it on the main thread.
					jsonp = mHttpService.xnAddVideoReview(user_id, area_id, ID, comment_content);
					handler.sendEmptyMessage(WHAT_C_PUB);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void getCommentList(final int page,final int rows){
		new Thread(new Runnable() {
			public void run() {
				try {
					// The reply does not say which page it holds; initConments relies on the page
					// field, which a load-more click has already advanced.
					handler.obtainMessage(WHAT_C_REFRESH, mHttpService.xnVideoReviewList(page, rows, ID, area_id)).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(WHAT_FAIL, page, 0).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void pubComment(){
		LinearLayout lay=(LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_comment, null);
		TextView label_name=(TextView) lay.findViewById(R.id.label_name);
		TextView label_time=(TextView) lay.findViewById(R.id.label_time);
		TextView label_contents=(TextView) lay.findViewById(R.id.label_contents);
		label_name.setText(user_name);
		label_time.setText("刚刚");
		label_contents.setText(comment);
		lay_comments.addView(lay,0);
		edit_comment.setText("");
		edit_comment.clearFocus();
		CommUtil.hideSoftInputMode(edit_comment, this, true);
		btn_send.setEnabled(true);
		totalRecords++;
		t_tag.setText("评论("+totalRecords+"):");
	}
	
	// 初始化评论页面
	private void initConments() {
		try {
			// Page 1 clears every view so a reload replaces the list; later pages append below the
			// items already shown.
			if (page == 1) {
				lay_comments.removeAllViews();
				edit_comment.setText("");
				edit_comment.clearFocus();
				CommUtil.hideSoftInputMode(edit_comment, this, true);
				btn_send.setEnabled(true);
			}
			JSONArray jarr = jsonc.getJSONArray("rows");
			JSONObject json = null;
			int len = jarr.length();
			LinearLayout lay;
			TextView label_name, label_contents,label_time;
			for (int i = 0; i < len; i++) {
				json = jarr.getJSONObject(i);
				lay = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.item_comment, null);
				label_name = (TextView) lay.findViewById(R.id.label_name);
				label_time=(TextView) lay.findViewById(R.id.label_time);
				label_contents = (TextView) lay
						.findViewById(R.id.label_contents);
				label_name.setTextColor(Color.WHITE);
				label_time.setTextColor(this.getResources().getColorStateList(R.color.xdhsy_time));
				label_contents.setTextColor(Color.BLACK);
				label_name.setText(json.getString("companyName")+"-"+json.getString("realName"));
				// Keeps the first 19 characters of createDate.
				label_time.setText(json.getString("createDate").substring(0, 19));
				label_contents.setText(json.getString("content"));
				lay_comments.addView(lay);
			}
			// Load-more appears while more records remain: with 45 records and rows 20 it shows
			// after page 1 (45 > 20) and page 2 (45 > 40), but not after page 3 (45 > 60 fails).
			if (totalRecords > page * rows) {
				// A new row is inflated each time, and the field keeps the latest one, which the
				// click handler removes and WHAT_FAIL adds back.
				load_more = (LinearLayout) LayoutInflater.from(
						this).inflate(R.layout.loade_more, null);
				layout_loadmore = (LinearLayout) load_more.findViewById(R.id.loade_more);
				layout_loadmore.setOnClickListener(this);
				lay_comments.addView(load_more);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 拖动条
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in player time, not SeekBar units; it is kept until the user releases
		 * the bar.
		 */
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Scales bar units to player time: progress 50 of max 100 with duration 240000 gives
			// 120000. fromUser is ignored, so non-user progress changes also overwrite the target.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekTo() 的参数是相对与影片时间的数字，而不是与 SeekBar.getMax()
			// 相对的数字
			player.mediaPlayer.seekTo(progress);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from posting after destroy; player is then nulled, which the
		// timer task checks.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (player != null) {
			player.stop();
			player = null;
		}
	}

	@Override
	public void onBackPressed() {
		// The caller receives the extras even though the result code is RESULT_CANCELED; flow is
		// currByte as a decimal string.
		playTime = player.getCurrentPosition();
		System.out.println("播放时长--" + StringUtils.generateCTime(playTime));
		System.out.println("耗用流量--" + TextFormater.dataSizeFormat(currByte));
		Intent i = new Intent();
		i.putExtra("flow", currByte + "");
		i.putExtra("playTime", StringUtils.generateCTime(playTime));
		i.putExtra("type_id", type_id);
		setResult(RESULT_CANCELED, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == ib_play) {
			player.play();
			ib_play.setVisibility(View.GONE);
			ib_pause.setVisibility(View.VISIBLE);
		} else if (v == ib_pause) {
			player.pause();
			ib_play.setVisibility(View.VISIBLE);
			ib_pause.setVisibility(View.GONE);
		} else if (v == btn_send){
			comment=edit_comment.getText().toString();
			if("".equals(comment)){
				Toast.makeText(this, "评论内容不能为空！", 1000).show();
			}else{
				// Disabled to stop repeat sends. A publish reply, a send failure or the return
				// from login enables it again.
				btn_send.setEnabled(false);
				// Without a stored user_id, login opens instead. The send button stays disabled
				// until the login screen returns.
				if(!"".equals(user_id)){
					addComment(user_id, area_id, ID, comment);
				}else{
					Intent i=new Intent(XDHSYActivity.this, LoginActivity.class);
					i.putExtra("backActivity", "finish");
					startActivityForResult(i, 1);
				}
			}
		}else if(v == btn_nopraiseNew||v == btn_ispraiseNew){
			if(!"".equals(user_id)){
				// Both praise buttons land here; the current flag tells goVideoPraise which way to
				// toggle.
				goVideoPraise(ID, user_id, flag);
			}else{
				Intent i=new Intent(XDHSYActivity.this, LoginActivity.class);
				i.putExtra("backActivity", "finish");
				startActivityForResult(i, 1);
			}
		}else if(v == layout_loadmore){
			// page advances before the request and the load-more row is removed so new items
			// append after the last one; WHAT_FAIL undoes both if the request fails.
			page++;
			lay_comments.removeView(load_more);
			getCommentList(page, rows);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 means login finished. The user data is reloaded from preferences and the
        // praise state refreshed for the new user. Sending is possible again either way.
        btn_send.setEnabled(true);
        if (resultCode == 1) {
        	user_id=SharedPreferencesUtil.getString(this, "user_id");
        	area_id=SharedPreferencesUtil.getString(this,"area_id");
    		if(area_id.equals("")){
    			area_id="201";
    		}
    		user_name=SharedPreferencesUtil.getString(this,"user_name");
    		if(!"".equals(user_id)){
    			getVideoPraiseState(ID, user_id);
    		}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
