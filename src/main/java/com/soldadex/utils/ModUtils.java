/*
 * Starts the system crop activity for an image Uri, asking for a square 150 by 150 PNG written to
 * outPath. The result returns to the activity's onActivityResult with request code 3.
 */
package com.soldadex.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ModUtils {

	/**
	 * 调用系统裁剪图片，结果写到outPath，requestCode为3
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, String outPath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比例与输出大小
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		// return-data also asks for the cropped bitmap in the result Intent, alongside the file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}
}
