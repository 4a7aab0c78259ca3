// 替身：百度定位SDK（外部SDK，这里无法获得）的定位参数，只保存设置。
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private String addrType;
	private String serviceName;
	private int scanSpan;
	private boolean disableCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}
