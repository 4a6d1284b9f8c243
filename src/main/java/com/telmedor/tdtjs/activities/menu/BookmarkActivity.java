/*
 * Lists place names read from the local database through SqlDBMgr.getPlaceList, shown by a
 * ListViewAdapterHistory with the listview_history row layout. Item clicks go to a callback that
 * does nothing, so the list is display-only. Back finishes the screen with the exit animation.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.components.ListViewAdapterHistory;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import java.util.ArrayList;

public class BookmarkActivity extends Activity {
	private Controls c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		bindCtrls();

		// 本地数据库加载地点列表
		SqlDBMgr sqlDB = new SqlDBMgr(this);
		// Read once, on the main thread, during onCreate; places added later only appear when the
		// screen is opened again.
		ArrayList<String> arrayList = sqlDB.getPlaceList();
        ListViewAdapterHistory listItemAdapter = new ListViewAdapterHistory(this, 
    			                                           arrayList,
    			                                           R.layout.listview_history,
    			                                           0, 
												           new ListViewAdapterHistory.ItemClickCallBack(){

				// Empty callback: tapping a row has no effect on this screen.
				@Override
				public void call(int position) {
				}
    		
    	});
    	c.listViewHistory.setAdapter(listItemAdapter);
	}

	private void bindCtrls() {
		c = new Controls();
		c.listViewHistory = (ListView) findViewById(R.id.listViewHistory);
		
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	class Controls {
		public ListView listViewHistory;
		public ImageView imageButtonGoBack;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
}
