// 替身：极光推送SDK（外部SDK，这里无法获得）的JPushInterface。没有推送服务，设备从未注册。
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	// 未注册时和SDK一样返回空字符串
	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
