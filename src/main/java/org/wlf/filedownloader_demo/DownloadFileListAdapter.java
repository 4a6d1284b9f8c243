/*
 * List adapter for offline data package downloads that also listens for download status changes.
 * setFileNames supplies, for each URL, a name, version, key and sequence number, and fixes the row
 * order by that sequence number; each status callback stores the latest DownloadFileInfo for a
 * listed URL and redraws the list. getView derives the size, percent, progress and status text
 * from the stored info. Reaching the prepared state reports package type 0 through ServiceCtrl;
 * completion records the version in SqlDBMgr when the key is known and then reports type 1.
 */
package org.wlf.filedownloader_demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.ServiceCtrl;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.OnFileDownloadStatusListener;
import org.wlf.filedownloader_demo.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 离线数据包下载列表
 * 每行: 名称和版本号、已下载/总大小、百分比、进度条、状态;下载开始和完成时上报,完成时记录版本号
 */
public class DownloadFileListAdapter extends BaseAdapter implements OnFileDownloadStatusListener {

	private Context mContext;
	private LayoutInflater inflater;
	// URL -> [名称，版本号，标识，顺序号]
	private HashMap<String, ArrayList<String>> mFileNames = new HashMap<String, ArrayList<String>>();
	// 按顺序号排列的URL
	private List<String> mUrls = new ArrayList<String>();
	/**
	 * Latest status per URL; a URL without an entry is shown as waiting with zero progress.
	 */
	private HashMap<String, DownloadFileInfo> mInfos = new HashMap<String, DownloadFileInfo>();
	// 剩余时间(秒),未知为-1
	private HashMap<String, Long> mRemaining = new HashMap<String, Long>();

	public DownloadFileListAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the map wholesale; the row order is recomputed here only, so later changes to the
	 * map do not reorder rows.
	 */
	public void setFileNames(HashMap<String, ArrayList<String>> names) {
		mFileNames = names;
		mUrls = new ArrayList<String>(names.keySet());
		Collections.sort(mUrls, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Sequence numbers are compared as integers, so "2" sorts before "10"; a
				// non-numeric value throws NumberFormatException.
				return Integer.parseInt(mFileNames.get(a).get(3)) - Integer.parseInt(mFileNames.get(b).get(3));
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused: every field is set below on each call so no stale values remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main__item_download, parent, false);
		}
		String url = mUrls.get(position);
		DownloadFileInfo info = mInfos.get(url);
		long total = info == null ? -1 : info.getFileSizeLong();
		long done = info == null ? 0 : info.getDownloadedSizeLong();
		// For 5 MB done of 20 MB the percent is 25; an unknown (-1) or zero total gives 0.
		int percent = total > 0 ? (int) (done * 100 / total) : 0;
		int status = info == null ? DownloadFileInfo.STATUS_WAITING : info.getStatus();

		// 名称和版本号
		((TextView) convertView.findViewById(R.id.tvFileName)).setText(mFileNames.get(url).get(0) + "  v" + mFileNames.get(url).get(1));
		((TextView) convertView.findViewById(R.id.tvDownloadSize)).setText(formatSize(done));
		((TextView) convertView.findViewById(R.id.tvTotalSize)).setText(total > 0 ? formatSize(total) : "--");
		((TextView) convertView.findViewById(R.id.tvPercent)).setText(percent + "%");
		ProgressBar pbProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);
		pbProgress.setMax(100);
		pbProgress.setProgress(percent);

		String text;
		if (status == DownloadFileInfo.STATUS_COMPLETED) {
			text = mContext.getString(R.string.main__download_completed);
		} else if (status == DownloadFileInfo.STATUS_ERROR) {
			text = mContext.getString(R.string.main__download_error);
		} else if (status == DownloadFileInfo.STATUS_WAITING) {
			text = mContext.getString(R.string.main__waiting);
		} else {
			text = mContext.getString(R.string.main__downloading);
			Long remaining = mRemaining.get(url);
			// A remaining time of -1 means unknown and is not appended to the text.
			if (remaining != null && remaining >= 0) {
				text += " " + TimeUtil.seconds2HH_mm_ss(remaining);
			}
		}
		((TextView) convertView.findViewById(R.id.tvText)).setText(text);
		return convertView;
	}

	// 字节数显示为 MB
	private static String formatSize(long bytes) {
		// 1572864 bytes gives "1.50M"; Locale.US keeps the decimal point regardless of device
		// locale.
		return String.format(Locale.US, "%.2fM", bytes / 1024f / 1024f);
	}

	// 记录状态并刷新列表;不在本列表中的URL返回false
	private boolean refresh(DownloadFileInfo info) {
		// URLs missing from mFileNames are ignored, and the false result stops callers from
		// reporting or recording them.
		if (!mFileNames.containsKey(info.getUrl())) {
			return false;
		}
		mInfos.put(info.getUrl(), info);
		notifyDataSetChanged();
		return true;
	}

	private int getVersion(String url) {
		// Version is element 1 of the URL's entry and must be numeric.
		return Integer.parseInt(mFileNames.get(url).get(1));
	}

	// package_type: 0 开始下载, 1 完成下载
	private void sendPackageRequest(String url, int packageType) {
		// A new ServiceCtrl is built for each report from the application context cast to
		// GlobalVar.
		ServiceCtrl serviceCtrl = new ServiceCtrl((GlobalVar) mContext.getApplicationContext(), mContext);
		serviceCtrl.sendPackageRequest(getVersion(url), packageType);
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		refresh(downloadFileInfo);
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		// The start report (type 0) is sent once the file reaches the prepared state.
		if (refresh(downloadFileInfo)) {
			sendPackageRequest(downloadFileInfo.getUrl(), 0);
		}
	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
		// The remaining time is stored before refresh checks the URL, so it is also kept for
		// unlisted URLs.
		mRemaining.put(downloadFileInfo.getUrl(), remainingTime);
		refresh(downloadFileInfo);
	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		if (refresh(downloadFileInfo)) {
			String url = downloadFileInfo.getUrl();
			// 按标识记录该数据包的版本号
			String key = mFileNames.get(url).get(2);
			SqlDBMgr.DATA_TYPE type = null;
			if ("base_pvf".equals(key)) {
				type = SqlDBMgr.DATA_TYPE.URL_MAP_BASE_VERSION;
			} else if ("jiangsu_pvf".equals(key)) {
				type = SqlDBMgr.DATA_TYPE.URL_MAP_JIANGSU_VERSION;
			} else if ("base_bat".equals(key)) {
				type = SqlDBMgr.DATA_TYPE.URL_NAV_BASE_VERSION;
			} else if ("jiangsu_bat".equals(key)) {
				type = SqlDBMgr.DATA_TYPE.URL_NAV_JIANGSU_VERSION;
			}
			if (type != null) {
				new SqlDBMgr(mContext).setVersion(type, getVersion(url));
			}
			sendPackageRequest(url, 1);
		}
	}

	@Override
	public void onFileDownloadStatusFailed(DownloadFileInfo downloadFileInfo, String reason) {
		// A failure only updates the row, which then shows the error text; nothing is reported.
		refresh(downloadFileInfo);
	}
}
