package com.ellaza.polymerization.controller.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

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
		options.inDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
		options.inTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
		return BitmapFactory.decodeFile(path, options);
	}
}
