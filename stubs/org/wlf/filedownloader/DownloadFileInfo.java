// Stand-in for the file downloader library's download record: one URL, its size and progress.
package org.wlf.filedownloader;

/**
 * 一个下载文件的状态。
 */
public class DownloadFileInfo {

	public static final int STATUS_WAITING = 1;
	public static final int STATUS_PREPARED = 2;
	public static final int STATUS_DOWNLOADING = 3;
	public static final int STATUS_COMPLETED = 4;
	public static final int STATUS_ERROR = 5;

	private final String mUrl;
	/** 未知时为-1 */
	volatile long mFileSize = -1;
	volatile long mDownloadedSize = 0;
	volatile int mStatus = STATUS_WAITING;

	DownloadFileInfo(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public long getFileSizeLong() {
		return mFileSize;
	}

	public long getDownloadedSizeLong() {
		return mDownloadedSize;
	}

	public int getStatus() {
		return mStatus;
	}
}
