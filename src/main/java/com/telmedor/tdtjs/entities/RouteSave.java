package com.telmedor.tdtjs.entities;

/**
 * start and end default to empty; type defaults to 0, a common route.
 */
public class RouteSave {
	//开始
	public String start = "";
	//结束
	public String end = "";
	//类别 0为常用路线 1为最近浏览路线
	public int type = 0;
}
