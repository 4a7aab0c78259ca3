/*
 * Shows one news item passed in through the launching Intent, lets the logged-in user praise or
 * unpraise it, and lists and posts its comments page by page. Each network call runs on its own
 * new Thread, stores its JSON reply in a field (answerJsonObj, jsonc or jsonp) and then posts a
 * message code to handler, which reads that field on the UI thread and updates the views. On
 * start, a logged-in user's praise state is fetched first, and the first comment page is requested
 * only after that reply or its failure. A logged-out user sees the unpraised button, and onCreate
 * requests no comments. Praise and send taps without a stored user_id open LoginActivity, and its
 * result reloads the user and the praise state.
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

public class XXXDDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes for handler. MES_FAILD messages carry in arg1 the code of the failed request
	 * (MES_PRAISE_STATE, WHAT_C_REFRESH or 0) and, for comment pages, the page number in arg2.
	 */
	private static final int MES_FAILD=-1;
	private static final int MES_PRAISE_STATE=1;
	private static final int MES_GO_PRAISE=2;
	private static final int WHAT_C_REFRESH=3;
	private static final int WHAT_C_PUB=4;
	private ImageView img_news,back;
	private TextView txt_fbr,txt_date,txt_title,txt_content,txt_praisenum,t_tag,comment_tip;
	private Button btn_nopraise,btn_ispraise,btn_send;
	private EditText edit_comment;
	private LinearLayout lay_comments,load_more,layout_loadmore;
	/**
	 * flag is the praise value sent to goNewsPraise: handler sets it to "0" when the item is
	 * already praised and "1" when it is not, and it stays "3" until a praise reply arrives.
	 */
	private String flag="3",user_id="",id="",head_pic="",userName="",createDate="",title="",content="",paramscount="",comment="",user_name="";
	/**
	 * page is the last comment page requested, counting from 1, and rows is the page size;
	 * totalRecords is the comment count from the latest page reply and decides whether a load-more
	 * footer is shown.
	 */
	private int page=1,rows=20,totalRecords=0,state=0;
	/**
	 * Written by background threads and read by handler after the matching message is posted, so
	 * each must be assigned before its message is sent.
	 */
	private JSONObject answerJsonObj,jsonc=null,jsonp=null;
	private CustomDialog loadingDialog;
	private UserHtttpService userHtttpService;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxxd_detail);
		// Keeps the keyboard hidden when the screen opens, even though the page has a comment
		// field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		// Created before any request thread starts, since every thread posts its result to it.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case MES_PRAISE_STATE:
					try {
						// A success result means this user already praised the item and shows the
						// praised button with flag "0"; fail means not yet praised and sets flag
						// "1".
						String result=answerJsonObj.getString("result");
						if("success".equals(result)){
							flag="0";
							btn_nopraise.setVisibility(View.GONE);
							btn_ispraise.setVisibility(View.VISIBLE);
						}else if("fail".equals(result)){
							flag="1";
							btn_ispraise.setVisibility(View.GONE);
							btn_nopraise.setVisibility(View.VISIBLE);
						}else{
							Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Comments load only after the praise state is handled, so the first page
					// request is chained behind this reply.
					getCommentList(page,rows);
					break;
				case MES_GO_PRAISE:
					try {
						String result=answerJsonObj.getString("result");
						String msgs=answerJsonObj.getString("msg");
						if("success".equals(result)){
							// The reply message tells which way the toggle went: the praise-added
							// text raises the shown count by one and any other success text lowers
							// it, so 12 becomes 13 or 11. The count is parsed from the TextView,
							// so it must hold a plain integer.
							if(msgs.equals("点赞成功")){
								flag="0";
								btn_nopraise.setVisibility(View.GONE);
								btn_ispraise.setVisibility(View.VISIBLE);
								int num=Integer.parseInt(txt_praisenum.getText().toString())+1;
								txt_praisenum.setText(num+"");
							}else{
								flag="1";
								btn_ispraise.setVisibility(View.GONE);
								btn_nopraise.setVisibility(View.VISIBLE);
								int num=Integer.parseInt(txt_praisenum.getText().toString())-1;
								txt_praisenum.setText(num+"");
							}
						}else{
							Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT).show();	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_C_REFRESH:
					try {
						// The total from each page reply updates the header count; with zero
						// comments only the empty tip is shown and no rows are added.
						totalRecords=jsonc.getInt("total");
						t_tag.setText("评论("+totalRecords+"):");
						if(totalRecords>0){
							comment_tip.setVisibility(View.GONE);
							initConments();
						}else{
							comment_tip.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_C_PUB:
					try {
						String result=jsonp.getString("result");
						if("success".equals(result)){
							comment_tip.setVisibility(View.GONE);
							// After a posted comment the list restarts at page 1, which makes
							// initConments clear the old rows and the input field.
							page=1;
							getCommentList(page,rows);
							Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
						}else{
							// On failure the button is enabled again so the same text can be
							// resent; on success initConments enables it when it redraws page 1.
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
					if(msg.arg1==MES_PRAISE_STATE){
						getCommentList(page,rows);
					}else if(msg.arg1==WHAT_C_REFRESH&&msg.arg2>1){
						// For example, a failed page 3 sets page back to 2 and re-adds the same
						// footer view, so tapping it retries page 3.
						page--;
						lay_comments.addView(load_more);
					}
					// Also runs for failed praise and comment-post requests, whose arg1 of 0
					// matches neither branch above.
					btn_send.setEnabled(true);
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		if(!"".equals(user_id)){getNewsPraiseState(id,user_id);}else{btn_nopraise.setVisibility(View.VISIBLE);}
	}
	private void  init() {
		loadingDialog=new CustomDialog(this);
		
		((TextView)findViewById(R.id.title)).setText("详情");
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		// An empty user_id marks a logged-out user; the praise and send actions and the start-up
		// praise request all check it.
		user_id=SharedPreferencesUtil.getString(this, "user_id");
		user_name=SharedPreferencesUtil.getString(this, "user_name");
		
		// The item fields come only from the launching Intent; no request fetches the item itself.
		id=getIntent().getStringExtra("id");
		head_pic=getIntent().getStringExtra("head_pic");
		userName=getIntent().getStringExtra("userName");
		createDate=getIntent().getStringExtra("createDate");
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		paramscount=getIntent().getStringExtra("paramscount");

		img_news=(ImageView)findViewById(R.id.img_news);
		txt_fbr=(TextView)findViewById(R.id.txt_fbr);
		txt_date=(TextView)findViewById(R.id.txt_date);
		txt_title=(TextView)findViewById(R.id.txt_title);
		txt_content=(TextView)findViewById(R.id.txt_content);
		txt_praisenum=(TextView)findViewById(R.id.txt_praisenum);
		if(!"".equals(head_pic)){
			ImageLoader.getInstance().displayImage(
 					head_pic, img_news, new DisplayImageOptions.Builder()
 					.showImageOnLoading(R.drawable.grkj_head_photo)
 					.showImageForEmptyUri(R.drawable.grkj_head_photo)
 					.showImageOnFail(R.drawable.grkj_head_photo).cacheInMemory(true)
 					.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
 					.build(), Application.getInstance().getAnimateFirstDisplayListener());
		}
		txt_fbr.setText(userName);
		// Drops the last two characters of createDate before formatting, so the extra needs at
		// least two characters; a 21-character timestamp is passed as its first 19.
		txt_date.setText(CommUtil.getCustomizedTime(createDate.substring(0, createDate.length()-2)));
		txt_title.setText(title);
		txt_content.setText(content);
		txt_praisenum.setText(paramscount);
		
		btn_nopraise=(Button)findViewById(R.id.btn_nopraise);
		btn_ispraise=(Button)findViewById(R.id.btn_ispraise);
		btn_nopraise.setOnClickListener(this);
		btn_ispraise.setOnClickListener(this);
		
		
		edit_comment=(EditText)findViewById(R.id.edit_comment);
		btn_send=(Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		lay_comments=(LinearLayout)findViewById(R.id.lay_comments);
		comment_tip=(TextView)findViewById(R.id.comment_tip);
		t_tag=(TextView)findViewById(R.id.t_tag);
		userHtttpService=new UserHtttpService(this);
	}
	/**
	 * 获取新闻点赞状态
	 * @param id
	 * @param user_id 
	 */

	private void getNewsPraiseState(final String id,final String user_id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply is stored in the shared field before the message is sent, because
					// handler reads it from there.
					answerJsonObj=userHtttpService.getNewsPraiseState(id, user_id);
					handler.sendEmptyMessage(MES_PRAISE_STATE);
				} catch (Exception e) {
					handler.obtainMessage(MES_FAILD, MES_PRAISE_STATE, 0).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}	
	/**
	 * 新闻点赞/取消
	 * @param id
	 * @param user_id
	 * @param flag
	 */
	private void goNewsPraise(final String id,final String user_id,final String flag){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					answerJsonObj=userHtttpService.goNewsPraise(id, user_id, flag);
					handler.sendEmptyMessage(MES_GO_PRAISE);
				} catch (Exception e) {
					// These failures carry arg1 0, so handler only enables sending and shows a
					// toast; the praise buttons keep their current state.
					handler.sendEmptyMessage(MES_FAILD);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 发布评论
	 * @param user_id 评论人 
	 * @param id 新闻id
	 * @param comment_content 评论内容
	 */
	private void addComment(final String user_id,final String id,final String comment_content){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply goes to jsonp, apart from the praise reply field, so a post and a
					// praise request that run together do not overwrite each other's reply.
					jsonp=userHtttpService.xnAddNewsReview(user_id, id, comment_content);
					handler.sendEmptyMessage(WHAT_C_PUB);
				} catch (Exception e) {
					handler.sendEmptyMessage(MES_FAILD);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void getCommentList(final int page,final int rows){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The item id comes from the field; the page number is passed in so a failure
					// can report which page was lost.
					jsonc=userHtttpService.xnNewsReviewList(page, rows, id);
					handler.sendEmptyMessage(WHAT_C_REFRESH);
				} catch (Exception e) {
					handler.obtainMessage(MES_FAILD, WHAT_C_REFRESH, page).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Appends the rows of the latest page reply in jsonc to lay_comments. Page 1 first clears the
	 * list and resets the input, and later pages add below the rows already shown.
	 */
	private void initConments(){
		try{
			 if(page==1){
				 lay_comments.removeAllViews();
				 edit_comment.setText("");
				 edit_comment.clearFocus();
				 CommUtil.hideSoftInputMode(edit_comment, this, true);
				 btn_send.setEnabled(true);
			 }
			JSONArray jarr=jsonc.getJSONArray("rows");
			int len=jarr.length();
			for(int i=0;i<len;i++){
				JSONObject json=jarr.getJSONObject(i);
				LinearLayout lay=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.item_comment_new, null);
				ImageView iv_head_pic=(ImageView)lay.findViewById(R.id.img_news);
				TextView tv_name=(TextView)lay.findViewById(R.id.txt_name);
				TextView tv_time=(TextView)lay.findViewById(R.id.txt_time);
				TextView tv_content=(TextView)lay.findViewById(R.id.txt_content);
				if(!"".equals(json.getString("head_pic"))){
					ImageLoader.getInstance().displayImage(
 							json.getString("head_pic"), iv_head_pic, new DisplayImageOptions.Builder()
 							.showImageOnLoading(R.drawable.grkj_head_photo)
 							.showImageForEmptyUri(R.drawable.grkj_head_photo)
 							.showImageOnFail(R.drawable.grkj_head_photo).cacheInMemory(true)
 							.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
 							.build(), Application.getInstance().getAnimateFirstDisplayListener());
				}
				txt_date.setText(CommUtil.getCustomizedTime(createDate.substring(0, createDate.length()-2)));
				// Each row shows the commenter as company name and real name joined by a dash, and
				// its time trimmed by two characters like the item date.
				tv_name.setText(json.getString("companyName")+"-"+json.getString("realName"));
				tv_time.setText(CommUtil.getCustomizedTime(json.getString("createDate").substring(0, json.getString("createDate").length()-2)));
				tv_content.setText(json.getString("content"));
				lay_comments.addView(lay);
			}
			// A footer is added only while more comments remain than the loaded pages cover: with
			// 45 comments and 20 rows, pages 1 and 2 add it (45 > 20, 45 > 40) and page 3 does not
			// (45 > 60 is false).
			if(totalRecords>page*rows){
				// A new footer is inflated each time and kept in load_more, so the click test in
				// onClick and the removal before the next page both refer to the latest one.
				load_more=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.loade_more, null);
				layout_loadmore=(LinearLayout)load_more.findViewById(R.id.loade_more);
				layout_loadmore.setOnClickListener(this);
				lay_comments.addView(load_more);
			}
		}catch(JSONException j){
			j.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields; layout_loadmore is the
		// clickable area of the most recently inflated footer.
		if(v==back){
			finish();
		}else if(v==btn_nopraise||v==btn_ispraise){
			if(!"".equals(user_id)){
				// The current flag tells the server which way to toggle; before any praise reply
				// it is still "3".
				goNewsPraise(id,user_id,flag);
			}else{
				Intent i=new Intent(this,LoginActivity.class);
				i.putExtra("backActivity", "finish");
				// Request code 1; onActivityResult treats result code 1 as a completed login.
				startActivityForResult(i, 1);
			}
		}else if(v==btn_send){
			comment=edit_comment.getText().toString();
			if("".equals(comment)){
				Toast.makeText(this, "评论内容不能为空！", 1000).show();	
			}else{
				// Disabled before the login check; a logged-out send is enabled again when the
				// login screen returns.
				btn_send.setEnabled(false);
				if(!"".equals(user_id)){
					addComment(user_id, id, comment);
				}else{
					Intent i=new Intent(this,LoginActivity.class);
					i.putExtra("backActivity", "finish");
					startActivityForResult(i, 1);
				}
			}
		}else if(v==layout_loadmore){
			// The footer is removed before the request, so it is gone while the page loads;
			// handler puts it back if the page fails.
			page+=1;
			lay_comments.removeView(load_more);
			getCommentList(page,rows);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, a cancelled login included, so the send button does not stay
		// disabled after the login screen closes.
		btn_send.setEnabled(true);
		if(resultCode==1){
			state=1;
			// After a login, the stored user is read again and the praise state is fetched, and
			// that reply in turn loads the comments.
			user_id=SharedPreferencesUtil.getString(this, "user_id");
			user_name=SharedPreferencesUtil.getString(this, "user_name");
			if(!"".equals(user_id)){getNewsPraiseState(id,user_id);}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Downloads an image for HTML text on the calling thread and sizes it to its natural width and
	 * height; any exception, a bad URL included, returns null.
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
              
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            return drawable;  
        };  
    };  
}
