package com.telmedor.tdtjs.entities;

/**
 * x and y are doubles with no default, so they start at 0.0.
 */
public class UserLoc {
	//登录用户名
	public String username;
	//定位时间yyyy-MM-dd hh:mm:ss
	public String time;
	//手机型号
	public int device_type = 0;
	//手机系统
	public String device_version;
	//手机MAC
	public String mac;
	//用户x坐标
	public double x;
	//用户y坐标
	public double y;
}
