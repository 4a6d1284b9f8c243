/*
 * Static helpers that keep long values in the private preference file tdtjs_update; reads return
 * -1 for an absent key, so that case cannot be told apart from a stored -1.
 */
package com.telmedor.tdtjs.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载id等数据的SharedPreferences存取
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "tdtjs_update";

	/**
	 * 不存在时返回 -1
	 */
	public static long getLong(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, -1);
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously and returns whether the write succeeded.
		return settings.edit().putLong(key, value).commit();
	}

	public static void removeSharedPreferenceByKey(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Unlike putLong, the result of commit() is not returned.
		settings.edit().remove(key).commit();
	}
}
