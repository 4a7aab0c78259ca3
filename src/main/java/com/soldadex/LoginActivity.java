/*
 * Logs a user in. onClick checks the trimmed name and password, shows the loading dialog and calls
 * xdxxLogin on a worker thread. That thread stores the reply in json and posts WHAT_LOGIN or
 * WHAT_EXCE to handler. handler runs on the main looper and dismisses the dialog. On a "success"
 * result it saves the user fields and credentials, logs the visit on another thread, then sets a
 * result or opens MainActivity according to the "backActivity" extra. name, pass and json are
 * shared by the click, the worker thread and handler.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录，登录后按 backActivity 返回
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_username;
	private EditText et_password;
	private ImageView back;
	private Button btn_login;
	private TextView txt_register;
	private TextView txt_reset;

	/**
	 * Message codes sent from the login thread to handler. WHAT_EXCE stands for any exception
	 * thrown by the request.
	 */
	private static final int WHAT_LOGIN = 0x001;
	private static final int WHAT_EXCE = -1;
	private CustomDialog loadingDialog;
	/**
	 * Assigned by the login thread before it sends WHAT_LOGIN, and read only afterwards in
	 * handler.
	 */
	private JSONObject json;
	private String name, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loadingDialog = new CustomDialog(this);
		((TextView) findViewById(R.id.title)).setText("用户登录");
		back = (ImageView) findViewById(R.id.back);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		txt_register = (TextView) findViewById(R.id.txt_register);
		txt_reset = (TextView) findViewById(R.id.txt_reset);
		// Prefills the fields with the last successful login. getString gives "" when nothing was
		// saved.
		et_username.setText(SharedPreferencesUtil.getString(this, "name"));
		et_password.setText(SharedPreferencesUtil.getString(this, "pass"));
		back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		txt_register.setOnClickListener(this);
		txt_reset.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes on every path, including errors and early
			// returns.
			loadingDialog.dismiss();
			if (msg.what == WHAT_EXCE) {
				Toast.makeText(LoginActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Any result other than "success" shows the server's msg and keeps the user on
				// this screen.
				if (!"success".equals(json.getString("result"))) {
					Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferencesUtil.putString(getApplicationContext(), "user_id", json.getString("userId"));
				SharedPreferencesUtil.putString(getApplicationContext(), "area_id", json.getString("areaID"));
				SharedPreferencesUtil.putString(getApplicationContext(), "real_name", json.getString("realName"));
				SharedPreferencesUtil.putString(getApplicationContext(), "area_name", json.getString("areaName"));
				SharedPreferencesUtil.putString(getApplicationContext(), "company_id", json.getString("companyId"));
				SharedPreferencesUtil.putString(getApplicationContext(), "head_pic", json.getString("head_pic"));
				SharedPreferencesUtil.putString(getApplicationContext(), "name", name);
				SharedPreferencesUtil.putString(getApplicationContext(), "pass", pass);
				SharedPreferencesUtil.putString(getApplicationContext(), "user_name", name);
				// Copied into final locals so the anonymous Runnable can capture them.
				final String userId = json.getString("userId"), areaId = json.getString("areaID");
				// 记录登陆次数
				new Thread(new Runnable() {
					public void run() {
						try {
							new UserHtttpService(LoginActivity.this).addFWJL(userId, areaId, "登陆次数");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (JSONException e) {
				// A missing field ends here with the dialog closed, no message shown and this
				// screen still open.
				e.printStackTrace();
				return;
			}
			// For example, "finish" returns result 1 and "infoActivity" returns 2. "startActivity"
			// just closes this screen. Any other value, including no extra, opens MainActivity
			// first.
			String backActivity = getIntent().getStringExtra("backActivity");
			if ("finish".equals(backActivity)) {
				setResult(1);
			} else if ("infoActivity".equals(backActivity)) {
				setResult(2);
			} else if (!"startActivity".equals(backActivity)) {
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
			}
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == txt_register) {
			startActivity(new Intent(this, RegisterUserActivity.class));
		} else if (v == txt_reset) {
			startActivity(new Intent(this, ResetPasswordActivity.class));
		} else if (v == btn_login) {
			name = et_username.getText().toString().trim();
			pass = et_password.getText().toString().trim();
			// Checked after trimming, so input made only of spaces counts as empty.
			if ("".equals(name) || "".equals(pass)) {
				Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						json = new UserHtttpService(LoginActivity.this).xdxxLogin(name, pass,
								SharedPreferencesUtil.getString(getApplicationContext(), "device_id"));
						handler.sendEmptyMessage(WHAT_LOGIN);
					} catch (Exception e) {
						handler.sendEmptyMessage(WHAT_EXCE);
					}
				}
			}).start();
		}
	}
}
