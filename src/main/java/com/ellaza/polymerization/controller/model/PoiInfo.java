/*
 * ActiveAndroid row of the poi_info table holding one point: its 1-based position in the file, a
 * display name, a class name, the owning file name, and integer coordinates. Objects are filled
 * through the setters and persisted with the inherited save(). The category column has a setter
 * but no getter here, so it is written for the "category = ?" queries and is not read back through
 * this class.
 */
package com.ellaza.polymerization.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 专题点数据实体bean,一行对应专题文件中的一个点
 */
@Table (name = "poi_info")
public class PoiInfo extends Model {

	// 文件中的行号,从1开始
	@Column (name = "pid")
	private int pid;

	@Column (name = "name")
	private String name;

	// 分类名: category 中第一个"_"之前的部分
	@Column (name = "cname")
	private String cname;

	// Mapping 的 name, 即专题文件名
	@Column (name = "category")
	private String category;

	// 坐标 (经度·100000)
	@Column (name = "pointX")
	private int pointX;

	// 坐标 (纬度·100000)
	@Column (name = "pointY")
	private int pointY;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getPointX() {
		return pointX;
	}

	public void setPointX(int pointX) {
		this.pointX = pointX;
	}

	public int getPointY() {
		return pointY;
	}

	public void setPointY(int pointY) {
		this.pointY = pointY;
	}
}
