// 替身：Vitamio播放器SDK（外部SDK，这里无法获得）的MediaController，即Android的MediaController。
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}

	// Android的控制条不显示文件名
	public void setFileName(String name) {
	}
}
