/*
 * Writes a JSON object as UTF-8 text to an app-private file, and checks for or creates the
 * download directory at Config.SD_PATH.
 */
package com.soldadex.utils;

import android.content.Context;

import com.soldadex.app.Application;
import com.soldadex.app.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class FileUtils {

	/**
	 * 把数据保存到应用私有目录的文件中
	 */
	public static void saveDataToFile(String fileName, JSONObject json) {
		try {
			// MODE_PRIVATE overwrites any earlier contents instead of appending.
			FileOutputStream fos = Application.getInstance().openFileOutput(
					fileName, Context.MODE_PRIVATE);
			fos.write(json.toString().getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载目录是否存在
	 */
	public static boolean isFileExist() {
		return new File(Config.SD_PATH).exists();
	}

	public static void creatSDDir() {
		// mkdirs also creates missing parent folders.
		new File(Config.SD_PATH).mkdirs();
	}
}
