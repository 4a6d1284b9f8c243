package com.telmedor.tdtjs.entities;

/**
 * Plain data holder; every field is public and only state_type has a default.
 */
public class AppState {
	//登录用户名
	public String username;
	//登录时间yyyy-MM-dd hh:mm:ss
	public String time;
	//手机型号
	public String device_type;
	//手机系统
	public String device_version;
	//手机MAC
	public String mac;
	//状态类型 0暂停 1启动
	public int state_type = 0;
}
