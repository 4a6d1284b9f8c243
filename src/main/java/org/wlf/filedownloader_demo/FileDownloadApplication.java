/*
 * Points the file downloader at a folder on external storage at app start, using the same folder
 * name as PvfDownLoad.
 */
package org.wlf.filedownloader_demo;

import android.app.Application;
import android.os.Environment;

import com.telmedor.tdtjs.update.PvfDownLoad;

import org.wlf.filedownloader.FileDownloader;

import java.io.File;

/**
 * 初始化下载器: 离线数据包保存到 SD卡/tdtjs/app/cn
 */
public class FileDownloadApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		File saveDir = new File(Environment.getExternalStorageDirectory(), PvfDownLoad.DOWNLOAD_FOLDER_NAME);
		// The init call sits in Application.onCreate, which runs before any activity, so the
		// folder is set before a download can start.
		FileDownloader.init(saveDir.getPath());
	}
}
