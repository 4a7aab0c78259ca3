/*
 * Maps the active network to 0 when there is none or it is not connected, 1 for wifi, and 2 for
 * any other type.
 */
package com.soldadex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * 网络状态：0 无网络，1 wifi，2 手机网络
	 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
