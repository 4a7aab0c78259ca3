/*
 * A settings screen that sends its rows to other screens, saves a chosen skin style, shares a
 * download link, logs the user out and checks for a newer app version. The log-out and version
 * rows start background threads that do network work. Those threads report back by posting message
 * codes to a Handler made in onCreate on the main thread. That Handler then shows toasts, fills
 * and shows the update dialog, or opens the login screen. The back arrow and the back key both
 * reopen the main screen and finish this one.
 */
package com.soldadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.activity.AboutActivity;
import com.soldadex.activity.FlowActivity;
import com.soldadex.activity.HotAppActivity;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Activity {
	private ImageView btn_return;
	private CustomDialog versionWindow;
	/**
	 * Message code for a finished log-out call. It must differ from 1, 2 and -1 so handleMessage
	 * can tell the cases apart.
	 */
	private static int w_Exit = 3;
	private static final int WHAT_VERSION = 1;
	private static final int WHAT_NO_VERSION = 2;
	private static final int WHAT_FAIL = -1;
	/**
	 * Listeners set up in init post to this, so it is built before init runs.
	 */
	private Handler handler;
	/**
	 * Holds the log-out reply. The worker thread writes it before sending w_Exit, and
	 * handleMessage reads it afterwards.
	 */
	private JSONObject json = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == WHAT_VERSION){
					// The dialog is refilled from the latest reply each time a newer version
					// arrives, so older texts and listeners are replaced.
					intiVersionWindow((JSONObject) msg.obj);
					// Skips showing when the dialog is already open or the activity is closing,
					// where showing a window would fail.
					if(!versionWindow.isShowing() && !isFinishing()){
						versionWindow.show();
					}
				}else if(msg.what == WHAT_NO_VERSION){
					Toast.makeText(MoreActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}else if(msg.what == WHAT_FAIL){
					Toast.makeText(MoreActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				}else if(msg.what == w_Exit){
					// Only a non-null reply leads to the login screen. A null reply leaves the
					// user here with no message.
					if(!"".equals(json) && json != null){
						Intent intent = new Intent();
						intent.setClass(MoreActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		};
		// Must run after the handler exists, because the click listeners it sets post to that
		// handler.
		init();
	}

	private void init() {
		btn_return = (ImageView) findViewById(R.id.title_back);
		// One dialog, 300 wide and as tall as its content, is created here and reused for every
		// version check.
		versionWindow = new CustomDialog(this, 300, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.version_update, R.style.Theme_dialog);
		
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btn_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lgOut();
			}
		});
		findViewById(R.id.layout_flow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, FlowActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.layout_hot_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, HotAppActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.layout_hf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list position picks the stored style: 0 saves "jy", 1 "pt" and 2 "ss", under
				// the key "style".
				String[] fidsName = { "简约风格", "标准风格", "时尚风格" };
				new AlertDialog.Builder(MoreActivity.this).setTitle("皮肤选择")
						.setItems(fidsName, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									SharedPreferencesUtil.putString(getApplicationContext(), "style", "jy");
								} else if (which == 1) {
									SharedPreferencesUtil.putString(getApplicationContext(), "style", "pt");
								} else if (which == 2) {
									SharedPreferencesUtil.putString(getApplicationContext(), "style", "ss");
								}
								Intent intent = new Intent();
								intent.setClass(MoreActivity.this, MainActivity.class);
								// Unlike the back arrow, this does not finish this screen, so it
								// stays on the back stack.
								startActivity(intent);
							}
						}).show();
			}
		});
		findViewById(R.id.layout_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(MoreActivity.this, "开始检测版本", Toast.LENGTH_SHORT).show();
				// Each click starts a new thread on the same Runnable, so two quick clicks run two
				// checks and may post two results.
				new Thread(versionRunnable).start();
			}
		});
		findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);  
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, "干群通下载地址：http://203.0.113.10/apk/files/gqt_jj.apk");
				startActivity(Intent.createChooser(intent,getTitle()));
			}
		});
	}

	/**
	 * Sends the stored "user_id" to the log-out service off the main thread. Success posts w_Exit,
	 * and any exception posts WHAT_FAIL.
	 */
	private void lgOut() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					json = new UserHtttpService(MoreActivity.this).changeLoginStatus(SharedPreferencesUtil.getString(MoreActivity.this, "user_id"));
					handler.sendEmptyMessage(w_Exit);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Waits two seconds, reads the installed versionCode, then fetches the remote JSON and
	 * compares codes. For example, installed 5 and remote 6 posts WHAT_VERSION with the JSON,
	 * while remote 5 or lower posts WHAT_NO_VERSION. A status other than 200 posts nothing, so the
	 * user sees only the starting toast.
	 */
	private Runnable versionRunnable = new Runnable() {
		@Override
		public void run() {
			PackageManager manager = getPackageManager();
			try {
				Thread.sleep(2000);
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				int versionCode = info.versionCode;
				
				HttpGet htttGet = new HttpGet("http://203.0.113.10/apk/files/gqt_jj.json");
				htttGet.addHeader("Content-Type", "application/json");
		        htttGet.addHeader("charset", HTTP.UTF_8);
				// The route planner set on the next line makes the client follow the system proxy
				// settings.
				HttpClient httpclient = new DefaultHttpClient();
				((DefaultHttpClient) httpclient).setRoutePlanner(new ProxySelectorRoutePlanner(((DefaultHttpClient) httpclient).getConnectionManager().getSchemeRegistry(), null));
				HttpResponse httpResponse = httpclient.execute(htttGet);
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					String shimei = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					JSONObject shimeiJO = new JSONObject(shimei);
					// If "versionCode" is missing or not a number, getInt throws, and the catch
					// below reports a network failure.
					if(shimeiJO.getInt("versionCode") > versionCode){
						handler.obtainMessage(WHAT_VERSION, shimeiJO).sendToTarget();
					}else{
						handler.sendEmptyMessage(WHAT_NO_VERSION);
					}
				}
			}catch(Exception e){
				handler.sendEmptyMessage(WHAT_FAIL);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Reads "Version" and "versionDesc" into the texts and wires both buttons, using the given
	 * JSON for the download link.
	 */
	private void intiVersionWindow(final JSONObject shimeiJO){
		Button btn_update = (Button) versionWindow.findViewById(R.id.btn_update);
		Button btn_ignore = (Button) versionWindow.findViewById(R.id.btn_ignore);
		TextView txt_version = (TextView) versionWindow.findViewById(R.id.txt_version);
		TextView txt_content = (TextView) versionWindow.findViewById(R.id.txt_content);
		try {
			txt_version.setText("新版本号："+shimeiJO.getString("Version"));
			txt_content.setText(shimeiJO.getString("versionDesc"));
		} catch (JSONException e1) {
			// If either key is missing, the description is cleared. If "Version" is the missing
			// one, the version line also keeps its earlier text.
			txt_content.setText("");
		}
		btn_update.setOnClickListener(new View.OnClickListener() {    //立即更新
			@Override
			public void onClick(View v) {
				versionWindow.dismiss();
				try {
					// The link is the server folder plus "apkName" plus ".apk". If that key is
					// missing, nothing opens, but the dialog is already dismissed.
					Uri uri = Uri.parse("http://203.0.113.10/apk/files/"+shimeiJO.getString("apkName")+".apk");  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it); 
				} catch (JSONException e) {
				}
			}
		});
		btn_ignore.setOnClickListener(new View.OnClickListener() {    //暂不更新
			@Override
			public void onClick(View v) {
				versionWindow.dismiss();
			}
		});
	}
	 /**
     * 按返回键回到主页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            // Only the back key is handled here, and other keys fall through unchanged.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
            	Intent intent = new Intent();
    			intent.setClass(this, MainActivity.class);
    			startActivity(intent);
                finish();
            }
            
            // The back event is still passed to the superclass after finish() has been called.
            return super.onKeyDown(keyCode, event);
    }
}
