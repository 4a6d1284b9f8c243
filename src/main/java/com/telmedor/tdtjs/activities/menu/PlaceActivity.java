/*
 * Shows common-place entries through ListViewAdapterMyRoute; its callback opens SearchActivity
 * with a "type" extra chosen from the item type and plays the show animation on entry. Back
 * finishes the screen with the matching hide animation.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.child.SearchActivity;
import com.telmedor.tdtjs.components.ListViewAdapterMyRoute;

/**
 * 文件名：PlaceActivity.java
 * 文件功能：常用地名设置
 */
public class PlaceActivity extends Activity {

	private Controls c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place);
		bindCtrls();

		c.listViewMyRoute.setAdapter(new ListViewAdapterMyRoute(this, new ListViewAdapterMyRoute.ItemClickCallBack() {
			@Override
			public void call(int type, String name) {
				// Item type 1 maps to extra 3, and any other value, such as 2 or 0, maps to 4; the
				// name argument is not used.
				if(type == 1){
					Intent intent = new Intent(PlaceActivity.this,SearchActivity.class);
					intent.putExtra("type", 3);
					startActivity(intent);
					// Called right after startActivity so that the entry animation applies to the
					// new SearchActivity.
					overridePendingTransition(R.anim.activity_show, R.anim.none);
				}else{
					Intent intent = new Intent(PlaceActivity.this,SearchActivity.class);
					intent.putExtra("type", 4);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_show, R.anim.none);
				}
			}
		}));
	}

	private void bindCtrls() {
		c = new Controls();
		c.listViewMyRoute = (ListView) findViewById(R.id.listViewMyRoute);

		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	class Controls {
		public ListView listViewMyRoute;
		public ImageView imageButtonGoBack;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
}
