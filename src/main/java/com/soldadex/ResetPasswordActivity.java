/*
 * Asks the server to reset a user's password from a username and an id-card number. A click checks
 * that neither field is empty and then starts a background request. That request stores the reply
 * in the shared json field and posts a message code to handler, which closes the dialog and shows
 * a toast on the thread that created the activity.
 */
package com.soldadex;

import android.app.Activity;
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

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText et_username;
	private EditText et_cardnum;
	
	private ImageView back;
	private ImageView home;
	private Button btn_reset_password;
	
	
	private static final int WHAT_RESET_PASSWORD = 0x001;
	private static final int WHAT_EXCE = -1; 
	private CustomDialog loadingDialog;
	
	private UserHtttpService mHttpService;

	private JSONObject json; 
	private String id = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		init();
	}
	
	private void init(){
		loadingDialog = new CustomDialog(this);
		((TextView) findViewById(R.id.title)).setText("重置密码");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		
		et_username = (EditText) findViewById(R.id.et_username);
		et_cardnum = (EditText) findViewById(R.id.et_cardnum);
		btn_reset_password = (Button) findViewById(R.id.btn_reset_password);
		btn_reset_password.setOnClickListener(this);
	}
	
	/**
	 * Messages arrive only from the worker thread in resetPassword: WHAT_RESET_PASSWORD after a
	 * reply, WHAT_EXCE after any exception.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_RESET_PASSWORD:
				try {
					loadingDialog.dismiss();
					if(json.getString("result").equals("success")){
						Toast toast = Toast.makeText(ResetPasswordActivity.this, json.getString("msg") , Toast.LENGTH_SHORT);
						// On success, the fixed literal "111111" is written under the key "pass"
						// in shared preferences before the screen closes.
						SharedPreferencesUtil.putString(getApplicationContext(), "pass", "111111");
						toast.show();
						finish();
					}else if (json.getString("result").equals("fail")){
						Toast toast = Toast.makeText(ResetPasswordActivity.this, json.getString("msg") , Toast.LENGTH_SHORT);
						toast.show();
				
					}else{
						Toast toast = Toast.makeText(ResetPasswordActivity.this, "接口异常！", Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (JSONException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				break;
			case WHAT_EXCE:
				loadingDialog.dismiss();
				Toast toast = Toast.makeText(ResetPasswordActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
		};	
	};
	
	//重置密码
	private void resetPassword(final String username,final String cardnum){
		loadingDialog.show();
		mHttpService = new UserHtttpService(this);
		new Thread(new Runnable() {
		
			public void run() {
				try {
					// json is set before the message is posted, so handler reads this reply.
					json = mHttpService.resetPassword(username,cardnum);
					handler.sendEmptyMessage(WHAT_RESET_PASSWORD);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_EXCE);
				}
			
			}
		}).start();
	}
	
	
	/**
	 * Back and home both just close the screen.
	 */
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
		if (v == home) {
			finish();
		}
		if (v == btn_reset_password) {
			// Username is checked first, and each empty check returns at once, so only one toast
			// shows per click.
			if(et_username.getText().toString().equals("")){
				Toast toast = Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if(et_cardnum.getText().toString().equals("")){
				Toast toast = Toast.makeText(this, "身份证号码不能为空!", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			// Both fields are read again here and passed unchanged, with no trimming or format
			// checks.
			resetPassword(et_username.getText().toString(), et_cardnum.getText().toString());
			
		}
	}
}
