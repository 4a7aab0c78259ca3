/*
 * Posts a single text entry. init loads the stored user and area ids and wires the views, and the
 * add button checks the content field and hands it to mobileaddDyn, whose worker thread calls
 * UserHtttpService. The worker stores the reply in json and posts WHAT_ADD, and the main-thread
 * handler then reads "result": it toasts success and finishes, or toasts failure and stays open.
 * Only the body is typed here, while the title sent is a fixed string.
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

import com.prilazo.utillibrary.CustomDialog;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class ADDXXXDActivity extends Activity implements View.OnClickListener{
	private Handler handler;
	/**
	 * This is shared: the worker writes it and the handler reads it once WHAT_ADD arrives.
	 */
	private JSONObject json = null;
	private static final int WHAT_ADD = 1;
	private String user_id="";
	private EditText et_content;
	private Button btn_add;
	private ImageView back,home;
	private UserHtttpService mHttpService;
	private String area_id;
	private CustomDialog loadingProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_xxxd);
		init();
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case WHAT_ADD:
						try {
							Boolean result=json.getBoolean("result");
							if(result){
								Toast.makeText(ADDXXXDActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(ADDXXXDActivity.this, "网络不太好，发表失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the success toast, the failure toast or a JSONException
						// alike.
						loadingProgress.dismiss();
					break;
				}
			}
		}; 
	}

	private void init() {
		user_id=SharedPreferencesUtil.getString(this, "user_id");
		area_id=SharedPreferencesUtil.getString(this, "area_id");
		loadingProgress=new CustomDialog(this);
		mHttpService=new UserHtttpService(this);
		TextView titletop=(TextView)findViewById(R.id.title);
		// The starting intent must carry extras holding "type_name".
		titletop.setText(getIntent().getExtras().getString("type_name"));
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

		et_content=(EditText)this.findViewById(R.id.et_content);
		btn_add=(Button)this.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
	}
	//添加动态数据
	private void mobileaddDyn(final String dyn_id,final String title,final String content,final String user_id,final String area_id) {
		new Thread(new Runnable(){
			public void run(){
				try {
					json = mHttpService.mobileaddDyn(dyn_id,title,content,user_id,area_id);

					// Only reached when the service call returns without throwing; otherwise
					// nothing is posted.
					handler.sendEmptyMessage(WHAT_ADD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == home) {
			// Starts another instance of this screen on top of the current one.
			Intent i = new Intent(this, ADDXXXDActivity.class);
			i.putExtra("type_name","发微心得");
			startActivity(i);
		}else if (v ==btn_add){
			String content=et_content.getText().toString();
			if(content.equals("")){
				Toast.makeText(this, "请输入微心得内容！", 500).show();
			}else{
				// Sends a fixed first argument and a fixed title with the untrimmed content, so
				// spaces alone pass the empty check.
				mobileaddDyn("67", "微心得", content, user_id, area_id);	
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
