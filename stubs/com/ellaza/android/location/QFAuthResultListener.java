// Stand-in for the location SDK's key-check callback.
package com.ellaza.android.location;

/**
 * 定位key验证结果回调。
 */
public interface QFAuthResultListener {
	void onAuthResult(boolean result, String message);
}
