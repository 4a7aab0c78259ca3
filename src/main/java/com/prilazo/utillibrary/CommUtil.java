/*
 * Static helpers for checking and launching installed packages, reading SD card and network state,
 * formatting dates and relative times, and showing or hiding the soft keyboard. The helpers share
 * no state. getCustomizedTime falls back to DateToDayString for times at least a week old.
 */
package com.prilazo.utillibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soldadex.app.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommUtil {

	/**
	 * 应用是否已安装
	 */
	public static boolean isInstall(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, and that
			// exception is what maps the result to false.
			Application.getInstance().getPackageManager()
					.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开已安装的应用，未安装返回false
	 */
	public static boolean isLaunchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// getLaunchIntentForPackage returns null when the package is absent or has no launchable
		// activity.
		if (intent == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String DateToDayString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 当前网络："wifi"，其余为手机流量"3G"
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null info means there is no active network. That case falls through to "3G", the same
		// as any type other than wifi.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return "3G";
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转为 刚刚、几分钟前、几小时前、几天前，更早的显示日期
	 */
	public static String getCustomizedTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			// Input that does not fit the pattern is returned unchanged rather than failing.
			return time;
		}
		// Whole minutes elapsed. For example, 150 minutes gives 150 / 60 = 2 hours and 3000
		// minutes gives 3000 / 1440 = 2 days. A future time gives negative minutes, which the
		// first branch reports as just now.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 7 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return DateToDayString(date);
	}

	/**
	 * 隐藏(true)或弹出(false)输入框的软键盘
	 */
	public static void hideSoftInputMode(EditText editText, Activity activity,
			boolean hide) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} else {
			imm.showSoftInput(editText, 0);
		}
	}
}
