/*
 * Wraps a private SharedPreferences file named by the caller and stores one int under "version",
 * which reads back as -1 when absent.
 */
package com.soldadex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称保存的参数文件
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 城市数据库版本，未复制过为-1
	 */
	public int getVersion() {
		return sp.getInt("version", -1);
	}

	public void setVersion(int version) {
		sp.edit().putInt("version", version).commit();
	}
}
