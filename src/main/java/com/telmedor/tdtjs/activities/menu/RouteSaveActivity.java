/*
 * Reads saved routes from the local database through SqlDBMgr.getRouteList once in onCreate and
 * shows them with a ListViewAdapterRouteSave. Back, from the button or the system, finishes the
 * screen with the exit animation.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.components.ListViewAdapterRouteSave;
import com.telmedor.tdtjs.entities.RouteSave;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import java.util.ArrayList;

public class RouteSaveActivity extends Activity {
	private Controls c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_save);
		bindCtrls();

		// 本地数据库加载保存的路线
		SqlDBMgr sqlDBMgr = new SqlDBMgr(this);
		// Loaded once, on the main thread; routes saved while this screen is open do not appear
		// until it is opened again.
		ArrayList<RouteSave> arrayList = sqlDBMgr.getRouteList();
		ListViewAdapterRouteSave listItemAdapter = new ListViewAdapterRouteSave(this, arrayList);
    	c.listViewRouteSave.setAdapter(listItemAdapter);
	}

	private void bindCtrls() {
		c = new Controls();
		c.listViewRouteSave = (ListView) findViewById(R.id.listViewRouteSave);
		
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	class Controls {
		public ListView listViewRouteSave;
		/**
		 * Typed ImageView but holds the ImageButton found by id, which works because ImageButton
		 * extends ImageView.
		 */
		public ImageView imageButtonGoBack;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
}
