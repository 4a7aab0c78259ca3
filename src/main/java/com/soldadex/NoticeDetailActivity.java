/*
 * Shows one notice's title, date, publisher and content, fetched by the id passed in the notice_id
 * extra. onCreate runs init, which reads that id and binds the views. It then builds the handler
 * and only after that starts the background request, because the worker thread posts MES_SUCCESS
 * or MES_FAILD to the handler and leaves the reply in answerJsonObj.
 */
package com.soldadex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.T;
import com.soldadex.widget.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 通知公告详情
 * 
 */

public class NoticeDetailActivity extends Activity {

	private ImageButton btn_back;
	private UserHtttpService userHtttpService;
	private String id;// 查询id
	private TextView txt_title;// 标题名称
	private TextView txt_date;//日期
	private TextView txt_pub;// 发布人
	private TextView txt_content;// 发布内容
	private TextView label_title;//标题
	private JSONObject answerJsonObj;// 返回信息
	private CustomDialog loadingDialog;// 加载框
	private Handler handler;

	private static final int MES_SUCCESS = 1;
	private static final int MES_FAILD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		init();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed before the switch, so the dialog closes on success and on failure
				// alike.
				loadingDialog.dismiss();
				switch (msg.what) {
				case MES_SUCCESS:
					JSONArray array = answerJsonObj.optJSONArray("noticeDetail");
					// If the noticeDetail array is missing, or prints as null, the screen shows a
					// toast and leaves the views empty.
					if (array == null || "null".equals(array.toString())) {
						T.showShort(getApplicationContext(), "详情为空，请联系管理员！");
						
					} else {
						try {
							int len =array.length();
							if(len>0){//如果有记录
								// Every element writes the same four views, so when there are
								// several elements the last one is what stays on screen; an empty
								// array changes nothing.
								for (int i = 0; i < len; i++) {
									JSONObject json = array.getJSONObject(i);
									txt_title.setText( json.getString("title"));// 标题
									txt_date.setText("发布时间:   "+json.getString("create_date"));// 时间
									txt_pub.setText("发布人："+json.getString("real_name")+"   ");// 发布人
									txt_content.setText(json.getString("content"));// 内容
								}
							} 

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				case MES_FAILD:
					T.showShort(getApplicationContext(), "网络异常，请重试");
					break;
				}
			}
		};
		getNoticeDetail(id);

	}

	/*
	 * 初始化
	 */
	private void init() {

		loadingDialog = new CustomDialog(this);
		label_title=(TextView) findViewById(R.id.label_title);
		label_title.setText("通知公告详情");
		txt_title = (TextView) findViewById(R.id.txt_name);
		txt_pub = (TextView) findViewById(R.id.txt_pub);
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_content = (TextView) findViewById(R.id.detail_text);
		// getExtras() must return a bundle here, so this screen has to be started with the
		// notice_id extra, as the list screen does.
		id = this.getIntent().getExtras().getString("notice_id");
		btn_back = (ImageButton) findViewById(R.id.title_back);
		userHtttpService = new UserHtttpService(this);// 初始化网络访问类
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticeDetailActivity.this.finish();
			}
		});

	}

	/**
	 * 获取通知公告详情
	 * 
	 * @param id
	 */
	private void getNoticeDetail(final String id) {
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					answerJsonObj = userHtttpService.getNoticeDetail(id);
					handler.sendEmptyMessage(MES_SUCCESS);
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(MES_FAILD);
				}

			}
		}).start();

	}

	@Override
	public void onBackPressed() {

		finish();
	}
}
