/*
 * Acts as the app's Application object and holds state shared across the app. It starts the
 * ActiveAndroid database when created and disposes of it when terminated. Search, route and map
 * objects are kept in memory, and other code passes them along through plain getters and setters.
 * Three on/off settings and the user token are kept instead in one private SharedPreferences file,
 * named by USER_TOKEN_STORAGE_ID, so they survive restarts. Server endpoints are built by
 * appending fixed paths to the public webRoot field, and helper methods report the device's MAC,
 * model and network state for callers that build requests.
 */
package com.telmedor.tdtjs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.WindowManager;

import com.activeandroid.ActiveAndroid;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.maptools.Config;
import com.telmedor.tdtjs.update.VersionInfo;
import com.ellaza.map.MapRenderer;
import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.poiquery.PoiQuery;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader_demo.FileDownloadApplication;

public class GlobalVar extends FileDownloadApplication {
	/**
	 * This is the default city, and the same literal is the fallback child name that getIdByPos
	 * looks up when no renderer is set.
	 */
	private String cityName = "南京市";
	/**
	 * The route kind is a plain int starting at 0; nothing in this class reads its value or gives
	 * it a meaning.
	 */
	private int routeType = 0;
	//the name of search point
	private String msgPointName;
	//poi query object
	public PoiQuery mPoiQuery;
	// map renderer
	private MapRenderer mRenderer;
	// the starting point coordinates
	private Point mStartPoint;
	// the ending point coordinates
	private Point mEndPoint;
	// thematic Sort GA
	public boolean thematicLayerGA = true;
	// thematic Sort SL
	public boolean thematicLayerSL = true;
	// thematic Sort YZ
	public boolean thematicLayerYZ = true;
	// this point
	private Point msgPoint;
	// my location
	private Point mySpace;
	// TDT Search
	// Find text
	private String tdtSrchText;
	// Find Type
	private int tdtSrchType = 0;
	// Find Text
	private String tdtSrchKeyWord;
	// TDT Search Results List
	private List<TdtPoiInfo> TdtPoiInfoList;
	// user software version information
	public VersionInfo VersionInfo;
	// Logged in USERID
	public String USERID = "";
	// Network Host address
	public String webRoot = "https://mobile.service.example";
	// User token storage ID
	public String USER_TOKEN_STORAGE_ID = "USER_TOKEN_STORAGE_ID";
	// ACCESS_TOKEN
	public String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";

	// Map bar mapserver
	public String mapBarWebRoot = "https://mobile.service.example/mapserver";
	// Map bar Search Result list
	public List<TdtPoiInfo> srchPoiList = new ArrayList<>();
	public int clusterQueryType = 0;
	public String srchTxt = "";

	@Override
	public void onCreate() {
		super.onCreate();

		// This runs after super.onCreate() and prepares the ActiveAndroid ORM on this application
		// context, so models can be saved and queried from then on.
		ActiveAndroid.initialize(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Releases the ActiveAndroid database set up in onCreate, after the superclass has handled
		// termination.
		ActiveAndroid.dispose();
	}

	public String getTdtSrchKeyWord() {
		return tdtSrchKeyWord;
	}

	public void setTdtSrchKeyWord(String tdtSrchKeyWord) {
		this.tdtSrchKeyWord = tdtSrchKeyWord;
	}

	public boolean isOpenNaviVoice() {
		// A missing key reads as true, so navigation voice counts as on until false has been
		// stored.
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		return sp.getBoolean("OpenNaviVoice", true);
	}

	public void setOpenNaviVoice(boolean openNaviVoice) {
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		// commit() writes synchronously before returning; the key must stay identical to the one
		// read in isOpenNaviVoice, or the setting will never be read back.
		sp.edit().putBoolean("OpenNaviVoice",openNaviVoice).commit();
	}
	
	public boolean isLightMainMap() {
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		// Like the other settings, this reads as true until a value has been written under this
		// key.
		return sp.getBoolean("LightMainMap", true);
	}

	public void setLightMainMap(boolean val) {
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		sp.edit().putBoolean("LightMainMap",val).commit();
	}
	
	public boolean isNotOnlyWifiDownload() {
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		// A true value, which is also the default, lets isConnectNet accept any connected network;
		// false makes Wi-Fi a requirement.
		return sp.getBoolean("NotOnlyWifiDownload", true);
	}

	public void setNotOnlyWifiDownload(boolean val) {
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		sp.edit().putBoolean("NotOnlyWifiDownload",val).commit();
	}

	// Get the registration page interface address
	public String getSignUpUrl() {
		// Each endpoint getter appends a fixed path to webRoot at call time, so reassigning the
		// public webRoot moves all eight endpoints at once. A webRoot ending in a slash would
		// produce a double slash in every path.
		return webRoot + "/s/users/signup";
	}

	// Get the question feedback interface address
	public String getProblemUrl() {
		return webRoot + "/s/problem/set";
	}

	// Get the login page interface address
	public String getLoginUrl() {
		return webRoot + "/s/users/login";
	}

	// Get messages page interface address
	public String getMsgUrl() {
		return webRoot + "/s/msg/get";
	}

	// Get the user's location information interface address
	public String getLocUrl() {
		return webRoot + "/s/l/l_set";
	}

	// Get the user's behavior information interface address
	public String getStateUrl() {
		return webRoot + "/s/l/s_set";
	}

	// Get user keyword search information interface address
	public String getInfoUrl() {
		return webRoot + "/s/l/i_set";
	}

	// Get user downloadable item information interface address
	public String getPackageUrl() {
		return webRoot + "/s/l/p_set";
	}

	// Get cluster poi Query Request Address String
	public String getPoisSrchUrl() {
		// Unlike the other endpoint getters, this returns the map server root unchanged, with no
		// path appended.
		return mapBarWebRoot;
	}

	public PoiQuery getmPoiQuery() {
		return mPoiQuery;
	}

	public void setmPoiQuery(PoiQuery mPoiQuery) {
		// mPoiQuery is also public, so it can be assigned directly without going through this
		// setter.
		this.mPoiQuery = mPoiQuery;
	}

	public String getTdtSrchText() {
		return tdtSrchText;
	}

	public void setTdtSrchText(String tdtSrchText) {
		this.tdtSrchText = tdtSrchText;
	}

	public int getTdtSrchType() {
		return tdtSrchType;
	}

	public void setTdtSrchType(int tdtSrchType) {
		this.tdtSrchType = tdtSrchType;
	}

	public List<TdtPoiInfo> getTdtPoiInfoList() {
		// Returns the held list itself, so a caller that changes it changes the shared results.
		return TdtPoiInfoList;
	}

	public void setTdtPoiInfoList(List<TdtPoiInfo> tdtPoiInfoList) {
		TdtPoiInfoList = tdtPoiInfoList;
	}

	public String getMsgPointName() {
		return msgPointName;
	}

	public void setMsgPointName(String name) {
		msgPointName = name;
	}

	/**
	 * get the local MAC address from wifi
	 */
	public String getLocalMacAddressFromWifiInfo(final Context context) {
		// Starts empty, so any exception while reaching the Wi-Fi service or its connection info
		// returns an empty string.
		String s = "";
		try {
			final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo info = wifi.getConnectionInfo();
			s = info.getMacAddress();
		}catch (Exception ex){
			// no MAC address available
		}
		return s;
	}

	/**
	 * get the phone model and android release
	 */
	public String getAndroidVersion(){
		// Joins model and release with a pipe; for example, model M on release 9 gives "M|9".
		String s = Build.MODEL + "|" + Build.VERSION.RELEASE;
		return s;
	}

	/**
	 * connect net
	 */
	public boolean isConnectNet(){
		boolean b = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Other networks are scanned only when Wi-Fi is connected or the NotOnlyWifiDownload
		// setting is true. With Wi-Fi down and that setting false, the method returns false
		// without looking any further.
		if(wifiNetworkInfo.isConnected() || isNotOnlyWifiDownload()){
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if(networkInfo != null && networkInfo.length > 0){
				// Returns true at the first network in the CONNECTED state, so later networks are
				// neither printed nor checked; if none is connected, b stays false.
				for(int i=0;i<networkInfo.length;i++){
					System.out.println(i+"===状态===" + networkInfo[i].getState());
					System.out.println(i+"===类型===" + networkInfo[i].getTypeName());
					if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
						b = true;
						return b;
					}
				}
			}
		}
		return b;
	}

	/**
	 * storage user token
	 */
	public void storageUserToken(String userToken){
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		// The token is stored under the key "path" in the same file as the settings and replaces
		// any earlier token.
		sp.edit().putString("path",userToken).commit();
	}

	/**
	 * get user token, stored under "path"
	 */
	public String getStorageUserToken(){
		SharedPreferences sp = this.getSharedPreferences(USER_TOKEN_STORAGE_ID,MODE_PRIVATE);
		// Gives an empty string when no token has ever been stored, which callers can use to tell
		// that no one is logged in.
		String token = sp.getString("path","");
		return token;
	}

	public Point getMsgPoint() {
		return msgPoint;
	}

	public void setMsgPoint(Point msgPoint) {
		this.msgPoint = msgPoint;
	}

	public void initWorldManager() {
		// Initializes the shared WorldManager singleton; getIdByPos later uses that same instance.
		WorldManager.getInstance().init();
	}

	public int getRouteType() {
		return routeType;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}

	public MapRenderer getmRenderer() {
		return mRenderer;
	}
	
	public void setmRenderer(MapRenderer mRenderer) {
		this.mRenderer = mRenderer;
	}
	
	public Point getmStartPoint() {
		return mStartPoint;
	}
	
	public void setmStartPoint(Point mStartPoint) {
		this.mStartPoint = mStartPoint;
	}
	
	public Point getmEndPoint() {
		return mEndPoint;
	}
	
	public void setmEndPoint(Point mEndPoint) {
		this.mEndPoint = mEndPoint;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Point getMySpace() {
		return mySpace;
	}

	public void setMySpace(Point mySpace) {
		this.mySpace = mySpace;
	}

	public int getIdByPos(Context con){
		int id;
		// With a renderer, the id comes from the map position under the center of the default
		// display; without one, it comes from the fixed default city.
		if(mRenderer != null) {
			WorldManager wm = WorldManager.getInstance();
			WindowManager winManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
			// The center uses integer halves of the display size; for example, 1080 by 1920 gives
			// the screen point (540, 960), which screen2World turns into world coordinates for
			// getPedIdByPosition.
			id = wm.getPedIdByPosition(mRenderer.screen2World(new PointF(winManager.getDefaultDisplay().getWidth()/2,winManager.getDefaultDisplay().getHeight()/2)));
		}else{
			// no renderer yet: fall back to the default province's city
			WmrObject rootObject = new WmrObject(0);
			// Walks the hierarchy down from the root object with id 0: first the province named by
			// Config.SEARCH_DEFAULT_PROVINCE, then its child city matching the default cityName
			// literal.
			int provinceId = rootObject.getChildIdByName(Config.SEARCH_DEFAULT_PROVINCE);
			WmrObject provinceObject = new WmrObject(provinceId);
			id = provinceObject.getChildIdByName("南京市");
		}
		return id;
	}
}
