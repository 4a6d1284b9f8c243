package com.telmedor.tdtjs.entities;

import java.io.Serializable;

/**
 * Serializable. level and num default to -1, outside the 1–4 level range and any real count.
 */
public class CurrentDistrict implements Serializable {
	//行政区划级别 1 省 2 市 3 区 4 街道
	public int level = -1;
	//行政区划中心点坐标
	public String centerPoint = "";
	//行政区划编码
	public String adcode = "";
	//行政区划名字
	public String name = "";
	//搜到的POI点数
	public int num = -1;
}
