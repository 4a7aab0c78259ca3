/*
 * Click handler that dismisses the given CustomDialog and then opens the stored URL with an
 * ACTION_VIEW intent, leaving the system to pick an app that can show it.
 */
package com.soldadex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.soldadex.widget.CustomDialog;

public class MyOnClickListener implements View.OnClickListener {
	private String url;
	private CustomDialog versionWindow;
	private Context activity;

	public MyOnClickListener(String urllink, CustomDialog d, Context context) {

		this.url = urllink;
		this.versionWindow =d;
		this.activity = context;

	}

	@Override
	public void onClick(View v) {
		this.versionWindow.dismiss();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);

	}

}
