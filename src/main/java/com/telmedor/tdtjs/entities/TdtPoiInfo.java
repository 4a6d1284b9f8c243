/*
 * Serializable POI record: name, address, region, phone, and integer x/y coordinates defaulting to
 * -1.
 */
package com.telmedor.tdtjs.entities;

import java.io.Serializable;

public class TdtPoiInfo implements Serializable {
	//poi名称
	public String name = "";
	public String address = "";
	public String regionName = "";
	//poi电话号码
	public String phoneNumber = "";
	//x坐标
	public int x = -1;
	//y坐标
	public int y = -1;
}
