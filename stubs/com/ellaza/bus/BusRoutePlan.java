// Stand-in for the engine's bus route request: start, end and the user's preference.
package com.ellaza.bus;

import android.graphics.Point;

/**
 * 公交换乘请求参数。
 */
public class BusRoutePlan {
	public Point startPoint;
	public Point endPoint;
	/** 换乘偏好 */
	public int userOption;
}
