// 替身：百度定位SDK（外部SDK，这里无法获得）的LocationClient。应用只创建它，从不启动定位。
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context, LocationClientOption option) {
	}
}
