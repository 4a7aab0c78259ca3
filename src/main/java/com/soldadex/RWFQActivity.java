/*
 * Presents a menu of three tiles; each starts JJNewsListActivity with a different type_name extra,
 * and back and home both close the screen. It also holds two background service calls, for unread
 * counts and read records. Both store their reply in the shared json field, and only
 * typeNoReadCount reports back through the handler.
 */
package com.soldadex;

import android.content.Intent;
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
 * 便民服务
 * 
 * 
 */
public class RWFQActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView back;
	private ImageView home;
	private CustomDialog loadingDialog;
	private JSONObject json = null;
	private static final int WHAT_GET_WDTS = 1;

	private static final int ERROR = -1;// 网络异常
	private String user_id = "";// 用户标识
	private String area_id = "";// 地区标识
	private Handler handler;
	private UserHtttpService mHttpService;
	private LinearLayout layout_ly,layout_ms,layout_gw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rwfq);
		init();
		  // ERROR and WHAT_GET_WDTS are posted from the typeNoReadCount thread. Each case
		  // dismisses the loading dialog that method showed.
		  handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ERROR:
					loadingDialog.dismiss();
					Toast.makeText(RWFQActivity.this, "网络异常，请重试", 500).show();
					break;
				case WHAT_GET_WDTS:
					try {
						// If "row" is missing, getJSONArray throws a JSONException, which is
						// caught and logged. The dialog is still dismissed after the try block.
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
					loadingDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void init() {
		loadingDialog = new CustomDialog(this);
		// Both identifiers come from shared preferences saved elsewhere.
		user_id = SharedPreferencesUtil.getString(this, "user_id");
		area_id = SharedPreferencesUtil.getString(this, "area_id");
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("人文风情");
		
		// 获得后退按钮
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		
		layout_ly = (LinearLayout)findViewById(R.id.layout_ly);
		layout_ms = (LinearLayout)findViewById(R.id.layout_ms);
		layout_gw = (LinearLayout)findViewById(R.id.layout_gw);
		
		layout_ly.setOnClickListener(this);
		layout_ms.setOnClickListener(this);
		layout_gw.setOnClickListener(this);
	}

	/**
	 * 获取对应信息类别的未读信息数
	 */
	private void typeNoReadCount(final int type, final String user_id) {
		loadingDialog.show();
		// AddReadRecord also uses mHttpService, which is only assigned here, so typeNoReadCount
		// must have run first.
		mHttpService = new UserHtttpService(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// json is written on this worker thread and read on the main thread only after
					// WHAT_GET_WDTS arrives.
					json = mHttpService.typeNoReadCount(type, user_id);
					handler.sendEmptyMessage(WHAT_GET_WDTS);
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 增加读取记录
	 */
	private void AddReadRecord(final String user_id, final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Overwrites the same json field, but sends no message, and failures are only
					// logged.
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
		// Back and home behave the same way: both only finish this activity.
		if (v == back) {
			finish();
		}else if(v == home){
			finish();
		}else if(v == layout_ly){//旅游
			// All three tiles open the same list screen and differ only in the type_name value.
			// For example, layout_ms sends "美食".
			Intent i = new Intent(this,JJNewsListActivity.class);
			i.putExtra("type_name", "旅游");
			startActivity(i);
		}else if(v == layout_ms){//美食
			Intent i = new Intent(this,JJNewsListActivity.class);
			i.putExtra("type_name", "美食");
			startActivity(i);
		}else if(v == layout_gw){//购物
			Intent i = new Intent(this,JJNewsListActivity.class);
			i.putExtra("type_name", "购物");
			startActivity(i);
		}
	}
}
