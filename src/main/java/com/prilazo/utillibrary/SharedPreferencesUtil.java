/*
 * Reads and writes string values in one private SharedPreferences file whose name is NAME.
 */
package com.prilazo.utillibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的共享参数，全部存在同一个文件里
 */
public class SharedPreferencesUtil {
	private static final String NAME = "gqt";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未保存过的key返回""
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before putString returns.
		getPreferences(context).edit().putString(key, value).commit();
	}
}
