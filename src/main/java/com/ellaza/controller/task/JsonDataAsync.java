/*
 * Fetches a URL on a background thread with up to three attempts and reports the outcome through a
 * Handler. doInBackground fills a single Message created in the constructor, and onPostExecute
 * sends it on the UI thread. On success arg1 is 0 and obj holds the body; on failure arg1 is 1.
 */
package com.ellaza.controller.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ellaza.controller.listener.ConnectionListener;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class JsonDataAsync extends AsyncTask<String, Integer, String> implements ConnectionListener{
	private Handler mHandler;
	private static final int NUM_RETRY=3;
	private static final int CONNECT_TIMEOUT=5000;
	/**
	 * Created once per task, so each instance reports one result; the message's what value comes
	 * from the constructor's param.
	 */
	private Message msg;
	public JsonDataAsync(Handler handler,int param){
		mHandler=handler;
		msg=new Message();
		msg.what=param;
	}
	

	@Override
	protected String doInBackground(String... params) {
		String result=null;
		String uriString = params[0].replaceAll(" ", "%20");// 空格是非法字符
		// A non-200 status is retried, but on the third attempt any status is accepted and its
		// body returned as success. An exception on the first two attempts is retried; on the last
		// it sets arg1 to 1 and aborts the request.
		for (int i = 0; i < NUM_RETRY; i++) {
			// A fresh client is made per attempt, and the finally block shuts its connection
			// manager down whether the loop continues or breaks.
			HttpClient client = new DefaultHttpClient();
			HttpRequestBase httpGet = null;
			try {
				try {
					httpGet = new HttpGet(uriString);
				} catch (Exception e) {
					// 连接有问题，创建报异常
					if (i < NUM_RETRY - 1) {
						continue;
					}
					msg.arg1=1;
					break;
				}
				setParameter(httpGet);
				HttpResponse httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || (i == NUM_RETRY - 1)) {
					result = EntityUtils.toString(httpResponse.getEntity());
					msg.arg1=0;
					msg.obj=result;
					break;
					
				} else {
					continue;
				}
			} catch (Exception e) {
				if (i < NUM_RETRY - 1) {
					continue;
				}
				msg.arg1=1;
				if (httpGet != null) {
					httpGet.abort();
				}
				break;
			} finally {
				// 释放连接资源
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}



	@Override
	protected void onPostExecute(String result) {
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}


	/**
	 * 设置远程访问参数信息
	 * 
	 * @param httpRequest
	 */
	private void setParameter(HttpRequestBase httpRequest) {
		httpRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		// 定义HttpParams对象，用于设置HTTP的相关信息
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, CONNECT_TIMEOUT);
		httpRequest.setParams(httpParams);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
}
