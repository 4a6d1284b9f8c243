/*
 * Reads text lines and bitmaps from the app's assets, and text lines from a fixed folder on
 * external storage. Line readers return null on a read error, and getSDAssets returns an empty
 * list for an absent file, so callers must tell missing, empty and failed apart.
 */
package com.ellaza.polymerization.controller.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Tools {
	// -----------获取Assets目录下的文件--------------

	public static List<String> getFromAssets(Resources res, String fileName) {
		// Lines are stored without terminators, and try-with-resources closes the reader even when
		// reading throws.
		List<String> list = new ArrayList<String>();
		// 直接通过 getAsset()得到AssetManager
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(res.getAssets().open(fileName)))) {
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				list.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// As in getSDAssets: callers get null rather than a short list.
			list = null;
		}
		return list;
	}

	/**
	 * 获取本项目对应文件中assets下的图片文件
	 * 
	 * @param res
	 *            看见了吧，要先通过Resources获取，而不是直接获取AssetManager
	 * @param fileName
	 *            assets目录下的相对路径
	 */
	public static Bitmap getFromAssetsBitmap(Resources res, String fileName) {
		Bitmap bitmap = null;
		try (InputStream is = res.getAssets().open(fileName)) {
			// decodeStream yields null for data it cannot decode, and any exception also leaves
			// null, so callers cannot tell the two cases apart.
			bitmap = BitmapFactory.decodeStream(is);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 读取SD卡 mapbardata/data 目录下的文件，文件不存在时返回空列表，读取出错时返回null
	public static List<String> getSDAssets(String fileName) {
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		// For example, fileName "a.txt" resolves to the external storage root followed by
		// "/mapbardata/data/a.txt".
		String myStr = rootPath + "/mapbardata/data/" + fileName;
		BufferedReader bufReader = null;
		List<String> list = new ArrayList<String>();
		File location = new File(myStr);
		if (location.exists()) {
			try {
				InputStreamReader inputReader = new InputStreamReader(new FileInputStream(location));
				bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null) {
					list.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Lines read before the error are discarded with the list.
				list = null;
			} finally {
				try {
					if (bufReader != null) {
						bufReader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return list;
	}
}
