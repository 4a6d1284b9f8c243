package com.telmedor.tdtjs.entities;

/**
 * package_type defaults to 0, meaning a download has started. package_version has no default and
 * reads 0.
 */
public class PackageDownLoad {
	//登录用户名
	public String username;
	//下载时间yyyy-MM-dd hh:mm:ss
	public String time;
	//手机型号
	public String device_type;
	//手机系统
	public String device_version;
	//手机MAC
	public String mac;
	//下载行为 0为开始下载，1为完成下载
	public int package_type = 0;
	//下载的包的版本号
	public int package_version;
}
