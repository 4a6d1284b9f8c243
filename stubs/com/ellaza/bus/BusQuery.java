// Stand-in for the engine's bus route query: there is no bus network data here, so it keeps the
// region and the last request and finds no routes.
package com.ellaza.bus;

/**
 * 公交换乘查询。
 */
public class BusQuery {

	private int mWmrId = -1;
	private BusRoutePlan mRoutePlan;

	public void setWmrId(int wmrId) {
		mWmrId = wmrId;
	}

	public void queryBusRoutes(BusRoutePlan routePlan) {
		mRoutePlan = routePlan;
	}
}
