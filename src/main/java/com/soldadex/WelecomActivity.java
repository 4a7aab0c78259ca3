/*
 * Splash screen that stores a default area and then chooses where to go next. If a name and
 * password are saved, it logs in on a background thread. Otherwise, after three seconds, it opens
 * the guide on a first launch or the main screen after that. Each background request stores its
 * reply in the shared json field and posts a message code to mHandler, which reads that reply on
 * the UI thread. A successful login saves the user's fields to preferences and starts a
 * login-count record before opening the main screen. onDestroy drops every pending post, so
 * nothing opens after the user leaves.
 */
package com.soldadex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.FileUtils;
import com.soldadex.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class WelecomActivity extends InstrumentedActivity {

	/**
	 * The login, login-record and module requests share this field. Each worker writes it just
	 * before posting its message, and a later request overwrites it.
	 */
	private JSONObject json=null;

	private final static String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * Stays true unless first_pref holds a non-empty value. It decides between the guide and the
	 * main screen.
	 */
	private boolean isFirst = true;	// 是否第一次启动
	
	private static final int WHAT_DLCS = 0x003; //登陆次数记录
	private static final int WHAT_GET_SUCCES = 0x001; // 获取成功
	private static final int WHAT_SUCCESS = 0x002; // 登陆返回
	private static final int WHAT_GET_ERROR = -0x001; // 获取失败
	private static final int WHAT_EXCE = -0x002; // 异常

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by getUserModule after its reply is stored. The reply is written to config.dat
			// before the main screen opens.
			case WHAT_GET_SUCCES:
				// 取到数据, 进行存储：文件存储
				FileUtils.saveDataToFile("config.dat",json);
				// 取到数据，进入主界面
				mHandler.post(splashGoMain);
				break;
				
			// The login-record reply is only printed.
			case WHAT_DLCS:
				try {
					String result = json.getString("msg");
					System.out.println(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
				
			case WHAT_SUCCESS:
				try {
					String result = json.getString("result");
					// Any result other than success is treated as a failed request or login.
					if ("success".equals(result)) { // 成功
						SharedPreferencesUtil.putString(getApplicationContext(), "user_id", json
								.getString("userId"));
						SharedPreferencesUtil.putString(getApplicationContext(), "area_id", json
								.getString("areaID"));
						SharedPreferencesUtil.putString(getApplicationContext(),"real_name",json
								.getString("realName"));
						SharedPreferencesUtil.putString(getApplicationContext(),"area_name",json
								.getString("areaName"));
						SharedPreferencesUtil.putString(getApplicationContext(),"company_id",json
								.getString("companyId"));
						SharedPreferencesUtil.putString(getApplicationContext(),"head_pic",json
								.getString("head_pic"));
					  // The record request runs in the background. The main screen opens right
					  // away below, without waiting for it.
					  addDLCS(json.getString("userId"), json.getString("areaID"), "登陆次数");
					} else { // 请求或者登录失败
						String message = json.getString("msg");
						// A server error keeps the saved user and goes on to the main screen.
						if(message.equals("系统异常")) {
							Toast.makeText(WelecomActivity.this, "服务器异常，请重试", 500).show();
							if (!isFinishing()) {
								mHandler.post(splashGoMain);
							}
							break;
						} else {
							// The stored user fields and pass are cleared, so the next launch
							// skips login, since onCreate needs a non-empty pass. name is kept.
							SharedPreferencesUtil.putString(getApplicationContext(),"user_id", "");
							SharedPreferencesUtil.putString(getApplicationContext(),"area_id", "");
							SharedPreferencesUtil.putString(getApplicationContext(),"real_name","");
							SharedPreferencesUtil.putString(getApplicationContext(),"area_name","");
							SharedPreferencesUtil.putString(getApplicationContext(),"company_id","");
							SharedPreferencesUtil.putString(getApplicationContext(),"pass","");
							SharedPreferencesUtil.putString(getApplicationContext(),"head_pic", "");
							Toast.makeText(WelecomActivity.this, "账号或密码有误", 500).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a successful login, rejected credentials, or a JSONException;
				// nothing opens once the user has left the splash screen.
				if (isFinishing()) {
					break;
				}
				Intent it = new Intent(WelecomActivity.this, MainActivity.class);
				startActivity(it);
				finish();
				break;
			// A failed module request closes the splash screen after the toast.
			case WHAT_GET_ERROR:
				T.showShort(WelecomActivity.this, "网络不给力，请检查网络后重试！");
				finish();
				break;
			// A login exception goes on as a launch without saved credentials does. The login
			// record's failure comes after the splash screen has finished, and only shows the toast.
			case WHAT_EXCE:
					Toast.makeText(WelecomActivity.this, "网络异常，请重试", 500).show();
					if (!isFinishing()) {
						// Goes to the same place a launch without saved credentials would choose:
						// the guide on a first launch, otherwise the main screen.
						mHandler.post(isFirst ? splashGoGuide : splashGoMain);
					}
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * 进入登录界面
	 */
	Runnable splashGoLogin = new Runnable() {
		public void run() {
			Intent intent = new Intent(WelecomActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

	};
	/**
	 * 进入主界面
	 */
	Runnable splashGoMain = new Runnable() {
		public void run() {
			Intent intent = new Intent(WelecomActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	};
	/**
	 * 进入引导界面
	 */
	Runnable splashGoGuide = new Runnable() {
		public void run() {
			Intent intent = new Intent(WelecomActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();
		}

	};
	
	/**
	 * 添加访问记录
	 * @param user_id
	 * @param area_id
	 * @param name
	 */
	private void addDLCS(final String user_id, final String area_id, final String name) {
		 new Thread(new Runnable() {
		     public void run() {
		       try {
		    	   json=new UserHtttpService(WelecomActivity.this).addFWJL(user_id, area_id, name);
		    	   mHandler.sendEmptyMessage(WHAT_DLCS);
		       } catch (Exception e) {
		    	   mHandler.sendEmptyMessage(WHAT_EXCE);
		       }
		     }
		   }).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// 设置默认区域
		SharedPreferencesUtil.putString(getApplicationContext(), "area_id", "201");
		
		String name = SharedPreferencesUtil.getString(getApplicationContext(), "name");
		String pass = SharedPreferencesUtil.getString(getApplicationContext(), "pass");
		String first_pref =SharedPreferencesUtil.getString(getApplicationContext(), "first_pref");
		//已启动过，不再进入引导界面
		if (!"".equals(first_pref) && first_pref != null) {
			isFirst = false;
		}
		
		if (!"".equals(name) && !"".equals(pass)) {
			// 登陆
			GqtLodin(name, pass);
		} else {
			if (isFirst) {
				// Both delayed posts wait 3000 ms, and onDestroy removes them if the user leaves
				// earlier.
				mHandler.postDelayed(splashGoGuide, 3000);
			} else {
				mHandler.postDelayed(splashGoMain, 3000);
			}
		}
	}



	/**
	 * 登陆
	 */
	private void GqtLodin(final String username, final String password) {
		new Thread(new Runnable() {
			public void run() {

				try {
          // The device_id saved in preferences is sent along with the login.
          String device_id= SharedPreferencesUtil.getString(getApplicationContext(),
                  "device_id");
					json = new UserHtttpService(WelecomActivity.this).xdxxLogin(username, password, device_id);
					mHandler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(WHAT_EXCE);
				}

			}
		}).start();
	}

	/**
	 * 获取用户模块
	 */

	private void getUserModule(final String user_id) {
		// Asks for the user's module list with the fixed argument "1". It posts WHAT_GET_SUCCES or
		// WHAT_GET_ERROR.
		new Thread(new Runnable() {
			public void run() {
				try {
					json = new UserHtttpService(WelecomActivity.this)
							.getUserModule(user_id, "1");
					mHandler.sendEmptyMessage(WHAT_GET_SUCCES);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(WHAT_GET_ERROR);
				}
			}
		}).start();
	}

	
	@Override
	protected void onResume() {
		// Reports resume and pause to JPush in pairs, each call made before the superclass call.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 离开启动页后不再打开下一界面
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


}
