/*
 * Implements a double-press back-to-exit check and a logout that reports the login status on a
 * worker thread and then ends the process. onExit sets a static flag that a Timer task clears two
 * seconds later. lgOut stores the service reply in the static json field, which the main-thread
 * Handler reads before calling System.exit.
 */
package com.soldadex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * 程序退出的类
 */
public class SystemManager {
	private static int w_Exit = 1;
	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	private static Timer tExit = new Timer();
	private static TimerTask task;

	
	private static JSONObject json = null;
	/**
	 * Cancels any pending reset first, so only the latest first press controls the two-second
	 * window.
	 */
	private static void beginTask() {
		// 如果task不为null,先取消
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		// After 2000 ms both flags go back to false, so a call to onExit after that delay shows
		// the prompt again instead of finishing.
		tExit.schedule(task, 2000);
	}

	/**
	 * The first call shows a toast and starts the reset timer. A second call before the timer
	 * fires finishes the given activity.
	 */
	public static void onExit(Activity context) {
		if (!isExit) {
			isExit = true;
			Toast.makeText(context, "再按一次返回到桌面", Toast.LENGTH_SHORT).show();
			if (!hasTask) {
				beginTask();
			}
		} else {
			context.finish();
		}
	}
	
	
	private static Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == w_Exit) {
				if ("".equals(json) || json!=null) {
					System.exit(0);
				}
			}
		};
	};
	
	
	
	
	
	public static void lgOut(final Context context) {
		
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					json = new UserHtttpService(context)
							.changeLoginStatus(SharedPreferencesUtil.getString(
									context, "user_id"));
					
					// The message carries no data, so the handler reads the shared json field
					// instead.
					handler.sendEmptyMessage(w_Exit);
				} catch (Exception e) {
					// If the call throws, no message is sent and the process keeps running.
					e.printStackTrace();
				}
				
			}
		}).start();

	}

}
