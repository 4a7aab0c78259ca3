/*
 * A Dialog with the Theme_dialog style whose content is the layout_dialog layout.
 */
package com.prilazo.utillibrary;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.layout_dialog);
	}
}
