/*
 * Shows one post, handed in through Intent extras, with a praise toggle and a paged comment list,
 * and lets the user post a comment. Each server call runs on its own new thread, stores its JSON
 * reply in a shared field (answerJsonObj for praise calls, jsonc for the comment list, jsonp for a
 * posted comment) and then sends a message code to the handler. The handler reads that field on
 * the main thread and updates the views. On start, a logged-in user's praise state is fetched
 * first, and its reply, success or failure, then loads the first comment page; a guest gets the
 * comment page at once. A successful post reloads page 1, which clears and rebuilds the list.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYLTDetailActivity extends Activity implements View.OnClickListener {

	private ImageView back, img_news;
	private TextView txt_fbr, txt_date, txt_title, txt_content, txt_praisenum;
	private Button btn_nopraise, btn_ispraise, btn_send;
	private EditText edit_comment;

	private LinearLayout lay_comments;
	private TextView comment_tip;
	private TextView        t_tag;

	/**
	 * Becomes "0" when the praise state or a praise reply shows the post as praised, and "1" when
	 * it does not; goNewsPraise sends whatever value it holds at click time.
	 */
	private String flag = "3";//点赞或者取消点赞
    private String user_id = "";
    
    /**
     * Replies written by worker threads and read by the handler once the matching message arrives:
     * answerJsonObj by both praise calls, jsonc by the comment list and jsonp by a posted comment.
     */
    private JSONObject answerJsonObj, jsonc = null, jsonp = null;
    private CustomDialog loadingDialog;
    /**
     * Message codes for the handler; a MES_FAILD message may carry the failing call's code in
     * arg1, which only the praise-state and comment-list calls set, and the failed page in arg2.
     */
    private static final int MES_PRAISE_STATE = 1;
    private static final int MES_GO_PRAISE = 2;
    private static final int WHAT_C_REFRESH = 3;
    private static final int WHAT_C_PUB = 4;
    private static final int MES_FAILD = -1;
    private Handler handler;
    private UserHtttpService userHtttpService;
    /**
     * Footer holding the load-more row; only the most recently added footer is kept here, and it
     * is removed before the next page is requested.
     */
    private LinearLayout load_more;
	private LinearLayout layout_loadmore;
    
	private String id = "", head_pic = "", userName = "", createDate = "",
			title = "", content = "",paramscount = "",user_name = "",comment = "";
	
	/**
	 * page counts from 1 and rows is the page size; totalRecords is the count from the last
	 * comment reply and decides whether a load-more footer is shown.
	 */
	private int page = 1, rows = 20,totalRecords = 0, state = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxxd_detail);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		init();
		
		//消息处理
		handler = new Handler() {
			
			// Runs on the main thread, because the handler is created in onCreate with that
			// thread's looper, so views can be changed here; each case reads the shared reply
			// field its worker filled just before sending the code.
			@Override
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				switch (msg.what) {
				//点赞状态
				case MES_PRAISE_STATE:
					try {
						// A "success" result here means the user has already praised the post, so
						// the filled button is shown; "fail" means the post is not praised yet.
						String result = answerJsonObj.getString("result");
						if ("success".equals(result)) {
							flag = "0";
							btn_nopraise.setVisibility(View.GONE);
							btn_ispraise.setVisibility(View.VISIBLE);
						} else if ("fail".equals(result)) {
							flag = "1";
							btn_ispraise.setVisibility(View.GONE);
							btn_nopraise.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A logged-in user's first page of comments is requested from here, once the
					// praise-state reply has arrived.
					getCommentList(page,rows);
					break;
				//点赞
				case MES_GO_PRAISE:
					try {
						String result = answerJsonObj.getString("result");
						String msgs = answerJsonObj.getString("msg");
						if ("success".equals(result)) {
							// On success the message text decides the direction: only "点赞成功"
							// counts as a new praise, and any other message is taken as a
							// cancelled praise.
							if (msgs.equals("点赞成功")) {
								flag="0";
								btn_nopraise.setVisibility(View.GONE);
								btn_ispraise.setVisibility(View.VISIBLE);
								// The count is read back from the text view and moved by one, e.g.
								// 12 becomes 13 after a praise and 11 after a cancel; the text
								// must hold a plain integer for parseInt.
								int num = Integer.parseInt(txt_praisenum.getText().toString()) + 1;
								txt_praisenum.setText(num+"");
							}else{
								flag="1";
								btn_ispraise.setVisibility(View.GONE);
								btn_nopraise.setVisibility(View.VISIBLE);
								int num = Integer.parseInt(txt_praisenum.getText().toString()) - 1;
								txt_praisenum.setText(num+"");
							}
						} else {
							Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				//评论列表刷新
				case WHAT_C_REFRESH:
					try {
						// The header shows the server's total, not the number of rows drawn, and
						// rows are drawn only when that total is above zero.
						totalRecords = jsonc.getInt("total");
						t_tag.setText("评论("+totalRecords+"):");
						if(totalRecords > 0){
							comment_tip.setVisibility(View.GONE);
							initConments();
						}else{
							comment_tip.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				//评论发布
				case WHAT_C_PUB:
					try {
						String result = jsonp.getString("result");
						if ("success".equals(result)) {
							comment_tip.setVisibility(View.GONE);
							// Going back to page 1 makes initConments clear the old rows, empty
							// the input, hide the keyboard and re-enable send before it draws the
							// refreshed list.
							page = 1;
							getCommentList(page, rows);
							Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
						} else {
							btn_send.setEnabled(true);
							Toast.makeText(getApplicationContext(), "发布失败,请重发！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MES_FAILD:
					// A failed praise state still loads the comments; a failed page of comments
					// gives back its page and its footer.
					if (msg.arg1 == MES_PRAISE_STATE) {
						getCommentList(page, rows);
					} else if (msg.arg1 == WHAT_C_REFRESH && msg.arg2 > 1) {
						// e.g. a failed page 3 sets page back to 2 and re-adds the footer, so
						// tapping it asks for page 3 again; a failed page 1 has no footer to
						// restore.
						page--;
						lay_comments.addView(load_more);
					}
					// Failures from praising or posting arrive with arg1 set to 0, so for them
					// only these last two steps run.
					btn_send.setEnabled(true);
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// The handler is assigned above before any request starts, since each worker thread sends
		// to it when its call returns.
		if (!"".equals(user_id)) {
			getNewsPraiseState(id, user_id);
		} else {
			// Guests see the unpraised button; tapping it opens login instead of praising.
			btn_nopraise.setVisibility(View.VISIBLE);
			// 游客没有点赞状态，直接加载评论
			getCommentList(page, rows);
		}
	}
	
	/**
	 * Reads the logged-in user from shared preferences and the post fields from the Intent extras,
	 * fills the header views and binds the click listeners; an empty user_id marks a guest.
	 */
	private void init() {
		loadingDialog = new CustomDialog(this);
		((TextView) findViewById(R.id.title)).setText("详情");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		user_id = SharedPreferencesUtil.getString(DYLTDetailActivity.this, "user_id");
		user_name = SharedPreferencesUtil.getString(DYLTDetailActivity.this, "user_name");
		id = getIntent().getStringExtra("id");
		head_pic = getIntent().getStringExtra("head_pic");
		userName = getIntent().getStringExtra("userName");
		createDate = getIntent().getStringExtra("createDate");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		paramscount = getIntent().getStringExtra("paramscount");
		
		img_news = (ImageView) findViewById(R.id.img_news);
		txt_fbr = (TextView) findViewById(R.id.txt_fbr);
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_praisenum = (TextView) findViewById(R.id.txt_praisenum);
		
		if (!"".equals(head_pic)) {
			ImageLoader.getInstance().displayImage(
					head_pic,
					img_news,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.grkj_head_photo) // 设置图片在下载期间显示的图片
							.showImageForEmptyUri(
									R.drawable.grkj_head_photo)// 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(
									R.drawable.grkj_head_photo) // 设置图片加载/解码过程中错误时候显示的图片
							.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
							.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
							.displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
							.build(),
					Application.getInstance().getAnimateFirstDisplayListener());
		}
		txt_fbr.setText(userName);
		// The last two characters of createDate are cut before formatting, so a value of n
		// characters is formatted from its first n-2; createDate must be present and at least two
		// characters long.
		txt_date.setText(CommUtil.getCustomizedTime(createDate.substring(0, createDate.length() - 2))); 
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("【" + title +"】");
		txt_content.setText(content);
		txt_praisenum.setText(paramscount);
		
		btn_nopraise = (Button) findViewById(R.id.btn_nopraise);
		btn_ispraise = (Button) findViewById(R.id.btn_ispraise);
		btn_nopraise.setOnClickListener(this);
		btn_ispraise.setOnClickListener(this);
		
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		lay_comments = (LinearLayout) findViewById(R.id.lay_comments);
		comment_tip = (TextView) findViewById(R.id.comment_tip);
		t_tag = (TextView) findViewById(R.id.t_tag);
		
		userHtttpService = new UserHtttpService(this);
		
	}
	
	//点赞状态
	private void getNewsPraiseState(final String id, final String user_id) {
		// On failure, arg1 tags the message as coming from this praise-state call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					answerJsonObj = userHtttpService.getNewsPraiseState(id, user_id);
					handler.sendEmptyMessage(MES_PRAISE_STATE);
				} catch (Exception e) {
					handler.obtainMessage(MES_FAILD, MES_PRAISE_STATE, 0).sendToTarget();
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	//点赞
	private void goNewsPraise(final String id, final String user_id, final String flag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					// The reply, not this call, updates flag and the praise count.
					answerJsonObj = userHtttpService.goNewsPraise(id, user_id, flag);
					handler.sendEmptyMessage(MES_GO_PRAISE);
				} catch (Exception e) {
					handler.sendEmptyMessage(MES_FAILD);
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	//添加评论
	private void addComment(final String user_id, final String id,final String comment_content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					jsonp = userHtttpService.xnAddNewsReview(user_id, id, comment_content);
					handler.sendEmptyMessage(WHAT_C_PUB);
				} catch (Exception e) {
					handler.sendEmptyMessage(MES_FAILD);
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	//评论列表
	private void getCommentList(final int page, final int rows) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					// Uses the page passed in, fixed at call time, so a later change to the page
					// field does not alter this request; the post id comes from the field set in
					// init.
					jsonc = userHtttpService.xnNewsReviewList(page, rows, DYLTDetailActivity.this.id);
					handler.sendEmptyMessage(WHAT_C_REFRESH);
				} catch (Exception e) {
					// arg2 carries the failed page so the handler can tell page 1, with nothing to
					// undo, from a later page.
					handler.obtainMessage(MES_FAILD, WHAT_C_REFRESH, page).sendToTarget();
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Loads an image for Html text by opening the URL and decoding its stream on the calling
	 * thread; any error returns null, otherwise the drawable is sized to its intrinsic width and
	 * height.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null; 
			URL url; 
			try { 
				url = new URL(source); 
				drawable = Drawable.createFromStream(url.openStream(), ""); 
			} catch (Exception e) { 
				e.printStackTrace(); 
				return null; 
			} 
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); // 设置边界
			return drawable; 
		} 
	};
	/*
	 *初始化评论列表
	 */
	private void initConments() {
		
		//如果是首页， 则清空数据  
		try {
			// Page 1 replaces the whole list; later pages are appended below the rows already
			// shown.
			if(page == 1){
				lay_comments.removeAllViews();
				edit_comment.setText("");
				edit_comment.clearFocus();
				CommUtil.hideSoftInputMode(edit_comment, DYLTDetailActivity.this, true);
				btn_send.setEnabled(true);
			}
			JSONArray jarr = jsonc.getJSONArray("rows");
			int len = jarr.length();
			for(int i = 0; i < len; i++){
				JSONObject json = jarr.getJSONObject(i);
				// Each comment row is inflated from item_comment_new without a parent and added to
				// lay_comments in reply order.
				LinearLayout lay = (LinearLayout)LayoutInflater.from(DYLTDetailActivity.this).inflate(R.layout.item_comment_new, null);
				
				ImageView iv_head_pic = (ImageView) lay.findViewById(R.id.img_news);
				TextView tv_name = (TextView) lay.findViewById(R.id.txt_name);
				TextView tv_time = (TextView) lay.findViewById(R.id.txt_time);
				TextView tv_content = (TextView) lay.findViewById(R.id.txt_content);
				if(!"".equals(json.getString("head_pic"))){
					ImageLoader.getInstance().displayImage(
							json.getString("head_pic"),
							iv_head_pic,
							new DisplayImageOptions.Builder()
									.showImageOnLoading(
											R.drawable.grkj_head_photo) // 设置图片在下载期间显示的图片
									.showImageForEmptyUri(
											R.drawable.grkj_head_photo)// 设置图片Uri为空或是错误的时候显示的图片
									.showImageOnFail(
											R.drawable.grkj_head_photo) // 设置图片加载/解码过程中错误时候显示的图片
									.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
									.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
									.displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
									.build(),
							Application.getInstance().getAnimateFirstDisplayListener());
				}
				txt_date.setText(CommUtil.getCustomizedTime(createDate.substring(0, createDate.length() - 2)));
				// The name line joins companyName and realName with a dash; every row needs both
				// keys, or getString throws and the remaining rows and the footer are skipped.
				tv_name.setText(json.getString("companyName")+"-"+json.getString("realName"));
				// The comment time is cut by two characters the same way as the post date in init.
				tv_time.setText(CommUtil.getCustomizedTime(json.getString("createDate").substring(0, json.getString("createDate").length() - 2))); 
				tv_content.setText(json.getString("content"));
				lay_comments.addView(lay);
			}
			// A footer is added while rows remain: with 45 comments and 20 rows, page 1 (45 > 20)
			// and page 2 (45 > 40) get one, and page 3 (45 > 60 is false) does not.
			if(totalRecords > page * rows){
				load_more = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.loade_more, null);
				layout_loadmore = (LinearLayout) load_more.findViewById(R.id.loade_more);
				layout_loadmore.setOnClickListener(this);
				lay_comments.addView(load_more);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onBackPressed() {

		finish();
	}

	/**
	 * Praise and send need a logged-in user; a guest is sent to LoginActivity with request code 1,
	 * and onActivityResult handles the return.
	 */
	@Override
	public void onClick(View v) {
		
		if (v == back) {
			
			finish();
			
		} else if (v == btn_nopraise || v == btn_ispraise) {
			
			if (!"".equals(user_id)) {
				goNewsPraise(id, user_id, flag);
			} else {
				Intent i = new Intent(DYLTDetailActivity.this, LoginActivity.class);
				i.putExtra("backActivity", "finish");
				startActivityForResult(i,1);
			}
			
		} else if (v== btn_send) {
			
			comment = edit_comment.getText().toString();
			// Only an exactly empty string is refused; text made only of spaces is sent.
			if ("".equals(comment)) {
				Toast.makeText(this, "评论内容不能为空！", 1000).show();
			} else {
				// Send stays disabled until a first-page reload, a failed send or the login
				// screen's return enables it again.
				btn_send.setEnabled(false);
				if (!"".equals(user_id)) {
					addComment(user_id, id, comment);
				} else {
					Intent i = new Intent(DYLTDetailActivity.this, LoginActivity.class);
					i.putExtra("backActivity", "finish");
					startActivityForResult(i,1);
				}
			}
			
		} else if(v == layout_loadmore){
			// page moves forward before the request and is rolled back by the handler if the
			// request fails.
			page ++;
			// The footer is removed first so the new rows land after the last comment, and
			// initConments adds a fresh footer if more rows remain.
			lay_comments.removeView(load_more);
			getCommentList(page, rows);
		}
	}  
	
	
	/**
	 * Result code 1 is treated as a finished login: the user is reread from preferences and the
	 * praise state is fetched, and its reply then reloads the comments at the current page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Send is re-enabled whatever the result, because a guest's send tap disabled it before
		// opening login.
		btn_send.setEnabled(true);
		if (resultCode == 1) {
			state = 1;
			user_id = SharedPreferencesUtil.getString(DYLTDetailActivity.this, "user_id");
			user_name = SharedPreferencesUtil.getString(DYLTDetailActivity.this, "user_name");
			if (!"".equals(user_id)) {
				getNewsPraiseState(id, user_id);
			}
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
