package com.telmedor.tdtjs.entities;

/**
 * No field has a default, so every field is null until set.
 */
public class MSG {
	//推送时间
	public String dateval;
	//标题
	public String title;
	//简略内容
	public String con;
	//详细内容
	public String remark;
}
