/*
 * Search result listing matched cities as CurrentDistrict entries, plus their count.
 */
package com.telmedor.tdtjs.entities;

import java.util.ArrayList;

public class PoiSrchType3 {
	//搜到的市的个数
	public int totalCount = 0;
	//市列表
	public ArrayList<CurrentDistrict> cities =  new ArrayList<CurrentDistrict>();
}
