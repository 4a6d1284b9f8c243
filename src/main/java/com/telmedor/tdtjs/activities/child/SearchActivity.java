/*
 * Searches for points of interest in three ways: a typed keyword, a tapped history entry, or one
 * of eight category buttons. Each starts a query on the shared PoiQuery object held by GlobalVar,
 * centred on the renderer's world centre. Results arrive asynchronously in onPoiQuery. The
 * activity registers itself as the callback in initialize and onResume, and clears it in onPause.
 * For request type 4, up to ten results are copied into TdtPoiInfo items and stored on GlobalVar
 * together with the search text and the launch type, and the cluster manager is asked for point
 * data keyed by that text.
 */
package com.telmedor.tdtjs.activities.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.components.ListViewAdapterHistory;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SqlDBMgr;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.polymerization.aggregat.utils.PointClusterManager;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener ,PoiQuery.EventHandler{
	private ListView listViewHistory;
	public LinearLayout  linearLayoutPoiType;
	public LinearLayout  LinearLayoutLVHistory;
	
	private ImageButton imageButtonPoiType1;
	private ImageButton imageButtonPoiType2;
	private ImageButton imageButtonPoiType3;
	private ImageButton imageButtonPoiType4;
	private ImageButton imageButtonPoiType5;
	private ImageButton imageButtonPoiType6;
	private ImageButton imageButtonPoiType7;
	private ImageButton imageButtonPoiType8;

	/**
	 * Category indices for queryNearby, one per button from 1 to 8 in the same order; changing a
	 * value changes what the matching button searches.
	 */
	private int mTypeIndex1 = 168;
	private int mTypeIndex2 = 235;
	private int mTypeIndex3 = 253;
	private int mTypeIndex4 = 344;
	private int mTypeIndex5 = 7;
	private int mTypeIndex6 = 2;
	private int mTypeIndex7 = 431;
	private int mTypeIndex8 = 147;
	
	private EditText editTextSearch;
	
	private TextView textView1;
	private TextView textView2;
	
	 /** 全局变量 */
	private GlobalVar g;
	/**
	 * Launch type taken from the intent's "type" extra, defaulting to 1; it is only read in
	 * onPoiQuery, where it is handed to setTdtSrchType.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		// The cast only succeeds if GlobalVar is the application class; all query state is kept
		// there, not in this activity.
		g = (GlobalVar) getApplicationContext();
		initialize(this);
		
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
	}
	
    private List<TdtPoiInfo> srchPoiList = new ArrayList<>();
	/**
	 * 初始化参数
	 * @param ctx
	 */
	@SuppressWarnings("deprecation")
	protected void initialize(Context ctx) {
		try {
			// Mode is 0 when the network is connected and 1 otherwise. An exception from either
			// call is printed and swallowed, so the views below are still set up.
			g.getmPoiQuery().setMode(g.isConnectNet() ? 0 : 1);
			g.getmPoiQuery().setCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		listViewHistory = (ListView) findViewById(R.id.listViewHistory);
		linearLayoutPoiType = (LinearLayout) findViewById(R.id.linearLayoutPoiType);
		LinearLayoutLVHistory = (LinearLayout) findViewById(R.id.LinearLayoutLVHistory);
		imageButtonPoiType1 = (ImageButton) findViewById(R.id.imageButtonPoiType1);
		imageButtonPoiType2 = (ImageButton) findViewById(R.id.imageButtonPoiType2);
		imageButtonPoiType3 = (ImageButton) findViewById(R.id.imageButtonPoiType3);
		imageButtonPoiType4 = (ImageButton) findViewById(R.id.imageButtonPoiType4);
		imageButtonPoiType5 = (ImageButton) findViewById(R.id.imageButtonPoiType5);
		imageButtonPoiType6 = (ImageButton) findViewById(R.id.imageButtonPoiType6);
		imageButtonPoiType7 = (ImageButton) findViewById(R.id.imageButtonPoiType7);
		imageButtonPoiType8 = (ImageButton) findViewById(R.id.imageButtonPoiType8);

		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		imageButtonPoiType1.setOnClickListener(this);
		imageButtonPoiType2.setOnClickListener(this);
		imageButtonPoiType3.setOnClickListener(this);
		imageButtonPoiType4.setOnClickListener(this);
		imageButtonPoiType5.setOnClickListener(this);
		imageButtonPoiType6.setOnClickListener(this);
		imageButtonPoiType7.setOnClickListener(this);
		imageButtonPoiType8.setOnClickListener(this);

		// History rows are place strings read from the local database; arrayList is final so the
		// row callback can look up the tapped string and rerun it as a keyword query.
		SqlDBMgr sqlDB  = new SqlDBMgr(this);
		final ArrayList<String> arrayList = sqlDB.getPlaceList();
		ListViewAdapterHistory listItemAdapter = new ListViewAdapterHistory(this, arrayList, R.layout.listview_history ,8 , new ListViewAdapterHistory.ItemClickCallBack() {
			@Override
			public void call(int index) {
				g.getmPoiQuery().setWmrId(g.getIdByPos(SearchActivity.this));
				g.getmPoiQuery().queryByKeyword(arrayList.get(index), g.getmRenderer().getWorldCenter(), null);
			}
		});
		listViewHistory.setAdapter(listItemAdapter);
        listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        
        
        editTextSearch.setOnKeyListener(new View.OnKeyListener() {
        	@Override
        	public boolean onKey(View v,int keyCode, KeyEvent event) {
        		// Acting only on ACTION_DOWN sends one query per Enter press rather than one for
        		// each of the down and up events; returning false leaves the key to the EditText's
        		// own handling.
        		if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
        			// 根据输入框输入值查询
					g.getmPoiQuery().setWmrId(g.getIdByPos(SearchActivity.this));
					g.getmPoiQuery().queryByKeyword(editTextSearch.getText().toString(), g.getmRenderer().getWorldCenter(), null);
        		}
				return false;
			}
		} );
        

	}

	@Override
	public void onClick(View v) {

		// Only the default branch keeps index at 0, and it returns before any query, so a view
		// other than the eight buttons starts no search.
		int index = 0;

		switch (v.getId()) {
		case R.id.imageButtonPoiType1:
			index = mTypeIndex1;
			break;
		case R.id.imageButtonPoiType2:
			index = mTypeIndex2;
			break;
		case R.id.imageButtonPoiType3:
			index = mTypeIndex3;
			break;
		case R.id.imageButtonPoiType4:
			index = mTypeIndex4;
			break;
		case R.id.imageButtonPoiType5:
			index = mTypeIndex5;
			break;
		case R.id.imageButtonPoiType6:
			index = mTypeIndex6;
			break;
		case R.id.imageButtonPoiType7:
			index = mTypeIndex7;
			break;
		case R.id.imageButtonPoiType8:
			index = mTypeIndex8;
			break;
		default:
			System.out.println("----default click----");
			return;
		}
		// Same order as the other two entry points: set the id from getIdByPos first, then query
		// around the current world centre.
		g.getmPoiQuery().setWmrId(g.getIdByPos(this));
		g.getmPoiQuery().queryNearby(g.getmRenderer().getWorldCenter(), index, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Registration is repeated here because onPause clears the callback; without it,
			// results after returning to this screen would not reach this activity.
			g.getmPoiQuery().setMode(g.isConnectNet() ? 0 : 1);
			g.getmPoiQuery().setCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The query object outlives this screen: results no longer come here once it is left.
		if (g.getmPoiQuery() != null)
			g.getmPoiQuery().setCallback(null);
	}
	
	@Override
	public void onPoiQuery(int requestType, int error, Object object) {
		// Only request type 4 is handled; an empty result only shows a toast, and any other type
		// leaves the list and the shared state unchanged.
		if (requestType == 4) {
			System.out.println("queryComplete3");
			System.out.println("查询结果:" + g.getmPoiQuery().getTotalResultNumber());
			System.out.println("删除Annos");
			
			// Caps the count at ten: 37 results gives 10, 4 gives 4, and zero or less ends with
			// the toast, leaving the stored results as they were.
			int num = g.getmPoiQuery().getTotalResultNumber() > 10 ? 10 : g.getmPoiQuery().getTotalResultNumber();
			if(num <= 0){
				Toast.makeText(this, "未查询到相关结果", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new list rather than clearing the old one, so the list already held in
			// g.srchPoiList is not emptied under its other users.
			srchPoiList = new ArrayList<>();
			for (int i = 0; i < num; i++) {
				PoiFavoriteInfo poi = g.getmPoiQuery().getResultAsPoiFavoriteInfo(i);
				TdtPoiInfo item = new TdtPoiInfo();
				item.name = poi.fav.name;
				item.address = poi.fav.address;
				item.regionName = poi.fav.regionName;
				item.phoneNumber = poi.fav.phoneNumber;
				item.x = poi.fav.pos.x;
				item.y = poi.fav.pos.y;
				srchPoiList.add(item);
			}
			g.srchPoiList = srchPoiList;
			// The text is read before the box is cleared; for history or category queries it is
			// whatever the box holds then, which may be empty.
			g.srchTxt = editTextSearch.getText().toString();
			editTextSearch.setText("");
			
			// 点聚合搜索
			PointClusterManager manager = PointClusterManager.getInstance();
			manager.getPointDataByKey(g.srchTxt, 1, 1000);
			
			g.setTdtSrchType(type);
		}
	}
}
