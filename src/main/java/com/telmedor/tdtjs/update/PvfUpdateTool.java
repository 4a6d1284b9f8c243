/*
 * Checks a server JSON file for newer offline data and, when any of four data versions differs
 * from the local database, shows a dialog that opens LocalDataActivity. initAppUpdate starts
 * CheckVersionTask, whose background step fetches the JSON synchronously when a network is
 * available and keeps the body in updateInfoResult. onPostExecute parses it with Gson into
 * VersionInfo, stores that in g.VersionInfo too, and compares each version with
 * SqlDBMgr.getVersion for the matching type.
 */
package com.telmedor.tdtjs.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.menu.LocalDataActivity;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SqlDBMgr;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class PvfUpdateTool {

	private String CHECK_VERSION_URL = "/tdtjs/latest.json";
	private String updateInfoResult;
	private VersionInfo versionInfo;

	private Boolean _showFail;

	private Context context;
	protected GlobalVar g;

	public PvfUpdateTool(Context con, Boolean showFail) {
		context = con;
		g = (GlobalVar) con.getApplicationContext();
		_showFail = showFail;
		
		// Rebuilt from g.webRoot, replacing the relative default above.
		CHECK_VERSION_URL = g.webRoot + "/tdtjs/latest.json";
	}

	/**
	 * AsyncTask expects to be started from the main thread, where onPostExecute later shows the
	 * dialog.
	 */
	public void initAppUpdate() {
		CheckVersionTask cv = new CheckVersionTask();
		cv.execute();
	}

	private void getUpdateInfo() {

		// SyncHttpClient blocks until the handler has run, so updateInfoResult is set before
		// doInBackground tests it; this is why the call sits in the background task.
		SyncHttpClient client = new SyncHttpClient();
		client.get(context, CHECK_VERSION_URL, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				updateInfoResult = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}
	
	/**
	 * Unparseable text yields null; g.VersionInfo is overwritten either way, so it always holds
	 * the latest parse result.
	 */
	private VersionInfo getNewVersionInfo()
	{
		Gson gson = new Gson();
		try {
			versionInfo = gson.fromJson(updateInfoResult, VersionInfo.class);
		} catch (JsonParseException e) {
			// 返回内容不是版本信息
			versionInfo = null;
		}
		g.VersionInfo = versionInfo;
		return versionInfo;
	}
	
	private int getCurrentVersionCode(SqlDBMgr.DATA_TYPE type)
	{
		SqlDBMgr sqlDb = new SqlDBMgr(context);
		return sqlDb.getVersion(type);
	}

	/**
	 * True only when an active network exists and reports itself available; it does not test that
	 * the server answers.
	 */
	private boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				result = true;
			}
		}
		return result;
	}

	private class CheckVersionTask extends AsyncTask<Void, Integer, Boolean> {

		public CheckVersionTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isNetworkAvailable(context)) {
				getUpdateInfo();
			}
			// Without a network the request is skipped, so the result stays null unless an earlier
			// run on this instance filled it.
			if (updateInfoResult == null) {
				return false;
			} else {
				return true;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Any one of the four versions differing, higher or lower, triggers the dialog;
				// e.g. server base map version 5 against local 4 shows it, and all four equal
				// shows nothing.
				VersionInfo newVersion = getNewVersionInfo();
				//检查本地数据版本，如果不一致则提示升级数据包
				if(newVersion != null && (newVersion.getURL_MAP_BASE_VERSION() != getCurrentVersionCode(SqlDBMgr.DATA_TYPE.URL_MAP_BASE_VERSION) ||
						newVersion.getURL_MAP_JIANGSU_VERSION() != getCurrentVersionCode(SqlDBMgr.DATA_TYPE.URL_MAP_JIANGSU_VERSION) ||
						newVersion.getURL_NAV_BASE_VERSION() != getCurrentVersionCode(SqlDBMgr.DATA_TYPE.URL_NAV_BASE_VERSION) ||
						newVersion.getURL_NAV_JIANGSU_VERSION() != getCurrentVersionCode(SqlDBMgr.DATA_TYPE.URL_NAV_JIANGSU_VERSION)))
				{
					showUpdateDialog();				
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The positive button starts LocalDataActivity with a plain intent and no NEW_TASK flag, so
	 * context needs to be an activity.
	 */
	private void showUpdateDialog() {
		final String title = "\u63d0\u793a";
		Dialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(title)
				.setMessage("发现最新的离线数据包").setPositiveButton("\u524d\u5f80\u66f4\u65b0", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(context, LocalDataActivity.class);
						context.startActivity(intent);

					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}
}
