// Stand-in for the file downloader library: downloads over HTTP (HttpURLConnection on a background
// thread) into one save folder, reporting status and progress on the main looper.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件下载器。文件以URL的最后一段命名。
 */
public final class FileDownloader {

	/** 两次进度回调的最小间隔(毫秒) */
	private static final long PROGRESS_INTERVAL = 200;

	private static String sSaveDir;
	private static final List<OnFileDownloadStatusListener> sListeners = new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
	/** 正在排队或下载的文件 */
	private static final ConcurrentHashMap<String, DownloadFileInfo> sActive = new ConcurrentHashMap<String, DownloadFileInfo>();

	/** 设置保存目录,清除之前注册的监听 */
	public static void init(String saveDir) {
		sSaveDir = saveDir;
		sListeners.clear();
	}

	public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
		if (!sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
		sListeners.remove(listener);
	}

	/** 依次下载;正在排队或下载的URL不重复加入 */
	public static void start(List<String> urls) {
		final List<DownloadFileInfo> infos = new ArrayList<DownloadFileInfo>();
		for (String url : urls) {
			DownloadFileInfo info = new DownloadFileInfo(url);
			if (sActive.putIfAbsent(url, info) == null) {
				infos.add(info);
				notifyStatus(info, 0, -1);
			}
		}
		new Thread("FileDownloader") {
			@Override
			public void run() {
				for (DownloadFileInfo info : infos) {
					download(info);
					sActive.remove(info.getUrl());
				}
			}
		}.start();
	}

	private static void download(DownloadFileInfo info) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			info.mFileSize = conn.getContentLengthLong();
			info.mStatus = DownloadFileInfo.STATUS_PREPARED;
			notifyStatus(info, 0, -1);

			String path = conn.getURL().getPath();
			File dir = new File(sSaveDir);
			dir.mkdirs();
			File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			long start = System.currentTimeMillis();
			long lastReport = start;
			InputStream in = conn.getInputStream();
			// Each download starts again from the first byte and overwrites any file of the same
			// name in this stub, while the public library can resume a partly downloaded file from
			// where it stopped.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					info.mDownloadedSize += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= PROGRESS_INTERVAL) {
						lastReport = now;
						// 平均速度 字节/毫秒 即 约KB/s
						float speed = info.mDownloadedSize / (float) Math.max(1, now - start);
						long remaining = info.mFileSize > 0 ? (long) ((info.mFileSize - info.mDownloadedSize) / speed / 1000) : -1;
						info.mStatus = DownloadFileInfo.STATUS_DOWNLOADING;
						notifyStatus(info, speed, remaining);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			info.mStatus = DownloadFileInfo.STATUS_COMPLETED;
			notifyStatus(info, 0, 0);
		} catch (IOException e) {
			info.mStatus = DownloadFileInfo.STATUS_ERROR;
			notifyFailed(info, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 在主线程按info的状态回调 */
	private static void notifyStatus(final DownloadFileInfo info, final float speed, final long remaining) {
		final int status = info.mStatus;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (OnFileDownloadStatusListener l : sListeners) {
					if (status == DownloadFileInfo.STATUS_WAITING) {
						l.onFileDownloadStatusWaiting(info);
					} else if (status == DownloadFileInfo.STATUS_PREPARED) {
						l.onFileDownloadStatusPrepared(info);
					} else if (status == DownloadFileInfo.STATUS_DOWNLOADING) {
						l.onFileDownloadStatusDownloading(info, speed, remaining);
					} else {
						l.onFileDownloadStatusCompleted(info);
					}
				}
			}
		});
	}

	private static void notifyFailed(final DownloadFileInfo info, final String reason) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (OnFileDownloadStatusListener l : sListeners) {
					l.onFileDownloadStatusFailed(info, reason);
				}
			}
		});
	}
}
