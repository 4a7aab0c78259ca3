/*
 * Decodes a Bitmap either from a stream opened on a URL or from a local file path, both through
 * BitmapFactory.
 */
package com.prilazo.utillibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {

	/**
	 * 下载网络图片，任何失败都返回null
	 */
	public static Bitmap getHttpBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			// Every exception is caught here, so a malformed URL, a network error or a stream
			// failure all end as null for the caller.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取本地图片
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
