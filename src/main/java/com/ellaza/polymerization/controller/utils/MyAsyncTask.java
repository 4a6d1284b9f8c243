/*
 * Runs preTask on the calling thread and doInTask on a new thread, then runs postTask on the
 * looper thread where the instance was created.
 */
package com.ellaza.polymerization.controller.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MyAsyncTask {
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			postTask();
		}
	};

	public abstract void doInTask();

	public abstract void postTask();

	public abstract void preTask();

	public void execute() {
		preTask();
		new Thread() {
			public void run() {
				Looper.prepare();
				doInTask();
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
}
