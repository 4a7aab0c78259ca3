/*
 * Returns the text after the last slash, or the whole string when there is none.
 */
package com.prilazo.utillibrary;

public class FileUtil {

	/**
	 * 取URL最后一个"/"后面的文件名
	 */
	public static String getFileNameFromURLPath(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
