/*
 * Lets the user post an entry with a title and a body. init reads the stored user and area ids and
 * wires the views, and a click on the add button checks both fields and starts mobileaddDyn, which
 * calls UserHtttpService on a worker thread. The worker keeps the reply in the shared json field
 * and posts WHAT_ADD to the main-thread handler, which reads the reply's "result" flag and then
 * toasts and finishes the screen, or toasts and stays. The handler is built in onCreate, and
 * workers only start from a click, so it exists before any message arrives.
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

public class ADDDYLTActivity extends Activity implements View.OnClickListener{
	private Handler handler;
	/**
	 * The worker thread writes this before posting WHAT_ADD, and the handler reads it afterwards;
	 * each post overwrites it.
	 */
	private JSONObject json = null;
	private static final int WHAT_ADD = 1;
	private String user_id="";
	private EditText et_content,et_title;
	private Button btn_add;
	private ImageView back,home;
	private UserHtttpService mHttpService;
	private String area_id;
	private CustomDialog loadingProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dylt);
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
								Toast.makeText(ADDDYLTActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(ADDDYLTActivity.this, "网络不太好，发表失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after either toast and also after a JSONException.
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
		// The starting intent must carry extras holding "type_name"; the home button passes one
		// when it relaunches this screen.
		titletop.setText(getIntent().getExtras().getString("type_name"));
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

		et_content=(EditText)this.findViewById(R.id.et_content);
		et_title=(EditText)this.findViewById(R.id.et_title);
		btn_add=(Button)this.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
	}
	//添加动态数据
	private void mobileaddDyn(final String dyn_id,final String title,final String content,final String user_id,final String area_id) {
		new Thread(new Runnable(){
			public void run(){
				try {
					json = mHttpService.mobileaddDyn(dyn_id,title,content,user_id,area_id);

					// Sent only when the service call returns; if it throws, the catch only logs,
					// and the screen stays as it was.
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
			// Opens a fresh copy of this same screen on top of the current one.
			Intent i = new Intent(this, ADDDYLTActivity.class);
			i.putExtra("type_name","发微心得");
			startActivity(i);
		}else if (v ==btn_add){
			String title=et_title.getText().toString();
			String content=et_content.getText().toString();
			// The title is checked first, so with both fields empty only the title prompt shows.
			if(title.equals("")){
				Toast.makeText(this, "请输入标题！", 500).show();
			}else if(content.equals("")){
				Toast.makeText(this, "请输入内容！", 500).show();
			}else{
				// The first argument is a fixed value for this screen, and the fields go as typed,
				// untrimmed, so spaces alone pass both checks.
				mobileaddDyn("63", title, content, user_id, area_id);	
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
