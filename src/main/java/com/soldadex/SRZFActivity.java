/*
 * Shows a birthday greeting made of a name, a content text and a sign-off. When the launching
 * intent has type "JPush", the three extras are displayed and saved to shared preferences. Any
 * other type shows the values saved last time. Back from a "JPush" launch opens MainActivity
 * before finishing. xuexijiluXN fetches on a worker thread, stores the response in json and
 * signals mHandler on the main thread.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生日祝福
 */
public class SRZFActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Message codes posted by the worker thread in xuexijiluXN and switched on in mHandler.
	 */
	private static final int WHAT_SUCCES = 1;
	private static final int WHAT_FAIL = -1;
	private CustomDialog loadingDialog;
	private ImageView back, home;
	private JSONObject json = null;
	private String user_id, company_id, userName, content, jsy, type;
	private TextView tv_name, tv_content, tv_jsy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_srzf);
		init();
	}

	private void init() {
		loadingDialog = new CustomDialog(this);
		user_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"user_id");
		company_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"company_id");
		((TextView) findViewById(R.id.title)).setText("生日祝福");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		// Assumes the launching intent carries extras with a non-null "type"; init, onBackPressed
		// and onClick all call equals on it.
		type = getIntent().getExtras().getString("type");
		userName = getIntent().getExtras().getString("userName");
		content = getIntent().getExtras().getString("content");
		jsy = getIntent().getExtras().getString("jsy");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_jsy = (TextView) findViewById(R.id.tv_jsy);
		// Saving the push values here is what lets a later launch with another type redisplay the
		// same greeting.
		if (type.equals("JPush")) {
			tv_name.setText(userName);
			// Three tab characters indent the content as a paragraph start; the else branch adds
			// the same prefix.
			tv_content.setText("\t\t\t" + content);
			tv_jsy.setText(jsy);
			SharedPreferencesUtil.putString(getApplicationContext(),
					"jpush_userName", userName);
			SharedPreferencesUtil.putString(getApplicationContext(),
					"jpush_content", content);
			SharedPreferencesUtil.putString(getApplicationContext(),
					"jpush_jsy", jsy);
		} else {
			tv_name.setText(SharedPreferencesUtil
					.getString(SRZFActivity.this, "jpush_userName"));
			tv_content.setText("\t\t\t"
					+ SharedPreferencesUtil
							.getString(SRZFActivity.this, "jpush_content"));
			tv_jsy.setText(SharedPreferencesUtil
					.getString(SRZFActivity.this, "jpush_jsy"));
		}
	}

	/**
	 * 学习记录
	 */
	private void xuexijiluXN(final String user_id, final String company_id) {
		// Shown before the request starts; only the success branch in mHandler dismisses it.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The response is assigned before the message is sent, so the handler reads
					// this call's result.
					json = new UserHtttpService(SRZFActivity.this)
							.xuexijiluXN(user_id, company_id);
					mHandler.sendEmptyMessage(WHAT_SUCCES);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Field initialiser runs while the activity is constructed on the main thread, so the handler
	 * exists before any request can post to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SUCCES:
				try {
					// A response without a "result" key throws JSONException; that is caught, and
					// the dialog is still dismissed.
					String result = json.getString("result");
					if (result.equals("success")) {
					} else {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadingDialog.dismiss();
				break;
			case WHAT_FAIL:
				Toast.makeText(getApplicationContext(), "接口异常！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Starting MainActivity before finishing means a push-opened screen returns the user to
		// the main screen rather than simply closing.
		if (type.equals("JPush")) {
			Intent i = new Intent(SRZFActivity.this, MainActivity.class);
			startActivity(i);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			if (type.equals("JPush")) {
				Intent i = new Intent(SRZFActivity.this, MainActivity.class);
				startActivity(i);
			}
			finish();
		}
		// Home only finishes, even for a push launch, unlike back.
		if (v == home) {
			finish();
		}
	}
}
