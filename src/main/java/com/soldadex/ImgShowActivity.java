/*
 * Shows a Base64-encoded image passed in the "imgStr" extra, falls back to the default head photo
 * drawable, and closes on a tap.
 */
package com.soldadex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

/**
 * 头像大图，点击或返回关闭
 */
public class ImgShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_show);
		ImageView img_show = (ImageView) findViewById(R.id.img_show);
		String imgStr = getIntent().getStringExtra("imgStr");
		Bitmap bitmap = null;
		if (imgStr != null && !"".equals(imgStr)) {
			byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		// bitmap is still null in three cases: the extra is missing, it is empty, or
		// decodeByteArray cannot decode the bytes. All three show the default drawable.
		if (bitmap != null) {
			img_show.setImageBitmap(bitmap);
		} else {
			img_show.setImageResource(R.drawable.grkj_head_photo);
		}
		img_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
