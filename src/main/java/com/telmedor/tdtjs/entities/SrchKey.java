package com.telmedor.tdtjs.entities;

/**
 * device_type is an int here but a String in AppState. info_type has no default, so it reads 0.
 */
public class SrchKey {
	//登录用户名
	public String username;
	//搜索时间yyyy-MM-dd hh:mm:ss
	public String time;
	//手机型号
	public int device_type = 0;
	//手机系统
	public String device_version;
	//手机MAC
	public String mac;
	//搜索词
	public String keyword;
	//信息类型 0为搜索词，1为导航终点
	public int info_type;
}
