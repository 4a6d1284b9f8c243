package com.ellaza.polymerization.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 地图数据文件中 info_icon_mapping 表对应实体bean
 *
 */
@Table (name = "info_icon_mapping")
public class Mapping extends Model{
	
	// Table row read from the file named in init.
	@Column (name="mid")
	public int mid;
	
	// The text before the first "_" is shown as the category, and the full name is passed to
	// dbManager.getData.
	@Column (name="name")
	public String name;
	
	@Column (name="address")
	public String address;
}
