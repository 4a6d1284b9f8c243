/*
 * Callback contract with one method receiving a Context and the delivered Intent, as broadcast
 * receivers do.
 */
package com.ellaza.controller.listener;

import android.content.Context;
import android.content.Intent;

/**
 * 网络连接状态变化的监听
 */
public interface ConnectionListener {
	void onReceive(Context context, Intent intent);
}
