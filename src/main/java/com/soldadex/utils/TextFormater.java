/*
 * Picks B, KB, MB or GB by thresholds that are powers of 1024 and prints one decimal. For example,
 * 1536 gives "1.5KB" and 1023 gives "1023B".
 */
package com.soldadex.utils;

import java.util.Locale;

public class TextFormater {

	/**
	 * 字节数转为 B、KB、MB、GB，如 1.2KB
	 */
	public static String dataSizeFormat(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
	}
}
