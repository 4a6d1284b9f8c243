/*
 * Computes route length as the great-circle (haversine) distance between two points given as
 * degrees times 100000, using an earth radius of 6371000 m; a lazily created shared instance
 * serves callers.
 */
package com.telmedor.tdtjs.maptools;

import android.graphics.Point;

/**
 * 路线规划。没有路网数据，路线取起点到终点的直线。
 */
public class NaviManager {
	private static final double EARTH_RADIUS = 6371000;
	private static NaviManager mNaviManager;

	public static NaviManager getNaviManager() {
		if (mNaviManager == null)
			mNaviManager = new NaviManager();
		return mNaviManager;
	}

	/** 规划起点到终点的路线，返回全程长度(米)；坐标为 经纬度*100000 */
	public int planRoute(Point start, Point end) {
		double lat1 = Math.toRadians(start.y / 100000.0);
		double lat2 = Math.toRadians(end.y / 100000.0);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((end.x - start.x) / 100000.0);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Two points one degree of latitude apart (y differs by 100000) give about 111195 m.
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
	}
}
