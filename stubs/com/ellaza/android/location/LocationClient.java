// Stand-in for the location SDK's client: a device behind a key check. There is no licence
// service here, so every key is refused through onAuthResult(false, ...) and no fix is delivered.
package com.ellaza.android.location;

import android.content.Context;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。start时验证key,验证不通过则不上报定位。
 */
public class LocationClient {

	private final String mKey;
	private final QFAuthResultListener mAuthListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private LocationClientOption mOption;
	private boolean mForeground = true;

	public LocationClient(Context context, String key, QFAuthResultListener authListener) {
		mKey = key;
		mAuthListener = authListener;
	}

	public void setOption(LocationClientOption option) {
		mOption = option;
	}

	public void addListener(LocationListener listener) {
		mListeners.add(listener);
	}

	public void removeAllListener() {
		mListeners.clear();
	}

	/** 验证key: 没有授权服务,key总被拒绝,因此不会开始定位 */
	public void start() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAuthListener != null) {
					mAuthListener.onAuthResult(false, "定位key验证失败: " + mKey);
				}
			}
		});
	}

	public void stop() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public void onForeground() {
		mForeground = true;
	}

	public void onBackground() {
		mForeground = false;
	}
}
