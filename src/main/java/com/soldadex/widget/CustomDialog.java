/*
 * Dialog whose second constructor applies a theme, then a layout, then a fixed window size; the
 * first keeps the parent's defaults.
 */
package com.soldadex.widget;

import android.content.Context;

/**
 * 加载对话框；另有指定布局、主题和大小的构造，用作版本更新等弹窗。
 */
public class CustomDialog extends com.prilazo.utillibrary.CustomDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context);
		getContext().setTheme(style);
		setContentView(layout);
		// 内容设置后再定大小，否则浮动窗口会被重设为自适应
		getWindow().setLayout(width, height);
	}
}
