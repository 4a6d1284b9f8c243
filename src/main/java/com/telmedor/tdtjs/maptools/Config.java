package com.telmedor.tdtjs.maptools;

/**
 * 应用级配置
 */
public class Config {
	/** 应用服务的省份，检索和区域查找的默认省 */
	public static final String SEARCH_DEFAULT_PROVINCE = "江苏省";
}
