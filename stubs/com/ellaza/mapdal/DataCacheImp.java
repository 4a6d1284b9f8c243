// Stand-in for the map engine's cache store: one cache folder of files, each holding its expiry.
package com.ellaza.mapdal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 一个缓存目录: 根目录/DataCacheEnvironment.CACHE_DIR/目录名。<br>
 * 每个文件的前8字节是过期时间(秒,long),其后是数据。
 */
@Internal
final class DataCacheImp {

	/** 读出的缓存内容 */
	static final class CacheData {
		/** 过期时间,epoch秒 */
		long cacheLimit;
		byte[] data;
	}

	private final File mDir;

	DataCacheImp(File root, String folderName) {
		mDir = new File(new File(root, DataCacheEnvironment.CACHE_DIR), folderName);
	}

	/** 存储文件,cacheLimit为过期时间(epoch秒) */
	synchronized void saveFile(String fileName, byte[] bytes, long cacheLimit) throws IOException {
		mDir.mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(mDir, fileName)));
		try {
			out.writeLong(cacheLimit);
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/** 文件不存在时返回null */
	synchronized CacheData getContent(String fileName) throws IOException {
		File file = new File(mDir, fileName);
		if (!file.isFile()) {
			return null;
		}
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			CacheData cacheData = new CacheData();
			cacheData.cacheLimit = in.readLong();
			cacheData.data = new byte[(int) file.length() - 8];
			in.readFully(cacheData.data);
			return cacheData;
		} finally {
			in.close();
		}
	}

	synchronized boolean contains(String fileName) {
		return new File(mDir, fileName).isFile();
	}

	synchronized void deleteFile(String fileName) {
		new File(mDir, fileName).delete();
	}

	synchronized void deleteAllFiles() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** 删除最后写入时间早于 oldTime 秒之前的文件 */
	synchronized void deleteOldFiles(long oldTime) {
		long edge = System.currentTimeMillis() - oldTime * 1000;
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.lastModified() < edge) {
					f.delete();
				}
			}
		}
	}

	/** 退出时清理: 删除已过期的文件 */
	synchronized void clear() {
		long curTime = System.currentTimeMillis() / 1000;
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				try {
					CacheData cacheData = getContent(f.getName());
					if (cacheData != null && cacheData.cacheLimit < curTime) {
						f.delete();
					}
				} catch (IOException e) {
					f.delete();
				}
			}
		}
	}
}
