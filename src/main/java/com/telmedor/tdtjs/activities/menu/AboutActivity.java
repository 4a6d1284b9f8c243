/*
 * Shows the about list: onCreate binds the list and the back button, then attaches a
 * ListViewAdapterAbout built from this activity as its only data source. The back button and
 * system back both finish the screen with the same exit animation.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.components.ListViewAdapterAbout;

/**
 * 文件名：AboutActivity.java
 * 文件功能：关于页面
 */
public class AboutActivity extends Activity{

	private Controls c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		bindCtrls();
		
		// Must come after bindCtrls, because c.listViewAbout is only found there and would
		// otherwise be null.
		ListViewAdapterAbout listItemAdapter = new ListViewAdapterAbout(this);
		c.listViewAbout.setAdapter(listItemAdapter);
	}
	
	private void bindCtrls(){
		c = new Controls();
		c.listViewAbout = (ListView) findViewById(R.id.listViewAbout);
		
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
	
	class Controls{
		public ListView listViewAbout;
		public ImageButton imageButtonGoBack;
	}
}
