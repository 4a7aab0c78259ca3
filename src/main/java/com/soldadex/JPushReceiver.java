/*
 * On each broadcast, parses the JPush extra as JSON and starts SRZFActivity with type "JPush" plus
 * the userName, content and jsy fields.
 */
package com.soldadex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 打开推送通知：显示推送的生日祝福
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString(
					JPushInterface.EXTRA_EXTRA));
			Intent i = new Intent(context, SRZFActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's
			// non-activity Context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("type", "JPush");
			i.putExtra("userName", json.getString("userName"));
			i.putExtra("content", json.getString("content"));
			i.putExtra("jsy", json.getString("jsy"));
			context.startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
