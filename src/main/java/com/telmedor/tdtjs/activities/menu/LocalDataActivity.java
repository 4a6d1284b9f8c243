/*
 * Builds four offline data URLs under g.webRoot and gives each one display info (label, version,
 * key, order number). It hands this info to a DownloadFileListAdapter, registers the adapter as
 * the download status listener, and starts downloading all four URLs as soon as the screen is
 * created. onDestroy unregisters the adapter again. Back finishes the screen with the exit
 * animation.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.utils.GlobalVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader_demo.DownloadFileListAdapter;

public class LocalDataActivity extends Activity {
	
	private Controls c;
	private DownloadFileListAdapter mDownloadFileListAdapter;
	protected GlobalVar g;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_data);
		// Must be set before bindCtrls, since the URLs and version numbers are read from g there.
		g = (GlobalVar)getApplicationContext();
		bindCtrls();
	}
	
	private void bindCtrls() {
		c = new Controls();
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.buttonLogin = (Button) findViewById(R.id.buttonLogin);
		c.lvDownloadFileList = (ListView) findViewById(R.id.lvDownloadFileList);
		
		//configuration download file list
		mDownloadFileListAdapter = new DownloadFileListAdapter(this);
		// 初始化URL链接
		List<String> urls=new ArrayList<String>();
		// Indices 0 to 3 are used below through urls.get(i) to attach info, so changing the order
		// of these adds moves the labels onto other files.
		urls.add(g.webRoot + "/tdtjs/base.dat");
		urls.add(g.webRoot + "/tdtjs/jiangsu.dat");
		urls.add(g.webRoot + "/tdtjs/base.pvf");
		urls.add(g.webRoot + "/tdtjs/jiangsu.pvf");
		// 初始化下载数据ArrayList<名称，版本号，标识，顺序号>
		HashMap<String,ArrayList<String>> names = new HashMap<String,ArrayList<String>>();
		// Each info list keeps, by position, the display name, the version string, a key and the
		// order number as text; the adapter reads them in that order.
		ArrayList<String> base_pvf_info = new ArrayList<String>();
		base_pvf_info.add("离线地图功能包 （必要）");
		// While VersionInfo is not loaded, the version is "-1"; otherwise the number is turned
		// into text, so 3 becomes "3".
		base_pvf_info.add(g.VersionInfo == null ? "-1" : g.VersionInfo.getURL_MAP_BASE_VERSION() + "");
		base_pvf_info.add("base_pvf");
		base_pvf_info.add("0");
		// The map is keyed by URL, and the order numbers differ from the URL indices: the .pvf
		// files (indices 2 and 3) get "0" and "1", the .dat files (indices 0 and 1) get "2" and
		// "3".
		names.put(urls.get(2), base_pvf_info);
		ArrayList<String> jiangsu_pvf_info = new ArrayList<String>();
		jiangsu_pvf_info.add("江苏离线地图数据包");
		jiangsu_pvf_info.add(g.VersionInfo == null ? "-1" : g.VersionInfo.getURL_MAP_JIANGSU_VERSION() + "");
		jiangsu_pvf_info.add("jiangsu_pvf");
		jiangsu_pvf_info.add("1");
		names.put(urls.get(3), jiangsu_pvf_info);
		ArrayList<String> base_bat_info = new ArrayList<String>();
		base_bat_info.add("离线导航功能包 （必要）");
		base_bat_info.add(g.VersionInfo == null ? "-1" : g.VersionInfo.getURL_NAV_BASE_VERSION() + "");
		base_bat_info.add("base_bat");
		base_bat_info.add("2");
		names.put(urls.get(0), base_bat_info);
		ArrayList<String> jiangsu_bat_info = new ArrayList<String>();
		jiangsu_bat_info.add("江苏离线导航数据包");
		jiangsu_bat_info.add(g.VersionInfo == null ? "-1" : g.VersionInfo.getURL_NAV_JIANGSU_VERSION() + "");
		jiangsu_bat_info.add("jiangsu_bat");
		jiangsu_bat_info.add("3");
		names.put(urls.get(1), jiangsu_bat_info);
		mDownloadFileListAdapter.setFileNames(names);
		c.lvDownloadFileList.setAdapter(mDownloadFileListAdapter);
		
		// start download
		FileDownloader.registerDownloadStatusListener(mDownloadFileListAdapter); // 注册一个下载监听器
		// Registration comes before start so that the adapter receives status from the first
		// event; this runs on every onCreate, including when the activity is recreated.
		FileDownloader.start(urls);
		
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Empty listener: the button does nothing on this screen.
		c.buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// 注销下载监听器
		FileDownloader.unregisterDownloadStatusListener(mDownloadFileListAdapter);
		// Unregistering first stops download callbacks from reaching an adapter whose activity is
		// being destroyed.
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
	
	class Controls{
		public ImageView imageButtonGoBack;
		public Button buttonLogin;
		public ListView lvDownloadFileList;
	}
}
