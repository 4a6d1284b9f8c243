/*
 * Main map screen that sets up map services, runs map searches and shows selected POIs. When the
 * handler given to map gets message 1, it fetches the renderer and sets up PoiQuery and point
 * clustering. Tapping a map POI drops a marker and starts a nearby query, while Enter in the
 * search field starts a keyword query; onPoiQuery tells the two apart through queryType. Keyword
 * results are copied into g.srchPoiList, the cluster manager is then searched by the same text,
 * and SearchResultListener opens SearchListActivity with the combined list. Results chosen there
 * come back through onNewIntent, and annos plus mCustomAnnotation track the markers this screen
 * adds so they can be removed again.
 */
package com.telmedor.tdtjs.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.child.SearchListActivity;
import com.telmedor.tdtjs.entities.CurrentDistrict;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.maptools.TdtMapView;
import com.ellaza.map.CalloutStyle;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Vector2DF;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.poiquery.PoiQueryInitParams;
import com.ellaza.polymerization.aggregat.utils.PointClusterListener;
import com.ellaza.polymerization.aggregat.utils.PointClusterManager;
import com.ellaza.polymerization.aggregat.utils.SearchPointListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements PoiQuery.EventHandler,PointClusterListener,SearchPointListener{
	private static final String TAG = "[MapViewActivity]";
	/**
	 * Single marker for the currently chosen POI; selectedListener and poiselect each remove the
	 * previous one from mRenderer before replacing it.
	 */
	private CustomAnnotation	mCustomAnnotation;
	public  PointClusterManager mPointClusterManager; 
	public  MapRenderer         mRenderer;
	
	/**
	 * Passed with annotIndex to PointClusterManager.init in initCluster.
	 */
	private int					pointScope          = 100;                            // 标点范围
	private int					annotIndex          = 100000;
	public  String				cityName            = "南京市";                       // 城市名称
	/**
	 * 0 for the nearby query started by a POI tap, 1 for a keyword search; onPoiQuery branches on
	 * it and sets it back to 0 once a keyword result is handled.
	 */
	public  int 			    queryType           = 0;                            
	/**
	 * Name of the tapped POI; onPoiQuery shows the first of up to ten nearby results whose name
	 * equals it exactly.
	 */
	public  String              query0KeyWord       = "";
	public  Point               query0Position      = new Point();
	
	/**
	 * Set by initMap; onResume repeats the PoiQuery setup only when it is true.
	 */
	private boolean isInit        = false;
	/**
	 * Markers added by addListPoi and by onNewIntent's result list; removeAnnos takes every one
	 * off the renderer and empties the list.
	 */
	private List<CustomAnnotation>  annos = new ArrayList<CustomAnnotation>();
	
	/**
	 * Becomes true once the cluster module reports DATA_SUCCESS.
	 */
	public  boolean clusterLoad   = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the listeners are wired; mRenderer, which several of them use, is only
		// assigned when the handler registered here receives message 1.
		initMap();
		
		//放大按钮事件
		c.imageButtonZoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.mapZoomIn(c.imageButtonZoomin,c.imageButtonZoomout);
			}
		});
		
		//缩小按钮事件
		c.imageButtonZoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.mapZoomOut(c.imageButtonZoomin,c.imageButtonZoomout);
			}
		});
		
		//交通路况按钮事件
		c.imageButtonTraffic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view tag holds 1 while enableTmc is on; a press with any other tag turns it
				// on and stores 1, and a press with 1 reverses both.
				if(!v.getTag().equals(1)){
					mRenderer.enableTmc(true);
					v.setTag(1);
					v.setSelected(true);
				}else{
					mRenderer.enableTmc(false);
					v.setTag(0);
					v.setSelected(false);
				}
			}
		});
		
		//搜索按钮事件
		c.editTextSearch.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {   
				 // Only the key-down of Enter starts a search, so the matching key-up does not
				 // query again; returning false still lets the field handle the key itself.
				 if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					 // queryType 1 makes onPoiQuery build a search list from the result instead of
					 // looking for a nearby name match.
					 queryType=1;
					 g.getmPoiQuery().setWmrId(g.getIdByPos(MapActivity.this));
					 g.getmPoiQuery().queryByKeyword(c.editTextSearch.getText().toString(), mRenderer.getWorldCenter(),null);
					 closeSearch();
				 }
				return false;
			 }
		});

		//点击搜索结果提示栏，打开结果列表
		c.relativeLayoutSearchListMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapActivity.this, SearchListActivity.class);
				intent.putExtra("isBack", true);
				startActivity(intent);
			}
		});

		// Default tap behaviour; onNewIntent swaps in a list-matching listener, and poiselect and
		// the close button restore this one.
		map.setOnPoiSelectedListener(selectedListener);
		
		// Clears the search state: empties the field, hides the result bar, removes the chosen
		// marker and every list marker, and restores the default tap listener.
		c.imageButtonSrchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.editTextSearch.setText("");
				c.relativeLayoutSearchListMsg.setVisibility(View.GONE);
				c.linearLayoutPoiMsgFrag.setVisibility(View.VISIBLE);
				poiMsgFragment.hidePoiAbstract();
				c.imageButtonSrchClose.setVisibility(View.GONE);
				if(mCustomAnnotation != null)
					mRenderer.removeAnnotation(mCustomAnnotation);
				removeAnnos();
				map.setOnPoiSelectedListener(selectedListener);
			}
		});
	
		// Paired with clearTimer in onDestroy.
		map.createTimer();
	}
	
	private void initMap(){
		isInit = true;
		map.setZoomHandler(handler);
	}
	
	/**
	 * Called from the handler once the renderer exists; this activity is registered as both the
	 * cluster event listener and the search result listener.
	 */
	private void initCluster(){
		mPointClusterManager = PointClusterManager.getInstance();
		mPointClusterManager.init(map, annotIndex, this, this, getResources(), pointScope, "config/config.txt");
	}
	
	/**
	 * 数据查询事件
	 */
	@Override
	public void onPoiQuery(int qcEventID, int errorCode, Object obj) {
		System.out.println("queryComplete1 "+qcEventID);
		// Event 4 is the only query event acted on; any other only reaches the first log line.
		if (qcEventID == 4) {
			System.out.println("queryComplete2");
			
			// A keyword search takes its branch even with no result, so queryType goes back to 0.
			if (g.getmPoiQuery().getTotalResultNumber() > 0 || queryType == 1) {
				System.out.println("queryComplete3");
				
				//查询兴趣点
				if(queryType==0){
					// Only the first ten results are checked: num = min(total, 10), so 25 results
					// give 10 and 3 give 3.
					int       num        = 10;
					if(g.getmPoiQuery().getTotalResultNumber() <= 10){
						num = g.getmPoiQuery().getTotalResultNumber();
					}else{
						num = 10;
					}
					for (int i = 0; i < num; i++) {
						PoiFavoriteInfo poi  = g.getmPoiQuery().getResultAsPoiFavoriteInfo(i);
						// Stops at the first result named exactly like the tapped POI and fills in
						// its address and phone; if none match, the placeholder shown on the tap
						// stays.
						if(poi.fav.name.equals(query0KeyWord)){
							Point point = new Point(poi.fav.pos.x,poi.fav.pos.y);
							poiMsgFragment.showPoiAbstract("1",poi.fav.name, poi.fav.address,
									poi.fav.address+" "+poi.fav.regionName, poi.fav.phoneNumber,point,false);
							return;
						}
					}
				}else if(queryType == 1){
					// A new list for each search, so earlier results are dropped before the
					// cluster search adds its hits.
					g.srchPoiList = new ArrayList<TdtPoiInfo>();
					g.srchTxt = c.editTextSearch.getText().toString();
					// 主界面的搜索结果按类型0处理（选点界面会改写搜索类型）
					g.setTdtSrchType(0);
					
					System.out.println("查询结果:"+g.getmPoiQuery().getTotalResultNumber());
					
					// Markers from a previous result list are cleared before the new results are
					// handled.
					removeAnnos();
					
					System.out.println("删除Annos");
					
					int num = 10;
					if(g.getmPoiQuery().getTotalResultNumber() <= 10){
						num = g.getmPoiQuery().getTotalResultNumber();
					}else{
						num = 10;
					}
					
					// With zero results the toast shows but the cluster search below still runs.
					if(num <= 0)
						Toast.makeText(MapActivity.this, "未查询到相关结果", Toast.LENGTH_SHORT).show();
					
					for (int i = 0; i < num; i++) {
						PoiFavoriteInfo poi = g.getmPoiQuery().getResultAsPoiFavoriteInfo(i);
						TdtPoiInfo info = new TdtPoiInfo();
						info.name = poi.fav.name;
						info.address = poi.fav.address;
						info.regionName = poi.fav.regionName;
						info.phoneNumber = poi.fav.phoneNumber;
						info.x = poi.fav.pos.x;
						info.y = poi.fav.pos.y;
						g.srchPoiList.add(info);
					}
					
					// The cluster manager reports back through SearchResultListener, which appends
					// its hits to g.srchPoiList and opens the result list.
					PointClusterManager.getInstance().getPointDataByKey(g.srchTxt, 1, 1000);
					
					// Reset so POI taps work again; selectedListener ignores taps while queryType
					// is 1.
					queryType = 0;
				}
			}
		}
	}

	/**
	 * Adds one clickable, selected marker titled with fav.name at point, using i+10 as its third
	 * argument, and records it in annos so removeAnnos can take it off later.
	 */
	private void addListPoi(Point point,PoiFavorite fav,int i) {
		Vector2DF pivot = new Vector2DF(0.5f,0.91f);
		
		CustomAnnotation anno =  new CustomAnnotation(2,point,
				i+10, pivot, BitmapFactory.decodeResource(getResources(), R.drawable.annos));
		anno.setClickable(true);
		anno.setSelected(true);
		anno.setTitle(fav.name);
		anno.setHidden(false);
		
		CalloutStyle calloutStyle = anno.getCalloutStyle();
		calloutStyle.anchor.set(.5f, .0f);
		anno.setCalloutStyle(calloutStyle);
		mRenderer.addAnnotation(anno);
		annos.add(anno);
		System.out.println("添加Annos "+i);
	}
	
	/**
	 * Removes each tracked marker from the renderer, then clears the list, so a second call does
	 * nothing.
	 */
	private void removeAnnos(){
		for(int i=0;i<annos.size();i++){
			mRenderer.removeAnnotation(annos.get(i));
		}
		annos.clear();
	}
	
	//poi被点击事件
	TdtMapView.OnPoiSelectedListener selectedListener = new TdtMapView.OnPoiSelectedListener() {
		@Override
		public void onPoiSelected(String name, Point point) {
			if(mCustomAnnotation != null)
				mRenderer.removeAnnotation(mCustomAnnotation);
			
			// Taps during a keyword search only remove the old marker, so the nearby query cannot
			// reset queryType before the keyword result arrives.
			if(queryType != 1){
				Vector2DF pivot = new Vector2DF(0.5f,0.91f);
				mCustomAnnotation = 
						new CustomAnnotation(80, new Point(point.x,point.y), 2, pivot, 
								BitmapFactory.decodeResource(getResources(), R.drawable.u121));
				mCustomAnnotation.setClickable(true);
				mRenderer.addAnnotation(mCustomAnnotation);
				mCustomAnnotation.setSelected(false);
				mCustomAnnotation.setClickable(false);
				
				g.getmPoiQuery().setWmrId(g.getIdByPos(MapActivity.this));
				
				query0KeyWord   = name;
				query0Position  = point;
				// Placeholder with empty address and phone; onPoiQuery replaces it if a nearby
				// result has the same name.
				poiMsgFragment.showPoiAbstract("1",query0KeyWord, "", " ","", query0Position, true);
				
				g.getmPoiQuery().queryNearbyKeyword(name,point,null);
				System.out.println("----Location----"+point.x+"||"+point.y);
			}
		}
	};
	
	/**
	 * 地图就绪后初始化渲染器、POI查询和点聚合模块
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is the only message acted on: it fetches the renderer, sets zoom 9,
			// buildings and the style sheet, then sets up PoiQuery and clustering.
			switch (msg.what) {

			case 1:
				mRenderer=map.getMapRenderer(); 
				mRenderer.setZoomLevel(9);
				mRenderer.enableBuilding(true);
				mRenderer.loadStyleSheet("res/map3_style_sheet_base.json");
				g.setmRenderer(mRenderer);
				map.hideCar();
				PoiQueryInitParams param = new PoiQueryInitParams();
				// A failure while setting up PoiQuery is only printed; clustering is still set up
				// afterwards.
				try {
					PoiQuery.getInstance().init(param);
					g.setmPoiQuery(PoiQuery.getInstance());
					g.getmPoiQuery().setWmrId(g.getIdByPos(MapActivity.this));
					g.getmPoiQuery().setMode(g.isConnectNet()?0:1);
					g.getmPoiQuery().setCallback(MapActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				initCluster();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if(map != null)
			map.onResume();
		
		// Re-creates the PoiQuery setup and re-registers this activity as its callback, taking the
		// query and renderer data modes from the connection state at each resume.
		if(isInit){
			try {
				PoiQueryInitParams param = new PoiQueryInitParams();
				PoiQuery.getInstance().init(param);
				g.setmPoiQuery(PoiQuery.getInstance());
				g.getmPoiQuery().setMode(g.isConnectNet()?0:1);
				mRenderer.setDataMode(g.isConnectNet()?2:1);
				g.getmPoiQuery().setCallback(MapActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void onNewIntent(Intent i) {
		// Handles a zoomCity district to center on, a single poiInfo to mark, or a pois list to
		// plot; every path first hides the result bar and clears the list markers.
		c.relativeLayoutSearchListMsg.setVisibility(View.GONE);
		c.linearLayoutPoiMsgFrag.setVisibility(View.VISIBLE);
		if(i.getBooleanExtra("isLogin", false))
			this.hideMenu();
		
		removeAnnos();
		
		// zoomCity takes priority; poiInfo and pois are only read when it is absent, and both may
		// be present together.
		CurrentDistrict zoomCity = (CurrentDistrict)(i.getSerializableExtra("zoomCity"));
		
		if(zoomCity != null){
			try {
				double lat;
				double lon;
				// The first field of centerPoint is read as lon and the second as lat, each scaled
				// by 100000 and truncated: "118.5,32.25" gives x=11850000, y=3225000. A malformed
				// value throws before the map moves, and the empty catch leaves the view as it
				// was.
				lat = Double.parseDouble(zoomCity.centerPoint.split(",")[1]);
				lon = Double.parseDouble(zoomCity.centerPoint.split(",")[0]);
				int y = (int) (lat * 100000);
				int x = (int) (lon * 100000);
				Point poi = new Point(x,y);
				mRenderer.setWorldCenter(poi);
				mRenderer.setZoomLevel(6);
				
				c.imageButtonCenterAt.setTag("0");
				c.imageButtonCenterAt.setBackgroundResource(R.drawable.u238);
			} catch (Exception e) {
			}
		}else{
			TdtPoiInfo poiInfo = (TdtPoiInfo)i.getSerializableExtra("poiInfo");
			
			if(poiInfo != null)
				poiselect(poiInfo);
			
			List<TdtPoiInfo> pois = (List<TdtPoiInfo>)i.getSerializableExtra("pois");
			
			String pois_srch = i.getStringExtra("pois_srch");
			
			i.removeExtra("pois_srch");
			if(pois != null){
				if(mCustomAnnotation != null)
					mRenderer.removeAnnotation(mCustomAnnotation);
				
				c.relativeLayoutSearchListMsg.setVisibility(View.VISIBLE);
				c.linearLayoutPoiMsgFrag.setVisibility(View.INVISIBLE);
				// "n" in the template becomes the total from the last query, then "vvv" becomes the
				// quoted search text, so an "n" in the search text stays.
				String countMsg = getResources().getString(R.string.search_list_3).replace("n", g.getmPoiQuery().getTotalResultNumber()+"");
				String msg = countMsg.replace("vvv", "'"+pois_srch+"'");
				c.textViewSearchListMsg.setText(msg);
				c.editTextSearch.setText("搜索："+pois_srch);
				c.imageButtonSrchClose.setVisibility(View.VISIBLE);
				
				// Bounding box of the results: top and right start at 0 and bottom and left at
				// 999999999, so the first point replaces all four; top keeps the largest y and
				// bottom the smallest, e.g. points (10,20) and (30,5) give left 10, right 30, top
				// 20, bottom 5.
				int top = 0;
				int bottom = 999999999;
				int left = 999999999;
				int right = 0;
				
				for(int index = 0 ;index < pois.size() ;index++){
					Vector2DF pivot = new Vector2DF(0.5f,0.7f);		
					Point point = new Point(pois.get(index).x,pois.get(index).y);
					
					if(left > point.x)
						left = point.x;
					
					if(right < point.x)
						right = point.x;
					
					if(top < point.y)
						top = point.y;
					
					if(bottom > point.y)
						bottom = point.y;
					
					CustomAnnotation anno =  new CustomAnnotation(2, point,
						1, pivot, BitmapFactory.decodeResource(getResources(), R.drawable.u163));
				
					anno.setClickable(true);
					anno.setSelected(true);
					anno.setTitle(pois.get(index).name);
				
					annos.add(anno);
					mRenderer.addAnnotation(anno);
				}
				
				// Skipped for an empty list, so the start values never reach fitWorldArea.
				if(pois.size()>0){
					c.imageButtonCenterAt.setTag("0");
					c.imageButtonCenterAt.setBackgroundResource(R.drawable.u238);
					// Built as (left, top, right, bottom) with top holding the larger y, so here
					// top is not below bottom.
					Rect rect = new Rect(left,top,right,bottom);
					mRenderer.fitWorldArea(rect);
				}
				
				//poi被点击事件
				map.setOnPoiSelectedListener(new TdtMapView.OnPoiSelectedListener() {
					@Override
					public void onPoiSelected(String name, Point point) {
						for(int index = 0;index<pois.size();index++){
							Point poival = new Point(pois.get(index).x, pois.get(index).y);
							if(poival.equals(point) && name.equals(pois.get(index).name))
								poiselect(pois.get(index));
						}
					}
				});
			}
		}
	}

	/**
	 * Shows one chosen POI: restores the default tap handler, clears list markers, centers the
	 * map, puts in a new non-clickable marker and fills the search field and abstract with its
	 * details.
	 */
	private void poiselect(TdtPoiInfo info) {
		map.setOnPoiSelectedListener(selectedListener);

		removeAnnos();

		Vector2DF pivot = new Vector2DF(0.5f,0.91f);
		
		Point point = new Point(info.x,info.y);
		mRenderer.setWorldCenter(point);
		if(mCustomAnnotation != null)
			mRenderer.removeAnnotation(mCustomAnnotation);
		
		mCustomAnnotation = 
				new CustomAnnotation(99999999,point,999999999,pivot, 
						BitmapFactory.decodeResource(getResources(), R.drawable.u121));
		
		mCustomAnnotation.setClickable(false);
		mCustomAnnotation.setSelected(false);
		
		mRenderer.addAnnotation(mCustomAnnotation);
		
		c.editTextSearch.setText(info.name);
		c.relativeLayoutSearchListMsg.setVisibility(View.GONE);
		c.linearLayoutPoiMsgFrag.setVisibility(View.VISIBLE);
		c.imageButtonSrchClose.setVisibility(View.VISIBLE);
		
		c.imageButtonCenterAt.setTag("0");
		c.imageButtonCenterAt.setBackgroundResource(R.drawable.u238);
		
		poiMsgFragment.showPoiAbstract("1", info.name,info.address,
		info.address+" "+info.regionName, info.phoneNumber,point,true);
	}

	//POI聚合模块监听
	@Override
	public void onClusterDataEvent(int event) {
		// Only DATA_SUCCESS changes state; the other known events just log a message, and an
		// unlisted event logs nothing.
		String result = null;

		switch (event) {
		case PointClusterManager.Event.INIT:
			result = "点聚合模块初始化成功";
			break;
		case PointClusterManager.Event.FAIL:
			result = "点聚合模块初始化失败";
			break;
		case PointClusterManager.Event.NO_DATA:
			handler.sendEmptyMessage(106);
			result = "找不到数据文件";
			break;
		case PointClusterManager.Event.DATA_SUCCESS:
			result = "sd卡数据加载成功";
			clusterLoad = true;
			break;
		}

		if (result != null) {
			Log.i("cluster", result);
		}
	}
	
	@Override
	public void SearchResultListener(int event,ArrayList<PoiFavorite> result) {
		Intent i = new Intent(MapActivity.this, SearchListActivity.class);
		c.editTextSearch.setText("");
		switch (event) {
		case PointClusterManager.SearchEvent.FAIL:
			if(g.clusterQueryType==0){
				i.putExtra("list", (Serializable) g.srchPoiList);
				i.putExtra("search", g.srchTxt);
				i.putExtra("type", 0);
				i.putExtra("thematicNum", result.size());

				startActivity(i);
			}
			break;
		case PointClusterManager.SearchEvent.SUCCESS:
			if(g.clusterQueryType==0){
				// Appends after the entries copied in onPoiQuery, so those come first in the list.
				for(int index = 0;index < result.size();index++){
					PoiFavorite poi = result.get(index);
					TdtPoiInfo info = new TdtPoiInfo();
					info.name = poi.name;
					info.address = poi.address+"专题数据";
					info.regionName = poi.regionName;
					info.phoneNumber = poi.phoneNumber;
					info.x = poi.pos.x;
					info.y = poi.pos.y;
					g.srchPoiList.add(info);
				}
				
				i.putExtra("list", (Serializable) g.srchPoiList);
				i.putExtra("search", g.srchTxt);
				i.putExtra("type", 0);
				i.putExtra("thematicNum", result.size());
				startActivity(i);
			}else{
				g.clusterQueryType = 0;
				mPointClusterManager.setPointData(result);
			}
			break;
		case PointClusterManager.SearchEvent.NO_DATA:
			if(g.clusterQueryType==0){
				i.putExtra("list", (Serializable) g.srchPoiList);
				i.putExtra("search", g.srchTxt);
				i.putExtra("type", 0);
				i.putExtra("thematicNum", result.size());
				startActivity(i);
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the timer started in onCreate before destroying the map view, then drops the
		// reference; onPause and onResume check map for null.
		super.onDestroy();
		if(map != null){
			map.clearTimer();
			map.onDestroy();	
		}
		
		map = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(map!=null)
			map.onPause();
	}
}
