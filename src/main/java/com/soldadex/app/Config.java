/*
 * SD_PATH is the download directory under external storage, computed once when the class loads.
 */
package com.soldadex.app;

import android.os.Environment;

public class Config {
	// 下载文件保存目录
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory() + "/gqt/download";
}
