// 替身：百度定位SDK（外部SDK，这里无法获得）的定位参数；应用设置它们，但从不启动定位，没有谁读取。
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disableCache) {
	}
}
