/*
 * Shows one news article, chosen by the "id" extra of the launching Intent, with its praise count
 * and a paged comment list, and lets a logged-in user praise, unpraise and comment. Each network
 * call runs on its own thread, stores its JSON reply in a shared field (answerJsonObj, jsonp or
 * jsonc), then posts a what code to the main-thread handler, which reads that field and updates
 * the views. Opening runs a chain: praise state if logged in, then the detail, then the HTML
 * parsed off the main thread, then the first page of comments. The fields page, rows and
 * totalRecords drive paging, flag holds the praise state sent on toggle, and state marks that a
 * login has returned.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.T;
import com.soldadex.widget.CustomDialog;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 */
public class JJNewsActivity extends Activity implements
		android.view.View.OnClickListener {
	private ScrollView new_content_sv;
	private RelativeLayout rela_content;
	private ImageView back;
	private TextView tv_pl;
	/**
	 * Handler what codes; MES_FAILD also carries in arg1 the code of the failed request, while the
	 * detail and praise-toggle threads send it with arg1 0, so only the dialog and toast apply to
	 * them.
	 */
	private static final int MES_SUCCESS = 1;
	private static final int MES_FAILD = 2;
	private static final int MES_CONTECT = 3;
	private static final int MES_PRAISE_STATE = 4;
	private static final int MES_GO_PRAISE = 5;
	private final static int WHAT_C_PUB = 6; // 发布评论
	private final static int WHAT_C_REFRESH = 7; // 获取评论
	private Handler handler;
	private TextView txt_title;
	private TextView txt_fbr;
	private TextView txt_date;
	private TextView txt_num;
	private TextView txt_content, txt_praisenum, t_tag;
	private ImageView img_comments;
	private Button btn_nopraise, btn_ispraise, btn_send;
	private LinearLayout load_more, layout_loadmore, lay_comments;
	/**
	 * Starts at "3", which is neither value, so until a praise state arrives the detail shows the
	 * not-praised button; the current value is sent as-is by goNewsPraise.
	 */
	private String flag = "3";// 0表示已赞过，1表示未赞过
	private String user_id = "", user_name;
	/**
	 * answerJsonObj is written by the detail, praise-state and praise-toggle threads; each handler
	 * case reads it when its message is handled, so it sees the most recent reply written.
	 */
	private JSONObject answerJsonObj, jsonc = null, jsonp = null;
	private String id = "", comment = "";
	private TextView comment_tip; // 评论提示
	private EditText edit_comment;
	/**
	 * page is 1-based and rows is the page size; totalRecords comes from the server's "total" and
	 * is also raised locally by pubComment.
	 */
	private int page = 1, rows = 20, totalRecords = 0;
	private UserHtttpService userHtttpService;
	private CustomDialog loadingDialog;
	/**
	 * Stays 0 until a login returns with resultCode 1, after which a fresh praise state no longer
	 * reloads the detail.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jjnews);
		init();


		// Built on the main thread in onCreate, so handleMessage runs there and may touch views;
		// every worker thread reports back through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case MES_SUCCESS:
					try {
						// Only "fail" and "success" are handled; any other result just dismisses
						// the dialog.
						if ("fail".equals(answerJsonObj.getString("result")
								.toString())) {
							T.showShort(getApplicationContext(), "详情为空，请联系管理员！");
						} else if ("success".equals(answerJsonObj.getString(
								"result").toString())) {
							txt_title.setText(answerJsonObj.getString("title"));
							// A value with a time part such as "yyyy-MM-dd HH:mm:ss" is cut to its
							// first ten characters, the date alone.
							if (answerJsonObj.getString("createDate").length() > 10) {
								txt_date.setText(answerJsonObj.getString(
										"createDate").substring(0, 10));
							} else {
								txt_date.setText(answerJsonObj
										.getString("createDate"));
							}
							txt_fbr.setText(answerJsonObj.getString("userName"));
							img_comments.setImageResource(R.drawable.comments_ico);
							// Both counts are shown as plain text; MES_GO_PRAISE later parses the
							// praise text back to an int.
							txt_num.setText(answerJsonObj.getInt("count") + "");
							txt_praisenum.setText(answerJsonObj
									.getInt("praise") + "");
							String contect = answerJsonObj.getString("content");

							// Only "0" shows the praised button; both "1" and the initial "3" show
							// the not-praised one.
							if (flag.equals("0")) {
								btn_nopraise.setVisibility(View.GONE);
								btn_ispraise.setVisibility(View.VISIBLE);
							} else {
								btn_ispraise.setVisibility(View.GONE);
								btn_nopraise.setVisibility(View.VISIBLE);
							}
							// Turns relative image paths under the server's attached image folder
							// into absolute URLs, because the ImageGetter opens them with
							// java.net.URL, which needs a full URL; other src values stay as they
							// are.
							String d_source = contect.replaceAll(
									"src=\"/gqt/attached/image",
									"src=\"http://203.0.113.1:8080/gqt/attached/image");

							formatString(d_source);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs on fail, on success and after a JSONException, so the dialog never
					// stays up after a reply arrives.
					loadingDialog.dismiss();
					break;

				case MES_CONTECT:
					loadingDialog.dismiss();
					// The Spanned built by formatString on its worker thread.
					Spanned text = (Spanned) msg.obj;
					txt_content.setText(text);

					// Comments are loaded only once the content is shown, using the current page,
					// which is 1 on first open.
					getCommentList(page, rows);
					break;

				case MES_FAILD:
					// A failed request: the dialog goes; a failed praise state still loads the
					// article, shown as not praised; a failed page of comments can be asked for
					// again; after a failed post or first page of comments, send works again.
					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					if (msg.arg1 == MES_PRAISE_STATE && state == 0) {
						getJJNewsDetail(id);
					} else if (msg.arg1 == WHAT_C_REFRESH && page > 1) {
						// Undoes the page++ from the load-more click and re-adds the row removed
						// there, so the same page can be asked for again; for example, a failed
						// page 3 leaves page at 2.
						page--;
						lay_comments.addView(load_more);
					} else if (msg.arg1 == WHAT_C_PUB || msg.arg1 == WHAT_C_REFRESH) {
						btn_send.setEnabled(true);
					}
					break;
				case MES_PRAISE_STATE:
					try {
						String result = answerJsonObj.getString("result");
						System.out.println("result==" + result);
						// "success" here means the user has already praised, so flag becomes "0";
						// "fail" means not yet, "1".
						if ("success".equals(result)) {
							flag = "0";
						} else if ("fail".equals(result)) {
							flag = "1";
						} else {
							Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT)
									.show();
						}

						// Only on first open does the praise state lead on to the detail; after a
						// login only flag is updated.
						if (state == 0) {
							getJJNewsDetail(id);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MES_GO_PRAISE:
					try {
						String result = answerJsonObj.getString("result");
						String msgs = answerJsonObj.getString("msg");
						if ("success".equals(result)) {
							// The server's msg text tells which way the toggle went; any other
							// success message is taken as a cancelled praise.
							if (msgs.equals("点赞成功")) {
								flag = "0";
								btn_nopraise.setVisibility(View.GONE);
								btn_ispraise.setVisibility(View.VISIBLE);
								// The count is adjusted from the displayed text instead of being
								// fetched again; for example, "12" becomes 13 after praising and
								// 11 after cancelling.
								int num = Integer.parseInt(txt_praisenum
										.getText().toString());
								txt_praisenum.setText(++num + "");
							} else {
								flag = "1";
								btn_ispraise.setVisibility(View.GONE);
								btn_nopraise.setVisibility(View.VISIBLE);
								int num = Integer.parseInt(txt_praisenum
										.getText().toString());
								txt_praisenum.setText(--num + "");
							}

						} else {
							Toast.makeText(getApplicationContext(), "接口异常！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_C_PUB:
					try {
						String result = jsonp.getString("result");
						System.out.println("2222222222");
						if ("success".equals(result)) {
							comment_tip.setVisibility(View.GONE);
							// Resetting to page 1 makes initConments clear the list and rebuild it
							// from the top with the new comment, re-enabling send.
							page = 1;
							getCommentList(page, rows);
							Toast.makeText(getApplicationContext(), "发布成功",
									Toast.LENGTH_SHORT).show();
						} else {
							btn_send.setEnabled(true);
							Toast.makeText(getApplicationContext(),
									"发布失败,请重发！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case WHAT_C_REFRESH:// 获取评论列表
					try {
						// total counts every comment across all pages, not only the rows in this
						// reply.
						totalRecords = jsonc.getInt("total");
						t_tag.setText("评论(" + totalRecords + "):");
						if (totalRecords > 0) {
							comment_tip.setVisibility(View.GONE);
							// Appends this page's rows; page 1 first clears the list and the
							// comment box.
							initConments();
						} else {
							comment_tip.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}

			}

			// Builds the Spanned on a new thread because the ImageGetter opens a network stream
			// for each image, which Android forbids on the main thread; the result comes back as
			// MES_CONTECT.
			private void formatString(final String d_source) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						// Html.fromHtml calls getDrawable once per img tag, in document order,
						// each download blocking this thread.
						Spanned text = Html.fromHtml(d_source, new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								Drawable drawable = null;
								try {
									URL url = new URL(source);
									drawable = Drawable.createFromStream(
											url.openStream(), "");
								} catch (Exception e) {
									e.printStackTrace();
									return null;
								}
								// Data that isn't an image decodes to null: no picture.
								if (drawable == null) {
									return null;
								}
								// Without bounds a Drawable has an empty rectangle and draws
								// nothing; this sizes it to its natural pixel size.
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
								return drawable;
							}
						}, null);

						// handler is already assigned here, since formatString is only reached
						// from handleMessage.
						Message message = new Message();
						message.what = MES_CONTECT;
						message.obj = text;
						handler.sendMessage(message);
					}
				}).start();

			}

		};
		// A logged-in user's praise state is fetched first. MES_PRAISE_STATE (or MES_FAILD, if
		// that request fails) then loads the detail, so flag is known before the praise buttons
		// are chosen.
		if (!("".equals(user_id))) {
			getNewsPraiseState(id, user_id);
		} else {
			getJJNewsDetail(id);
			btn_nopraise.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @Description 概述 (初始化组件)
	 *
	 */
	private void init() {
		// Reads id and user_id, which onCreate needs before it can choose between the praise-state
		// and detail requests.
		loadingDialog = new CustomDialog(this);
		((TextView) findViewById(R.id.title)).setText("详情");
		new_content_sv = (ScrollView) findViewById(R.id.new_content_sv);
		rela_content = (RelativeLayout) findViewById(R.id.rela_content);

		back = (ImageView) findViewById(R.id.back);
		tv_pl = (TextView) findViewById(R.id.tv_pl);
		back.setOnClickListener(this);
		tv_pl.setOnClickListener(this);

		// This id names the article for the detail, praise and comment requests.
		id = getIntent().getStringExtra("id");
		// An empty user_id is treated as logged out everywhere in this screen.
		user_id = SharedPreferencesUtil.getString(this,
				"user_id");
		user_name = SharedPreferencesUtil.getString(this, "user_name");
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		lay_comments = (LinearLayout) findViewById(R.id.lay_comments);
		comment_tip = (TextView) findViewById(R.id.comment_tip);

		t_tag = (TextView) findViewById(R.id.t_tag);

		btn_nopraise = (Button) findViewById(R.id.btn_nopraise);
		btn_ispraise = (Button) findViewById(R.id.btn_ispraise);
		btn_nopraise.setOnClickListener(this);
		btn_ispraise.setOnClickListener(this);

		txt_praisenum = (TextView) findViewById(R.id.txt_praisenum);

		img_comments = (ImageView) findViewById(R.id.img_comments);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_fbr = (TextView) findViewById(R.id.txt_fbr);
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_num = (TextView) findViewById(R.id.txt_num);
		txt_content = (TextView) findViewById(R.id.txt_content);

		userHtttpService = new UserHtttpService(this);
	}

	/**
	 * 
	 * @Description 概述 (获取新闻详情)
	 * @param id
	 *
	 */
	private void getJJNewsDetail(final String id) {
		// Only the detail request shows the dialog; MES_SUCCESS, MES_CONTECT or MES_FAILD
		// dismisses it.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					answerJsonObj = userHtttpService.getXdxxDetailById(id);
					handler.sendEmptyMessage(MES_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MES_FAILD);
				}

			}
		}).start();
	}

	/**
	 * 
	 * @Description 概述 (获取当前用户对新闻的点赞状态)
	 * @param id
	 * @param user_id
	 *
	 */
	private void getNewsPraiseState(final String id, final String user_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					answerJsonObj = userHtttpService.getNewsPraiseState(id,
							user_id);
					handler.sendEmptyMessage(MES_PRAISE_STATE);
				} catch (Exception e) {
					e.printStackTrace();
					// arg1 tags the failure so MES_FAILD can still load the detail when the praise
					// state can't be fetched.
					handler.obtainMessage(MES_FAILD, MES_PRAISE_STATE, 0).sendToTarget();
				}

			}
		}).start();
	}

	/**
	 * 
	 * @Description 概述 (点赞、取消点赞)
	 * @param id
	 * @param user_id
	 * @param flag
	 *
	 */
	private void goNewsPraise(final String id, final String user_id,
			final String flag) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The current flag is sent and the reply's msg says whether a praise was added
					// or removed.
					answerJsonObj = userHtttpService.goNewsPraise(id, user_id,
							flag);
					handler.sendEmptyMessage(MES_GO_PRAISE);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MES_FAILD);
				}

			}
		}).start();
	}

	/**
	 * 
	 * @Description 概述 (发布评论)
	 * @param user_id
	 * @param id
	 * @param comment_content
	 *
	 */
	private void addComment(final String user_id, final String id,
			final String comment_content) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					jsonp = userHtttpService.xnAddNewsReview(user_id, id,
							comment_content);
					handler.sendEmptyMessage(WHAT_C_PUB);
				} catch (Exception e) {
					e.printStackTrace();
					// Tagged so MES_FAILD re-enables send after a failed post.
					handler.obtainMessage(MES_FAILD, WHAT_C_PUB, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 
	 * @Description 概述 (分页获取评论)
	 * @param pageno
	 * @param pagesize
	 *
	 */
	private void getCommentList(final int pageno, final int pagesize) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The article id is read from the field at run time rather than being passed
					// in.
					jsonc = userHtttpService.xnNewsReviewList(pageno, pagesize,
							id);
					handler.sendEmptyMessage(WHAT_C_REFRESH);
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(MES_FAILD, WHAT_C_REFRESH, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Adds the current user's comment as the top row, marked as just posted, clears and hides the
	 * input, and raises the shown total by one.
	 */
	private void pubComment() {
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

	private void initConments() {

		try {

			// Page 1 means a fresh list: old rows, the typed text and the keyboard are cleared,
			// and send is enabled again.
			if (page == 1) {

				lay_comments.removeAllViews();

				edit_comment.setText("");// 清空评论框

				edit_comment.clearFocus();
				CommUtil.hideSoftInputMode(edit_comment, this, true);

				btn_send.setEnabled(true);

			}
			final JSONArray jarr = jsonc.getJSONArray("rows");
			final int len = jarr.length();
			for (int i = 0; i < len; i++) {
				final JSONObject json = jarr.getJSONObject(i);
				final LinearLayout lay = (LinearLayout) LayoutInflater.from(
						this).inflate(R.layout.item_comment, null);
				final TextView label_name = (TextView) lay
						.findViewById(R.id.label_name);
				final TextView label_time = (TextView) lay
						.findViewById(R.id.label_time);
				final TextView label_contents = (TextView) lay
						.findViewById(R.id.label_contents);

				// Each row shows company name and real name joined by "-", with the time cut to
				// its first 19 characters, date and time to the second.
				label_name.setText(json.getString("companyName") + "-"
						+ json.getString("realName"));
				label_time.setText(json.getString("createDate").substring(0, 19));
				label_contents.setText(json.getString("content"));
				lay_comments.addView(lay);
			}

			// More pages exist while total exceeds the rows loaded so far; for example, total 45
			// on page 2 gives 45 > 40, so the row is added, while on page 3, 45 > 60 is false.
			if (totalRecords > page * rows) {
				// A new load-more view is inflated for each page, and onClick matches only the
				// latest layout_loadmore.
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
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == tv_pl) {
			// The label names the pane it switches to: while it reads "评论" the comments pane is
			// hidden, and a tap shows it and relabels to "原文".
			if (tv_pl.getText().equals("评论")) {
				tv_pl.setText("原文");
				new_content_sv.setVisibility(View.GONE);
				rela_content.setVisibility(View.VISIBLE);
			} else {
				tv_pl.setText("评论");
				new_content_sv.setVisibility(View.VISIBLE);
				rela_content.setVisibility(View.GONE);
			}
		} else if (v == btn_nopraise || v == btn_ispraise) {
			// Logged-out users are sent to login with request code 1, and onActivityResult takes
			// up the result.
			if (!"".equals(user_id)) {
				goNewsPraise(id, user_id, flag);
			} else {
				final Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("backActivity", "finish");
				startActivityForResult(i, 1);
			}
		} else if (v == btn_send) {
			// 发布评论
			comment = edit_comment.getText().toString();

			if ("".equals(comment)) {
				Toast.makeText(this, "评论内容不能为空！", 1000).show();
			} else {
				// Send stays disabled until initConments, a login result or a failure re-enables it.
				btn_send.setEnabled(false);
				if (!("".equals(user_id))) {
					addComment(user_id, id, comment);
				} else {
					final Intent i = new Intent(this, LoginActivity.class);
					i.putExtra("backActivity", "finish");
					startActivityForResult(i, 1);
				}
			}
		} else if (v == layout_loadmore) {
			// page is raised before the request; a failed reply lowers it again and re-adds the
			// row.
			page++;
			lay_comments.removeView(load_more);
			getCommentList(page, rows);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// Re-enabled whatever the result, since send was disabled before the login screen opened;
		// the typed comment is not posted automatically.
		btn_send.setEnabled(true);
		// resultCode 1 is taken as a completed login: the user is read again and only the praise
		// state is fetched.
		if (resultCode == 1) {
			state = 1;
			user_id = SharedPreferencesUtil.getString(this, "user_id");
			user_name = SharedPreferencesUtil.getString(this, "user_name");
			if (!("".equals(user_id))) {
				getNewsPraiseState(id, user_id);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从网络抓下图片的方法
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				URL url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

}
