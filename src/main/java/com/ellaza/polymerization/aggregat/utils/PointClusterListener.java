/*
 * Callback that receives the integer event codes defined in PointClusterManager.Event.
 */
package com.ellaza.polymerization.aggregat.utils;

public interface PointClusterListener {
	// 数据初始化 事件处理
	void onClusterDataEvent(int type);
}
