/*
 * POI search result: hit count, current district, and the matching POI list.
 */
package com.telmedor.tdtjs.entities;

import java.util.ArrayList;

public class PoiSrchType8 {
	//搜到的POI点数
	public int totalCount = 0;
	//当前地区名称
	public CurrentDistrict currentDistrict = new CurrentDistrict();
	//POI信息的列表
	public ArrayList<POI> pois =  new ArrayList<POI>();
}
