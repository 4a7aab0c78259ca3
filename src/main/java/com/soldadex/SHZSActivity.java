/*
 * A screen of service tiles: init binds the title, back, home and six tile views to this activity
 * as click listener, and reads user_id and area_id from shared preferences. onClick maps each tile
 * to a browser launch through an ACTION_VIEW intent, or to a toast for one tile, while back and
 * home finish the screen. The two request methods run on worker threads and store each response in
 * the shared json field. typeNoReadCount then posts a message to the main-thread handler, which
 * reads the "row" array and dismisses the loading dialog. The handler is only assigned in
 * onCreate, and AddReadRecord reuses the service that typeNoReadCount creates, so both depend on
 * those calls having run first.
 */
package com.soldadex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活助手
 */
public class SHZSActivity extends FragmentActivity implements
		android.view.View.OnClickListener {
	/**
	 * Success code for the unread-count request; ERROR (-1) marks failure, and the handler
	 * switches on these values.
	 */
	private static final int WHAT_GET_WDTS = 1;
	private LinearLayout layout_gjj, layout_ybcx, layout_sbcx, layout_lccx,
			layout_hbcx, layout_wzcx;
	private ImageView back, home;
	private CustomDialog loadingDialog;
	/**
	 * Written by worker threads and read in the handler; each message is sent after the
	 * assignment, so the handler sees that request's response.
	 */
	private JSONObject json = null;
	/**
	 * Stay empty strings until init reads them from preferences.
	 */
	private String user_id = "", area_id = "";
	private UserHtttpService mHttpService;
	private static final int ERROR = -1;// 错误接口
	// handler更新UI处理
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shzs);
		init();
		// Created without a looper argument inside onCreate, so it binds to the main thread and
		// handleMessage may touch the dialog and toasts.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_GET_WDTS:

					try {
						// 未读条数
						JSONArray jarr = json.getJSONArray("row");

						int leng = jarr.length();
						if (leng > 0) {
							for (int i = 0; i < leng; i++) {

								JSONObject jn = jarr.getJSONObject(i);
								if (jn.getString("name").equals("西宁要闻")) {
								} else if (jn.getString("name").equals("国内时政")) {
								} else if (jn.getString("name").equals("公示公告")) {
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached even after a caught JSONException, because the catch falls through,
					// so the dialog is always closed on this path.
					loadingDialog.dismiss();
					break;

				case ERROR:
					loadingDialog.dismiss();
					Toast.makeText(SHZSActivity.this, "网络异常，请重试", 500).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Must run after setContentView, since every findViewById here searches the inflated layout.
	 */
	private void init() {
		loadingDialog = new CustomDialog(this);
		user_id = SharedPreferencesUtil.getString(SHZSActivity.this, "user_id");
		area_id = SharedPreferencesUtil.getString(SHZSActivity.this, "area_id");
		((TextView) findViewById(R.id.title)).setText("生活助手");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

		layout_gjj = (LinearLayout) findViewById(R.id.layout_gjj);
		layout_ybcx = (LinearLayout) findViewById(R.id.layout_ybcx);
		layout_sbcx = (LinearLayout) findViewById(R.id.layout_sbcx);
		layout_lccx = (LinearLayout) findViewById(R.id.layout_lccx);
		layout_hbcx = (LinearLayout) findViewById(R.id.layout_hbcx);
		layout_wzcx = (LinearLayout) findViewById(R.id.layout_wzcx);

		layout_gjj.setOnClickListener(this);
		layout_ybcx.setOnClickListener(this);
		layout_sbcx.setOnClickListener(this);
		layout_lccx.setOnClickListener(this);
		layout_hbcx.setOnClickListener(this);
		layout_wzcx.setOnClickListener(this);
	}

	/**
	 * 获取各分类未读条数
	 */
	private void typeNoReadCount(final int type, final String user_id) {
		// Shown before the thread starts; both handler branches, success and ERROR, dismiss it.
		loadingDialog.show();
		// A fresh service per call; AddReadRecord uses whichever instance was assigned here last.
		mHttpService = new UserHtttpService(SHZSActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					json = mHttpService.typeNoReadCount(type, user_id);
					handler.sendEmptyMessage(WHAT_GET_WDTS);
				} catch (Exception e) {
					// Any exception from the service, not only network failures, is reported
					// through the ERROR branch.
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * 已读后添加已读记录
	 */
	private void AddReadRecord(final String user_id, final String id) {
		// Needs mHttpService from an earlier typeNoReadCount call; its result overwrites json, but
		// no message is posted, so nothing on screen changes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					json = mHttpService.AddReadRecord(user_id, id);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the references stored in init.
		if (v == back) {
			finish();
		} else if (v == home) {
			finish();
		} else if (v == layout_gjj) {
			Uri uri = Uri
					.parse("http://203.0.113.10:9060/icity.qinghai/xining/bianmin/gjjcx/gjjdl.jhtml"); // 通过网址去启动浏览器
			// The system chooses which installed app opens the URI.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (v == layout_ybcx) {
			Uri uri = Uri
					.parse("http://203.0.113.10:9060/icity.qinghai/xining/bianmin/ylbxcx/ylbxdl.jhtml"); // 通过网址去启动浏览器
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (v == layout_sbcx) {
			// This tile only shows a toast and opens nothing.
			Toast.makeText(SHZSActivity.this, "正在开发中", Toast.LENGTH_SHORT).show();
		} else if (v == layout_lccx) {
			Uri uri = Uri.parse("http://203.0.113.20:58004/SpringTrain/index.jhtml"); // 通过网址去启动浏览器
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (v == layout_hbcx) {
			Uri uri = Uri.parse("http://m.veryzhun.com/"); // 通过网址去启动浏览器
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (v == layout_wzcx) {
			Uri uri = Uri
					.parse("http://news.example:9060/icity.qinghai/xining/jiaotong/wzcx/wzcx.jhtml"); // 通过网址去启动浏览器
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

	}
}
