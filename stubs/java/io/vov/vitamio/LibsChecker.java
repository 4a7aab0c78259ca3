// 替身：Vitamio播放器SDK（外部SDK，这里无法获得）的解码库检查。播放交给Android自带的播放器，无需解码库。
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}

	public static boolean checkVitamioLibs(Activity ctx, int msgResId) {
		return true;
	}
}
