package com.telmedor.tdtjs.entities;

/**
 * All strings default to empty rather than null, and distance defaults to 0.0.
 */
public class POI {
	//POI所在省份
	public String province = "";
	//POI所在行政区
	public String district = "";
	//标签
	public String tag = "";
	//POI的类型编码
	public String typeCode = "";
	//POI品牌
	public String brand = "";
	//POI所在城区
	public String city = "";
	//POI类型名称
	public String typeName = "";
	//POI名称
	public String name = "";
	public String rank = "";
	//POI地址
	public String address = "";
	//POI坐标
	public String location = "";
	//导航点坐标
	public String naviLocation = "";
	//距离
	public double distance = 0.0;
}
