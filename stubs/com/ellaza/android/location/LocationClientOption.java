// Stand-in for the location SDK's request options: plain settings.
package com.ellaza.android.location;

/**
 * 定位参数。
 */
public class LocationClientOption {

	private int priority;
	private long scanSpanGPS;
	private long gpsExpire;
	private long scanSpanNetWork;
	private int resultType;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpanGPS(long scanSpanGPS) {
		this.scanSpanGPS = scanSpanGPS;
	}

	public void setGpsExpire(long gpsExpire) {
		this.gpsExpire = gpsExpire;
	}

	public void setScanSpanNetWork(long scanSpanNetWork) {
		this.scanSpanNetWork = scanSpanNetWork;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}
}
