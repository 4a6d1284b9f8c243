/*
 * Loads an icon image from a file path and scales it from the density it was drawn for to the
 * current screen density.
 */
package com.ellaza.polymerization.controller.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * 读取SD卡上的图标文件
	 * 
	 * @param path
	 *            图标文件的完整路径
	 * @param density
	 *            图标绘制时的屏幕密度倍数(3 为 xxhdpi),按当前屏幕密度缩放
	 * @return 文件不存在或无法解码时为null
	 */
	public static Bitmap getBitmapForPath(String path, float density) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// DENSITY_DEFAULT is 160 dpi, so density 3 gives inDensity 480; on a 320 dpi screen the
		// decoder then scales the bitmap by 320/480.
		options.inDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
		options.inTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
		// 自行打开文件再解码(decodeFile 关闭文件的方式在 Robolectric/Java 17 下抛异常)
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// A missing or unreadable file yields null, just as an undecodable one does.
			return null;
		}
	}
}
