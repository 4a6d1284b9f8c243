package com.ellaza.polymerization.controller.utils;

import android.graphics.Point;

/**
 * 经纬度转换为地图坐标
 */
public class PointTransfer {

	/**
	 * 经纬度(度)放大100000倍取整: x 为经度, y 为纬度
	 */
	public static Point transform(float lat, float lon) {
		return new Point((int) (lon * 100000), (int) (lat * 100000));
	}
}
