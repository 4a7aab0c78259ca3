/*
 * Creates the activity with only the base setup and sets no layout.
 */
package com.soldadex;

import android.app.Activity;
import android.os.Bundle;

/**
 * 注册界面
 * 
 *
 */
public class RegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
