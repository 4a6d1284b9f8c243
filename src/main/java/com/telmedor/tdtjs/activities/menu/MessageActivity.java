/*
 * Message list screen: on creation it fetches the message URL from the GlobalVar application
 * object, parses the response as a JSON array of MSG objects, and shows the date, title and
 * content of each one in a list through a SimpleAdapter. A failed request shows its error message
 * in a toast.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.entities.MSG;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 文件名：MessageActivity.java
 * 文件功能：消息列表
 */
public class MessageActivity extends Activity {
	private Controls c;
	private GlobalVar g;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// bindCtrls runs before g is assigned, but it does not use g; sendMsgRequest does, so g
		// must be set before that call.
		bindCtrls();
		
		g = (GlobalVar) getApplicationContext();
		// Messages are requested once per creation and are not refreshed afterwards.
		sendMsgRequest();
	}

	private void bindCtrls() {
		c = new Controls();
		c.listViewMessage = (ListView) findViewById(R.id.listViewMessage);
		
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * 获取消息列表
	 */
	private void sendMsgRequest(){
		AsyncHttpClient asyn = new AsyncHttpClient();
		// Request timeout of 10000 ms, after which onFailure runs.
		asyn.setTimeout(10000);
		asyn.get(this, g.getMsgUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Gson returns null for an empty body, which the check below handles by leaving
				// the list empty.
				List<MSG> msgs = new Gson().fromJson(new String(responseBody), new TypeToken<List<MSG>>() {
				}.getType());
				if(msgs == null){
					return;
				}
				// Each message becomes a map whose keys must match the from-array passed to
				// SimpleAdapter below.
				ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
				for(MSG m : msgs){
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("dateval", m.dateval);
					item.put("title", m.title);
					item.put("con", m.con);
					items.add(item);
				}
				// Keys and view ids pair by position: dateval to textViewDate, title to
				// textViewTitle, con to textViewMessage.
				c.listViewMessage.setAdapter(new SimpleAdapter(MessageActivity.this, items, R.layout.listview_message,
						new String[]{"dateval", "title", "con"},
						new int[]{R.id.textViewDate, R.id.textViewTitle, R.id.textViewMessage}));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Called on network errors, timeouts and non-2xx responses.
				Toast.makeText(MessageActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	class Controls {
		public ListView listViewMessage;
		public ImageView imageButtonGoBack;
	}
	
	@Override
	public void onBackPressed() {
		// The transition override must directly follow finish() to play the hide animation on
		// exit.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
}
