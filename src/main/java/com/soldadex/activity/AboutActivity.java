/*
 * Fills the about screen with the application label, the versionName read from the package
 * manager, and a back button that finishes the activity.
 */
package com.soldadex.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldadex.R;

/**
 * 关于：应用名称、版本和标志
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title)).setText("关于");
		((TextView) findViewById(R.id.txt_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		// getPackageInfo declares NameNotFoundException. If it is thrown, the version text stays
		// as the layout set it.
		try {
			((TextView) findViewById(R.id.txt_version)).setText("版本："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
