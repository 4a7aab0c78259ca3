/*
 * A plain FrameLayout that adds nothing beyond its Context constructor.
 */
package com.soldadex.swipeback;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 右滑返回的外层布局（SwipeBackActivityBase返回的类型）。
 */
public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context) {
		super(context);
	}
}
