/*
 * Shows the detail of one item fetched by the "id" intent extra: onCreate finds the views, creates
 * the handler and then starts the fetch. The fetch thread stores the reply in answerJsonObj and
 * posts MES_SUCCESS or MES_FAILD. On success the handler sets the title, rewrites image paths and
 * hands the HTML to a second thread, which downloads the images and posts the result back as
 * MES_CONTECT. Views are only touched inside the handler, on the main thread.
 */
package com.soldadex;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.T;
import com.soldadex.widget.CustomDialog;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图行信息的详情界面
 * 
 * 
 */
public class PictureActivity extends Activity{
	private ImageView back;
	private TextView txt_title;
	private TextView txt_content;
	private  JSONObject answerJsonObj;
	private Handler handler;
	private static final int MES_SUCCESS = 1;
	private static final int MES_FAILD = 2;
	private static final int MES_CONTECT = 3;
	private CustomDialog loadingDialog;
	private String id;
	private Button btn_nopraise,btn_ispraise;
	private TextView txt_praisenum;
	private ImageView img_comments;
	private TextView txt_fbr;
	private TextView txt_date;
	private TextView txt_num;
	private UserHtttpService userHtttpService;

	/**
	 * Opens the source URL and decodes the stream into a Drawable sized to its intrinsic width and
	 * height. Any failure returns null, so Html renders no picture for that tag. It blocks on
	 * network I/O, so it can only run off the main thread.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			URL url;
			Drawable drawable = null;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jjnews);
		
		init();

		
		// Must be assigned before getPictureDetail starts, because the worker threads post to this
		// field.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MES_SUCCESS:
					try {
						// The "fail" branch breaks out of the switch itself. The shared dismiss
						// further down is then skipped. A result that is neither "fail" nor
						// "success" only dismisses the dialog.
						if ("fail".equals(answerJsonObj.getString("result"))) {
							T.showShort(getApplicationContext(), "详情为空，请联系管理员！");
							loadingDialog.dismiss();
							break;
						} else if ("success".equals(answerJsonObj.getString("result"))) {
							JSONObject jb = answerJsonObj.getJSONObject("data");
							txt_title.setText(jb.getString("title"));
							 // Image sources under /gqt/attached/image get the server's absolute
							 // address prepended, so new URL in the image getter can open them.
							 // For example, src="/gqt/attached/image/a.jpg" becomes a full http
							 // URL. Sources not matching that prefix stay as they are, and new URL
							 // fails on them if they are relative.
							 String contect = jb.getString("description").replaceAll("src=\"/gqt/attached/image",
									"src=\"http://203.0.113.10:8080/gqt/attached/image");
								formatString(contect);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loadingDialog.dismiss();
					break;
				case MES_CONTECT:
						loadingDialog.dismiss();
						// obj is the Spanned built in formatString, with the downloaded images
						// already embedded.
						Spanned spanned = (Spanned) msg.obj;
						txt_content.setText(spanned);
					break;
				case MES_FAILD:
					loadingDialog.dismiss();
					T.showShort(getApplicationContext(), "网络异常，请重试");
					break;
				default:
					break;
				}
			}
			// Html.fromHtml runs on a new thread because its image getter downloads every image
			// synchronously. The result is posted back, since txt_content may only be set on the
			// main thread.
			private	void formatString(final String d_source){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Spanned spanned = Html.fromHtml(d_source, new Html.ImageGetter() {
							
							@Override
							public Drawable getDrawable(String source) {
								URL url;
								Drawable drawable = null;
								try {
									url = new URL(source);
									drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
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
						}, null);
						Message message = new Message(); //发送message通知UI线程更新UI组件
						message.what = MES_CONTECT;
						message.obj = spanned;
						handler.sendMessage(message);
					}
				}).start();
			}
		};
		// The dialog shown here stays up until one of the handler cases dismisses it.
		getPictureDetail(id);
	}
	private void init() {
		loadingDialog = new CustomDialog(this);
		TextView title=(TextView)findViewById(R.id.title);
		title.setText("详情");
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.tv_pl).setVisibility(View.GONE);
		btn_nopraise=(Button)findViewById(R.id.btn_nopraise);
		btn_ispraise=(Button)findViewById(R.id.btn_ispraise);
		txt_praisenum = (TextView)findViewById(R.id.txt_praisenum);
		img_comments = (ImageView)findViewById(R.id.img_comments);
		txt_fbr = (TextView)findViewById(R.id.txt_fbr);
		txt_date = (TextView)findViewById(R.id.txt_date);
		txt_num = (TextView)findViewById(R.id.txt_num);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_content = (TextView)findViewById(R.id.txt_content);
		// getExtras returns null when the intent carries no extras, so callers must always pass
		// "id".
		id = getIntent().getExtras().getString("id");
		userHtttpService= new UserHtttpService(this);
		
		// The shared layout carries praise, comment, publisher, date and count controls that this
		// screen hides.
		btn_nopraise.setVisibility(View.GONE);
		btn_ispraise.setVisibility(View.GONE);
		txt_praisenum.setVisibility(View.GONE);
		img_comments.setVisibility(View.GONE);
		txt_fbr.setVisibility(View.GONE);
		txt_date.setVisibility(View.GONE);
		txt_num.setVisibility(View.GONE);
	}
	
	/**
	 * answerJsonObj is written on the worker thread before the message is sent. The handler reads
	 * it only after receiving MES_SUCCESS.
	 */
	private void getPictureDetail(final String id){
		loadingDialog.show();
		new Thread(new Runnable(){
			public void run(){
				try {
					// On an exception MES_FAILD is sent instead of MES_SUCCESS.
					answerJsonObj = userHtttpService.getPictureDetailById(id);
					handler.sendEmptyMessage(MES_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(MES_FAILD);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		finish();
	};
}
