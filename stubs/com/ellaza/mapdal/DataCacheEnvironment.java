// Stand-in for the map engine's cache environment: where the data cache lives on the device.
package com.ellaza.mapdal;

import android.os.Environment;

import java.io.File;

/**
 * 数据Cache的存储位置。<br>
 * 每个缓存目录位于 存储根目录/CACHE_DIR/目录名 下。
 */
@Internal
public final class DataCacheEnvironment {

	/** 存储根目录下的cache相对路径 */
	public static final String CACHE_DIR = "mapbardata/cache";

	/** 外部存储上的cache根目录,DataCache.init在其下查找缓存目录 */
	public static String getCacheRoot() {
		return new File(getExternalStorageDirectory(), CACHE_DIR).getPath();
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
