/*
 * Lets the user pick a route's start and end points and a travel mode, then hands both points to
 * NaviActivity through the shared GlobalVar. Points come from GlobalVar in onCreate, or from
 * intents delivered to onNewIntent, where type 1 fills the start and type 2 the end. Whenever both
 * points are known, the activity stores them in GlobalVar, saves a named route through SqlDBMgr if
 * both names exist, and launches NaviActivity. Tapping a history or saved-place row runs a keyword
 * POI query. Its callback, onPoiQuery, sends up to ten results to SearchListActivity, tagged with
 * editTextType so the pick fills the right field.
 */
package com.telmedor.tdtjs.activities.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.components.ListViewAdapterHistory;
import com.telmedor.tdtjs.components.ListViewAdapterMyRoute;
import com.telmedor.tdtjs.entities.RouteSave;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.maptools.Config;
import com.telmedor.tdtjs.maptools.NaviManager;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SqlDBMgr;
import com.ellaza.bus.BusQuery;
import com.ellaza.bus.BusRoutePlan;
import com.ellaza.mapdal.WmrObject;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PoiQuery.EventHandler so keyword queries started from the list rows report back to
 * onPoiQuery. Each row click registers this activity as the callback again before querying, so
 * results arrive here even if the callback on GlobalVar's query object changed after onCreate.
 */
public class RouteActivity extends Activity implements View.OnClickListener,PoiQuery.EventHandler{
	private NaviManager mNaviManager;
	protected GlobalVar g;
	private Controls c;
	private AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 1);
	/**
	 * Used both as request codes and as the intent "type" value: 1 means the start field and 2 the
	 * end field; onNewIntent and onPoiQuery use the same numbers.
	 */
	private final int BUS_QUERY_ROUTE_START = 1;
	private final int BUS_QUERY_ROUTE_END = 2;
	
	/**
	 * Map coordinates of the chosen endpoints; navigation is launched only when both are non-null.
	 */
	private Point mStartPoint;
	private Point mEndPoint;
	/**
	 * Display names; a route is written to the database only when both are non-null, so a start
	 * taken from the current position, which sets no name, is not saved.
	 */
	private String mStartName;
	private String mEndName;
	
	/**
	 * Keyword of the last query started from a list row; it is passed to SearchListActivity as the
	 * "search" extra.
	 */
	private String listKeyWord = "";
	/**
	 * The field the next POI search result will fill. It starts at the end field, and after
	 * onNewIntent fills one field it switches to the other.
	 */
	private int editTextType = BUS_QUERY_ROUTE_END;
	
	private ListViewAdapterMyRoute listViewAdapterMyRoute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_route);
		// The application object is cast to GlobalVar, so the app must run with GlobalVar as its
		// application class or this line throws.
		g = (GlobalVar)this.getApplicationContext();
		// Must run before any use of c below; it also inflates headView and footView.
		bindCtrls();
		mNaviManager = NaviManager.getNaviManager();
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		// Failures here are only printed, so the activity still opens without a registered query
		// callback.
		try {
			g.getmPoiQuery().setWmrId(g.getIdByPos(this));
			g.getmPoiQuery().setCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With a known current position, the start defaults to it, with a fixed label in the first
		// field and no start name.
		if(g.getMySpace() != null){
			c.editTextSearch1.setText("从 您的位置");
			mStartPoint = g.getMySpace();
			c.editTextSearch2.clearFocus();
		}
		// A pending destination in GlobalVar becomes the end point. If the start is also set,
		// NaviActivity is launched straight from onCreate, and the rest of the setup below still
		// runs.
		if(g.getMsgPoint() != null){
			c.editTextSearch2.setText(g.getMsgPointName());
			mEndPoint = g.getMsgPoint();
			mEndName = g.getMsgPointName();
			if(this.mStartPoint != null && this.mEndPoint !=null){
				Intent intent2 = new Intent();
				intent2.setClass(this, NaviActivity.class);
				g.setmStartPoint(this.mStartPoint);
				g.setmEndPoint(this.mEndPoint);
				
				if(this.mStartName != null && this.mEndName != null){
					RouteSave route = new RouteSave();
					route.start = this.mStartName;
					route.end = this.mEndName;
					route.type = g.getRouteType();
					SqlDBMgr sqlDB = new SqlDBMgr(this);
					sqlDB.saveRoute(route);
				}
				
				this.startActivity(intent2);
			}
		}
		
		// Each history row click runs a keyword query around the map's current world center; the
		// results come back through onPoiQuery.
		final SqlDBMgr sqlDB = new SqlDBMgr(this);
		final ArrayList<String> arrayList = sqlDB.getPlaceList();
		ListViewAdapterHistory listItemAdapter = new ListViewAdapterHistory(this, arrayList, R.layout.listview_history,8,new ListViewAdapterHistory.ItemClickCallBack(){

			@Override
			public void call(int position) {
				listKeyWord = arrayList.get(position);
				g.getmPoiQuery().setCallback(RouteActivity.this);
				g.getmPoiQuery().setWmrId(g.getIdByPos(RouteActivity.this));
				g.getmPoiQuery().queryByKeyword(arrayList.get(position), g.getmRenderer().getWorldCenter(), null);	
			}
			
		});
		c.listViewHistory.setAdapter(listItemAdapter);
		
		// Saved-route row callback. Type 0 queries the name as a keyword, type 1 opens
		// SearchActivity with type 5, and any other type opens it with type 6. onNewIntent answers
		// types 5 and 6 only by refreshing this adapter.
		listViewAdapterMyRoute = new ListViewAdapterMyRoute(this,new ListViewAdapterMyRoute.ItemClickCallBack(){

			@Override
			public void call(int type,String name) {
				if(type == 0){
					listKeyWord = name;
					g.getmPoiQuery().setCallback(RouteActivity.this);
					g.getmPoiQuery().setWmrId(g.getIdByPos(RouteActivity.this));
					g.getmPoiQuery().queryByKeyword(name, g.getmRenderer().getWorldCenter(), null);
				}else if(type == 1){
					Intent intent = new Intent(RouteActivity.this,SearchActivity.class);
					intent.putExtra("type", 5);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_show, R.anim.none);
				}else{
					Intent intent = new Intent(RouteActivity.this,SearchActivity.class);
					intent.putExtra("type", 6);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_show, R.anim.none);
				}
			}
			
		});
		c.listViewMyRoute.setAdapter(listViewAdapterMyRoute);
		
		// Default plan option; startQuery overwrites it with 2 before querying.
		this.mRoutePlan.userOption = 0;

		// Focusing a field opens SearchActivity instead of allowing typing. Clearing focus
		// afterwards lets the same field fire again on the next tap, and editTextType records
		// which field is being chosen.
		c.editTextSearch1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					Intent intent = new Intent(RouteActivity.this, SearchActivity.class);
					intent.putExtra("type", BUS_QUERY_ROUTE_START);
					editTextType = BUS_QUERY_ROUTE_START;
					startActivityForResult(intent, BUS_QUERY_ROUTE_START);
					v.clearFocus();
				}
			}
		});
		
		c.editTextSearch2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					Intent intent = new Intent(RouteActivity.this, SearchActivity.class);
					intent.putExtra("type", BUS_QUERY_ROUTE_END);
					editTextType = BUS_QUERY_ROUTE_END;
					startActivityForResult(intent, BUS_QUERY_ROUTE_END);
					v.clearFocus();
				}
			}
		});
		
		// Enter on either field launches navigation when both points are set. Returning true
		// consumes every key event, other keys included.
		c.editTextSearch1.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER	&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if(mStartPoint != null && mEndPoint !=null){
						Intent intent2 = new Intent();
						intent2.setClass(RouteActivity.this, NaviActivity.class);
						g.setmStartPoint(mStartPoint);
						g.setmEndPoint(mEndPoint);
						RouteActivity.this.startActivity(intent2);
						System.out.println("------Click Search-----");
					}
				}
				return true;
			}
		});
		
		c.editTextSearch2.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER	&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if(mStartPoint != null && mEndPoint !=null){
						Intent intent2 = new Intent();
						intent2.setClass(RouteActivity.this, NaviActivity.class);
						g.setmStartPoint(mStartPoint);
						g.setmEndPoint(mEndPoint);
						RouteActivity.this.startActivity(intent2);
						System.out.println("------Click Search-----");
					}
				}
				return true;
			}
		});
		
		// Swaps the field texts, names and points together so each stays paired, then starts
		// navigation if both points exist.
		c.ImageButtonChangeTurn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String temp = c.editTextSearch1.getText().toString();
				c.editTextSearch1.setText(c.editTextSearch2.getText());
				c.editTextSearch2.setText(temp);
				
				temp = mStartName;
				mStartName = mEndName;
				mEndName = temp;
				
				Point tp = mStartPoint;
				mStartPoint = mEndPoint;
				mEndPoint = tp;
				g.setmStartPoint(mStartPoint);
				g.setmEndPoint(mEndPoint);
				
				startNavi();
			}

		});
		
		// Each mode button shows only its own selection marker, stores the route type in GlobalVar
		// (bus 1, car 0, Wark 2) and relaunches navigation. A route saved later records this type.
		c.imageButtonBus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.linearLayoutBusSlct.setVisibility(View.VISIBLE);
				c.linearLayoutWarkSlct.setVisibility(View.INVISIBLE);
				c.linearLayoutCarSlct.setVisibility(View.INVISIBLE);
				g.setRouteType(1);
				startNavi();
			}
		});
		
		c.imageButtonCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.linearLayoutBusSlct.setVisibility(View.INVISIBLE);
				c.linearLayoutWarkSlct.setVisibility(View.INVISIBLE);
				c.linearLayoutCarSlct.setVisibility(View.VISIBLE);
				g.setRouteType(0);
				startNavi();
			}
		});
		
		c.imageButtonWark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.linearLayoutBusSlct.setVisibility(View.INVISIBLE);
				c.linearLayoutWarkSlct.setVisibility(View.VISIBLE);
				c.linearLayoutCarSlct.setVisibility(View.INVISIBLE);
				g.setRouteType(2);
				startNavi();
			}
		});

	}

	/**
	 * The same launch as the Enter handlers; unlike onNewIntent, it saves no route.
	 */
	private void startNavi(){
		if(mStartPoint != null && mEndPoint !=null){
			Intent intent2 = new Intent();
			intent2.setClass(RouteActivity.this, NaviActivity.class);
			g.setmStartPoint(mStartPoint);
			g.setmEndPoint(mEndPoint);
			RouteActivity.this.startActivity(intent2);
			System.out.println("------Click Search-----");
		}
	}
	/**
	 * A picked place arrives with type, poiX, poiY and name extras, and a missing coordinate reads
	 * as 0. A missing type also reads as 0, which matches no case and falls through to the
	 * navigation check below.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		switch (intent.getIntExtra("type", 0)) {
		case BUS_QUERY_ROUTE_START:
			mStartPoint = new Point();
			mStartPoint.x = intent.getIntExtra("poiX", 0);
			mStartPoint.y = intent.getIntExtra("poiY", 0);
			mStartName = intent.getStringExtra("name");
			// After the start is filled, the next list search targets the end; the end case below
			// does the reverse.
			editTextType = BUS_QUERY_ROUTE_END;
			setStartViewContent();
			break;
		case BUS_QUERY_ROUTE_END:
			mEndPoint = new Point();
			mEndPoint.x = intent.getIntExtra("poiX", 0);
			mEndPoint.y = intent.getIntExtra("poiY", 0);
			mEndName = intent.getStringExtra("name");
			editTextType = BUS_QUERY_ROUTE_START;
			setEndViewContent();
			break;
		case 5:
		case 6:
			listViewAdapterMyRoute.notifyDataSetChanged();
			return;
		}
		// Reached for types 1, 2 and any unmatched type; types 5 and 6 have already returned.
		if(mStartPoint != null && mEndPoint !=null){
			Intent intent2 = new Intent();
			intent2.setClass(RouteActivity.this, NaviActivity.class);
			g.setmStartPoint(mStartPoint);
			g.setmEndPoint(mEndPoint);
			
			if(mStartName != null && mEndName != null){
				RouteSave route = new RouteSave();
				route.start = mStartName;
				route.end = mEndName;
				route.type = g.getRouteType();
				SqlDBMgr sqlDB = new SqlDBMgr(this);
				sqlDB.saveRoute(route);
			}
			
			RouteActivity.this.startActivity(intent2);
		}
		
	}
	
	private void setStartViewContent() {
		c.editTextSearch1.setText(mStartName);
	}
	private void setEndViewContent() {
		c.editTextSearch2.setText(mEndName);
	}

	/**
	 * Resolves a region id by name, first among the direct children of region 0. When that lookup
	 * gives -1, it searches under the configured default province instead and returns that
	 * lookup's result unchecked.
	 */
	private int getIdByCityName(String cname){
		WmrObject rootObject = new WmrObject(0);
		int id = rootObject.getChildIdByName(cname);
		if(id == -1){
			// not a direct child: look the city up under the default province
			int provinceId = rootObject.getChildIdByName(Config.SEARCH_DEFAULT_PROVINCE);
			WmrObject provinceObject = new WmrObject(provinceId);
			id = provinceObject.getChildIdByName(cname);
		}
		return id;
	}
	
	/**
	 * Finds each view once and stores it in c; every id must exist in activity_route, or later
	 * calls on the null fields throw.
	 */
	private void bindCtrls() {
		c = new Controls();
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.ImageButtonChangeTurn = (ImageButton) findViewById(R.id.ImageButtonChangeTurn);
		c.imageButtonCar = (ImageButton) findViewById(R.id.imageButtonCar);
		c.imageButtonBus = (ImageButton) findViewById(R.id.imageButtonBus);
		c.imageButtonWark = (ImageButton) findViewById(R.id.imageButtonWark);
		c.editTextSearch1 = (EditText) findViewById(R.id.editTextSearch1);
		c.editTextSearch2 = (EditText) findViewById(R.id.editTextSearch2);
		c.linearLayoutCarSlct = (LinearLayout) findViewById(R.id.linearLayoutCarSlct);
		c.linearLayoutBusSlct = (LinearLayout) findViewById(R.id.linearLayoutBusSlct);
		c.linearLayoutWarkSlct = (LinearLayout) findViewById(R.id.linearLayoutWarkSlct);
		c.listViewMyRoute = (ListView) findViewById(R.id.listViewMyRoute);
		c.listViewHistory = (ListView) findViewById(R.id.listViewHistory);
		c.listViewBus = (ListView) findViewById(R.id.tran_list);

		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		// headView and footView are two separate instances of one layout; showChild later reveals
		// their grid and line children.
		headView = mLayoutInflater.inflate(R.layout.item_bus_list_foot,null);
		footView = mLayoutInflater.inflate(R.layout.item_bus_list_foot,null);
	}
	
	/**
	 * Closes with the hide animation; the back button wired in bindCtrls ends up here too.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}

	@Override
	public void onClick(View v) {
	}

	private Object[] mFirstData = null;
	private Object[] mSecondData = null;
	private Object[] mThirdData = null;
	private View headView;
	private View footView;
	private int mFirstIndex = 0;
	private Object[] mResultObjects = new Object[0];
	private Object[] mResultItems = new Object[0];
	private BusQuery mBusQuery = null;
	private BusRoutePlan mRoutePlan = new BusRoutePlan();
	private InputMethodManager imm = null;
	

	/**
	 * Copies both points into the bus plan with option 2 and queries under the region id found for
	 * a fixed city name; it does nothing unless both points are set.
	 */
	private void startQuery() {
		if(mStartPoint != null && mEndPoint !=null) {
			mRoutePlan.startPoint = mStartPoint;
			mRoutePlan.endPoint = mEndPoint;
			mRoutePlan.userOption = 2;
			mBusQuery.setWmrId(this.getIdByCityName("南京市"));
			mBusQuery.queryBusRoutes(mRoutePlan);
		}
	}

	/**
	 * Makes the grid in headView and footView, and the line in footView, visible.
	 */
	private void showChild(int index) {
		Message msg = new Message();
		msg.arg1 = index;
		msg.what = 1;
		headView.findViewById(R.id.layout_grid).setVisibility(LinearLayout.VISIBLE);
		footView.findViewById(R.id.layout_grid).setVisibility(LinearLayout.VISIBLE);
		footView.findViewById(R.id.line).setVisibility(LinearLayout.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	
	/**
	 * Handles only event type 4 with a positive result total and ignores every other event. The
	 * count is capped at ten: a total of 25 gives n = 10, and a total of 7 gives n = 7. The list
	 * goes out as a Serializable extra, so TdtPoiInfo must be serializable. Both the "type" extra
	 * and GlobalVar's search type carry editTextType, so the receiver knows which field to fill.
	 */
	@Override
	public void onPoiQuery(int eventType, int queryId, Object result) {
		if (eventType == 4
				&& g.getmPoiQuery().getTotalResultNumber() > 0) {
			System.out.println("queryComplete3");

			List<TdtPoiInfo> poiList = new ArrayList<TdtPoiInfo>();
			System.out.println("查询结果:"
					+ g.getmPoiQuery().getTotalResultNumber());
			int n = g.getmPoiQuery().getTotalResultNumber();
			System.out.println("删除Annos");
			// at most 10 results are passed on
			if (g.getmPoiQuery().getTotalResultNumber() > 10) {
				n = 10;
			} else {
				n = g.getmPoiQuery().getTotalResultNumber();
			}

			if (n <= 0)
				Toast.makeText(this, "未查询到相关结果", Toast.LENGTH_SHORT).show();


			// Copies each result's name, address, region, phone number and position into a
			// TdtPoiInfo, in result order.
			for (int i = 0; i < n; i++) {
				PoiFavoriteInfo poi = g.getmPoiQuery().getResultAsPoiFavoriteInfo(i);
				TdtPoiInfo poiInfo = new TdtPoiInfo();
				poiInfo.name = poi.fav.name;
				poiInfo.address = poi.fav.address;
				poiInfo.regionName = poi.fav.regionName;
				poiInfo.phoneNumber = poi.fav.phoneNumber;
				poiInfo.x = poi.fav.pos.x;
				poiInfo.y = poi.fav.pos.y;
				poiList.add(poiInfo);
				}
			Intent intent = new Intent(this,SearchListActivity.class);
			intent.putExtra("list", (Serializable)poiList);
			intent.putExtra("search", listKeyWord);
			intent.putExtra("type", editTextType);
			g.setTdtSrchType(editTextType);
			startActivity(intent);
		}
	}

	/**
	 * Holder for the view references found by bindCtrls; as a non-static inner class it belongs to
	 * one activity instance.
	 */
	class Controls{
		public ImageButton imageButtonGoBack;
		public ImageButton ImageButtonChangeTurn;
		public ImageButton imageButtonCar;
		public ImageButton imageButtonBus;
		public ImageButton imageButtonWark;
		public EditText editTextSearch1;
		public EditText editTextSearch2;
		public LinearLayout linearLayoutCarSlct;
		public LinearLayout linearLayoutBusSlct;
		public LinearLayout linearLayoutWarkSlct;
		public ListView listViewHistory;
		public ListView listViewMyRoute;
		public ListView listViewBus;
	}
	


	
}
