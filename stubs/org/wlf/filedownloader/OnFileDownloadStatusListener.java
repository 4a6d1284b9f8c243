// Stand-in for the file downloader library's status listener; called on the main looper.
package org.wlf.filedownloader;

/**
 * 下载状态监听,全部在主线程回调。
 */
public interface OnFileDownloadStatusListener {

	/** 已排队 */
	void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

	/** 已连接,文件大小已知,开始下载 */
	void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

	/**
	 * @param downloadSpeed 平均速度 KB/s
	 * @param remainingTime 剩余秒数,未知时为-1
	 */
	void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

	void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

	void onFileDownloadStatusFailed(DownloadFileInfo downloadFileInfo, String reason);
}
