/*
 * Shows one forum post with its comments and lets the user post a new comment. onCreate reads the
 * user fields from SharedPreferences and the post ID from the intent, then starts two worker
 * threads. Each worker thread stores its server response in a field (json, jsonc or jsonp) and
 * then sends a message code to the handler. The handler runs on the UI thread, reads the matching
 * field and updates the views. A send tap stores the text in comment, posts it through addComment,
 * and on success pubComment puts that text at the top of the list.
 */
package com.soldadex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.R;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsDetaiOfVideolActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Each success code matches one response field: WHAT_REFRESH reads json, WHAT_C_PUB reads
	 * jsonp, and WHAT_C_REFRESH reads jsonc.
	 */
	private final static int WHAT_REFRESH = 1;
	private final static int WHAT_C_PUB = 2;
	private final static int WHAT_C_REFRESH = 3;
	private final static int WHAT_FAIL = -1;
	private Handler handler;
	private UserHtttpService mHttpService;
	private String user_id, user_name, area_id;
	private EditText edit_comment;
	private Button btn_send;
	private LinearLayout lay_comments;
	/**
	 * Worker threads write these fields and the handler reads them, so a field has to be set
	 * before its message is sent.
	 */
	private JSONObject json = null, jsonc = null, jsonp = null;
	private CustomDialog loadingProgress;
	private TextView dw_title, dw_author, dw_date, dw_content, comment_tip;
	private ImageView btn_return;
	/**
	 * comment keeps the text that was last sent, because pubComment reads it later to build the
	 * new row instead of reading the cleared input box.
	 */
	private String ID = "", comment = "";
	/**
	 * currentPage is never changed in this class, so only the first page of 20 comments is
	 * requested.
	 */
	private int currentPage = 1, totalRecords = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partybbs_detail);

		user_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"user_id");
		area_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"area_id");
		user_name = SharedPreferencesUtil.getString(getApplicationContext(),
				"user_name");
		Intent i = getIntent();
		ID = i.getStringExtra("ID");
		loadingProgress = new CustomDialog(this);
		mHttpService = new UserHtttpService(this);
		edit_comment = (EditText) this.findViewById(R.id.edit_comment);
		btn_send = (Button) this.findViewById(R.id.btn_send);
		lay_comments = (LinearLayout) this.findViewById(R.id.lay_comments);
		dw_title = (TextView) this.findViewById(R.id.dw_title);
		dw_author = (TextView) this.findViewById(R.id.dw_author);
		dw_date = (TextView) this.findViewById(R.id.dw_date);
		dw_content = (TextView) this.findViewById(R.id.dw_content);
		comment_tip = (TextView) this.findViewById(R.id.comment_tip);
		btn_return = (ImageView) this.findViewById(R.id.title_back);

		btn_return.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		// The Handler is created in onCreate on the main thread, so handleMessage runs on the UI
		// thread, where touching views is allowed.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_REFRESH) {
					loadingProgress.dismiss();

					try {
						// Only the first element of forumDetail is shown, and an empty array
						// leaves the header views as they are.
						JSONArray jarr = json.getJSONArray("forumDetail");

						if (jarr.length() > 0) {
							JSONObject json = jarr.getJSONObject(0);

							dw_title.setText(json.getString("title"));
							dw_author.setText("作者:" + json.getString("real_name"));
							dw_date.setText(json.getString("create_date"));
							dw_content.setText(json.getString("content"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == WHAT_C_REFRESH) {
					try {
						// If totalRecords is positive, rows are built from the list; if it is
						// zero, only the empty-comments tip is shown.
						totalRecords = jsonc.getInt("totalRecords");

						if (totalRecords > 0) {
							initConments();
						} else {
							comment_tip.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == WHAT_C_PUB) {
					try {
						String result = jsonp.getString("result");
						// The server reports success with result "1", and any other value gets the
						// failure toast. A missing key throws JSONException, which is only
						// printed.
						if ("1".equals(result)) {
							comment_tip.setVisibility(View.GONE);
							pubComment();
							Toast.makeText(getApplicationContext(), "发布成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"发布失败,请重发！", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == WHAT_FAIL) {
					// Both the detail request and addComment send this code, so the dialog is
					// dismissed here whichever one failed.
					loadingProgress.dismiss();
					Toast.makeText(getApplicationContext(), "网络异常，请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The two requests run at the same time and their answers can arrive in either order; the
		// loading dialog covers only the detail request.
		getForumDetail();
		getCommentList();
	}

	/**
	 * 发布评论
	 */
	private void addComment(final String comment_content) {
		new Thread(new Runnable() {
			public void run() {
				try {
					jsonp = mHttpService.addComment(comment_content, ID,
							user_id, area_id, "");
					handler.sendEmptyMessage(WHAT_C_PUB);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		new Thread(new Runnable() {
			public void run() {
				try {
					jsonc = mHttpService.getCommentList(currentPage, "20", ID,
							user_id);
					handler.sendEmptyMessage(WHAT_C_REFRESH);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 获取论坛详情
	 */
	private void getForumDetail() {
		loadingProgress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					json = mHttpService.getForumDetail(ID);
					handler.sendEmptyMessage(WHAT_REFRESH);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void initConments() {
		try {
			// One item_comment row is inflated for each entry and appended in the order the server
			// returns them.
			JSONArray jarr = jsonc.getJSONArray("forumReviewList");
			final int len = jarr.length();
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
				label_name.setText(json.getString("real_name"));
				label_time.setText(json.getString("create_date"));
				label_contents.setText(json.getString("content"));
				lay_comments.addView(lay);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void pubComment() {
		LinearLayout lay = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_comment, null);
		TextView label_name = (TextView) lay.findViewById(R.id.label_name);
		TextView label_time = (TextView) lay.findViewById(R.id.label_time);
		TextView label_contents = (TextView) lay
				.findViewById(R.id.label_contents);
		label_name.setText(user_name);
		// The new row shows a fixed label instead of a server timestamp, because the publish
		// response is not read for one.
		label_time.setText("刚刚");
		label_contents.setText(comment);
		// Index 0 puts the user's own comment above the comments loaded from the server.
		lay_comments.addView(lay, 0);
		edit_comment.setText("");
		edit_comment.clearFocus();
		// The input is cleared, unfocused and its soft keyboard hidden, so the next comment starts
		// from an empty box.
		CommUtil.hideSoftInputMode(edit_comment, this, true);

	}

	@Override
	public void onClick(View v) {
		if (v == btn_send) {
			comment = edit_comment.getText().toString();

			// Only an exactly empty string is rejected, so text made of spaces alone is still
			// sent.
			if ("".equals(comment)) {
				Toast.makeText(this, "不能为空！", 1000).show();
			} else
				addComment(comment);
		} else if (v == btn_return) {
			finish();
		}
	}

}
