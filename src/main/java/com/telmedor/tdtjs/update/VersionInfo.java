/*
 * Holds the version data Gson reads from the server JSON: an app version string and code plus four
 * integer data versions, which PvfUpdateTool compares one by one with the local database.
 */
package com.telmedor.tdtjs.update;

public class VersionInfo {

	private String version;
	private int versionCode;
	/**
	 * Gson fills these by field name, so they have to match the JSON keys as written; a missing
	 * key leaves the value at 0.
	 */
	private int URL_MAP_JIANGSU_VERSION;
	private int URL_MAP_BASE_VERSION;
	private int URL_NAV_JIANGSU_VERSION;
	private int URL_NAV_BASE_VERSION;
	
	public int getURL_MAP_JIANGSU_VERSION() {
		return URL_MAP_JIANGSU_VERSION;
	}
	public void setURL_MAP_JIANGSU_VERSION(int uRL_MAP_JIANGSU_VERSION) {
		URL_MAP_JIANGSU_VERSION = uRL_MAP_JIANGSU_VERSION;
	}
	public int getURL_MAP_BASE_VERSION() {
		return URL_MAP_BASE_VERSION;
	}
	public void setURL_MAP_BASE_VERSION(int uRL_MAP_BASE_VERSION) {
		URL_MAP_BASE_VERSION = uRL_MAP_BASE_VERSION;
	}
	public int getURL_NAV_JIANGSU_VERSION() {
		return URL_NAV_JIANGSU_VERSION;
	}
	public void setURL_NAV_JIANGSU_VERSION(int uRL_NAV_JIANGSU_VERSION) {
		URL_NAV_JIANGSU_VERSION = uRL_NAV_JIANGSU_VERSION;
	}
	public int getURL_NAV_BASE_VERSION() {
		return URL_NAV_BASE_VERSION;
	}
	public void setURL_NAV_BASE_VERSION(int uRL_NAV_BASE_VERSION) {
		URL_NAV_BASE_VERSION = uRL_NAV_BASE_VERSION;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}	
}
