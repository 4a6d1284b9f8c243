// Stand-in for the map engine's native environment: no native library here, only the thread check.
package com.ellaza.mapdal;

import android.os.Looper;

public class NativeEnv {

	/** 引擎退出时释放本地环境；存根没有本地资源 */
	public static void cleanup() {
	}

	public static void enforceMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("must be called on the main thread");
	}
}
