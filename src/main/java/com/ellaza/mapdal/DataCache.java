/*
 * Stores byte arrays as files grouped into named folders, each backed by a DataCacheImp held in a
 * shared static map. init must run first: it builds the map from the subdirectories already under
 * the cache root. put, get and contains check a volatile availability flag that destroyOldCache
 * clears while it prunes old files on a background thread, so they return false or null instead of
 * racing the deletion; remove and the destroy methods do not check it. get also drops entries
 * whose stored expiry has passed.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据Cache管理类,<br>
 * cache目录下的每个文件夹对应一个缓存目录<br>
 */
@Internal
public final class DataCache {

	private static final String TAG = "[DataCache]";




	/**
	 * Null until init and again after cleanup; keys are folder names.
	 */
	private static ConcurrentHashMap<String,DataCacheImp> mDataCacheMap = null;

	public static Object SynObject = new Object();
	
	private static volatile boolean mCacheAvailable = true;

	/**
	 * 进入系统，更新文件夹
	 * 
	 */
	public static void init(final Context context) {

		mDataCacheMap = new ConcurrentHashMap<String,DataCacheImp>();
		File cacheRoot = new File(DataCacheEnvironment.getCacheRoot());

		// 如果不存在，则重新创建根目录
		if (!cacheRoot.exists()) {
			cacheRoot.mkdirs();

		} else {
			// 如果已经存在，则查找都有哪些子目录
			File[] dirFiles = cacheRoot.listFiles(new FileFilter() {

				@Override
				public boolean accept(File f) {						
					return f.isDirectory();  
				}
				
			});

				

			
			
			if (dirFiles != null) {
				for (int i = 0; i < dirFiles.length; i++) {
					
					String folderName = dirFiles[i].getName();

					// 外部存储已挂载时使用外部存储目录，否则使用应用缓存目录
					if (DataCacheEnvironment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Folders found at startup are rooted at external storage when it is
						// mounted, otherwise at the app's cache directory.
						mDataCacheMap.put(folderName, new DataCacheImp(DataCacheEnvironment.getExternalStorageDirectory(), folderName)) ;
					} else {
						mDataCacheMap.put(folderName, new DataCacheImp(context.getCacheDir(), folderName)) ;
					}
				}
			}
		}
	}
	
	/**
	 * 程序主动退出，非kill掉进程
	 * 
	 */
	public static void cleanup() {
		try {
			Collection<DataCacheImp> dataCaches = mDataCacheMap.values();
			for (DataCacheImp dataCache : dataCaches) {
				dataCache.clear();
			}
			mDataCacheMap.clear();
		} catch (Exception e) {
		}
		mDataCacheMap = null;
	}
	
	/**
	 * 新建文件夹以及文件
	 * 
	 * @param folderName 文件夹名字
	 * @param cacheLimit 缓存限制
	 * 
	 */
	public static boolean put(String folderName, String fileName, byte[] bytes,
			long cacheLimit) {
		if(!isCacheAvailable()){
			return false;
		}
		boolean ret = true;

		try {

			DataCacheImp dataCache = mDataCacheMap.get(folderName);
			if (dataCache == null) {
				// Folders created on demand are rooted at external storage regardless of mount
				// state. putIfAbsent keeps an entry another thread may have added first, so
				// concurrent callers share one instance per folder.
				DataCacheImp newDataCache = new DataCacheImp(DataCacheEnvironment.getExternalStorageDirectory(),
						folderName);
				dataCache = mDataCacheMap.putIfAbsent(folderName, newDataCache) ;
				if (dataCache == null) {
					dataCache = newDataCache;
				}
			}

			// 存储文件
			dataCache.saveFile(fileName, bytes, cacheLimit);
		} catch (Exception e) {
			// Any exception while locating or saving is reported as false instead of propagating.
			ret = false;
		}

		return ret;
	}

	public static boolean remove(String folderName,String fileName) {
		
		boolean ret = true;
		try {
			DataCacheImp dataCache = mDataCacheMap.get(folderName);
			if (dataCache != null) {
				dataCache.deleteFile(fileName);
			}
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}
	
	public static boolean contains(String folderName,String fileName) {
		if(!isCacheAvailable()){
			return false;
		}
		boolean ret = false;

		DataCacheImp dataCache = mDataCacheMap.get(folderName);
		
		// 判断文件夹是否存在
		if (dataCache != null) {
			ret = dataCache.contains(fileName);
		} 
		return ret;
	}

	public static byte[] get(String folderName,String fileName) {
		if(!isCacheAvailable()){
			return null;
		}
		DataCacheImp.CacheData cacheData = null;
		try {
		
				DataCacheImp dataCache = mDataCacheMap.get(folderName);
				
				// 文件夹存在
			if (dataCache != null) {
				cacheData = dataCache.getContent(fileName);

				// 如果读取成功，再过滤掉过期的文件
				if (cacheData != null) {

					// cacheLimit is compared as an absolute expiry in epoch seconds: with
					// cacheLimit 1000 and a current time of 1001, the file is deleted and null is
					// returned.
					long curTime = System.currentTimeMillis() / 1000;
					// 如果已经过期,删除
					if (cacheData.cacheLimit < curTime) {
						dataCache.deleteFile(fileName);
						cacheData = null;
					}
				}
			}
		} catch (Exception e) {
			cacheData = null;
		}

		// 最后返回数据
		if (cacheData != null) {
			return cacheData.data;
		}

		return null;
	}

	/**
	 * 删除所有目录下文件
	 * 
	 * 
	 */
	public static void destroy() {
		try {
			Collection<DataCacheImp> dataCaches = mDataCacheMap.values();
			for (DataCacheImp dataCache : dataCaches) {
				dataCache.deleteAllFiles();
			}
		} catch (Exception e) {
		}
	}
	
	public static void destroyOldCache(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The field is read once into a local, so a concurrent cleanup that sets it to
				// null cannot break the loop midway.
				ConcurrentHashMap<String,DataCacheImp> dataCacheMap = mDataCacheMap;
				if(dataCacheMap != null){
					// Cleared for the whole pass so that put, get and contains return false or
					// null meanwhile; it is set back only after every folder is processed.
					setCacheAvailable(false);
					Collection<DataCacheImp> dataCaches = dataCacheMap.values();
					for (DataCacheImp dataCache : dataCaches) {
						// 删除一周前的缓存
						dataCache.deleteOldFiles(CACHE_LIMIT);
					}
					setCacheAvailable(true);
				}
			}
		}).start();
	}
	/**
	 * 删除folder目录下所有的文件
	 * 
	 * 
	 */
	public static void destroy(String folderName) {
		
		try {
			DataCacheImp dataCache = mDataCacheMap.get(folderName);
			
			if(dataCache != null) {
				dataCache.deleteAllFiles();
			}
			
		} catch (Exception e) {
		}
	}
	
	private static void setCacheAvailable(boolean available){
		mCacheAvailable = available;
	}
	
	private static boolean isCacheAvailable(){
		return mCacheAvailable;
	}
	
	/**
	 * 7 × 86400 = 604800 seconds.
	 */
	private static final long CACHE_LIMIT = 60 * 60 * 24 * 7;// 缓存限制，秒为单位
															// 目前缓存周期设置为7天

}
