/*
 * Loads map points from a database file and serves point searches. init stores the map settings
 * and, unless the file name is empty, sets up the PointCluster singleton and then chains two
 * MyAsyncTask jobs. The first reads the category mappings, and the second reads the points for
 * each mapping. Results are pushed into the cluster, and progress is reported as
 * PointClusterListener events. The search methods query PoiInfo rows with ActiveAndroid Select,
 * convert them in changeStyle and report through SearchPointListener. init must run before any
 * other call, and onDestroy resets the shared singleton state.
 */
package com.ellaza.polymerization.aggregat.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapView;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.polymerization.aggregat.PointCluster;
import com.ellaza.polymerization.controller.model.Mapping;
import com.ellaza.polymerization.controller.model.PoiInfo;
import com.ellaza.polymerization.controller.utils.DBManager;
import com.ellaza.polymerization.controller.utils.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 管理 集合操作
 */
public class PointClusterManager {

	/**
	 * Created lazily by getInstance; onDestroy nulls it, so the next getInstance builds a fresh
	 * manager.
	 */
	private static PointClusterManager instance = null;
	private MapView mapView;
	private Resources resources;
	private ArrayList<PoiFavorite> allPointList = new ArrayList<PoiFavorite>();//所有点数据
	private ArrayList<Mapping> mappingData;//分类映射数据
	private PointClusterListener listener;//回调监听
	private DBManager dbManager;
	private int pageCount;
	private SearchPointListener mSearchListener;
	private PointCluster aggrInstance;
	private int scope;
	/**
	 * Set true only when a load finds points; after that, a later init only re-sends INIT and does
	 * not reload.
	 */
	private boolean isInit = false;
	private int annotIndex;
	private String filename;
	
	/**
	 * 获取PointClusterManager 对象实例
	 * @return
	 */
	public static PointClusterManager  getInstance(){
		if (instance == null) {
			instance = new PointClusterManager();
		}
		return instance;
	}
	/**
	 * 外部初始化 请调用此方法
	 */
	public void init(MapView mapView,int annotIndex,PointClusterListener listener,SearchPointListener mSearchListener,Resources resources,int scope,String filename){
		this.scope = scope;
		this.mapView = mapView;
		this.filename = filename;
		this.listener = listener;
		this.annotIndex = annotIndex;
		this.resources = resources;
		this.mSearchListener = mSearchListener;
		if (TextUtils.isEmpty(filename)) {
			listener.onClusterDataEvent(Event.FILE_ADDRESS_EMPTY);
		}else{
			getInitData(isInit); //初始化获取数据
		}
	}

	/**
	 * 
	 * 获取初始数据
	 */
	private void getInitData(boolean isInit){
		// A previous load already succeeded, so the listener is only told to re-add its icons; the
		// stored data is kept as is.
		if (isInit) {//已初始化过
			listener.onClusterDataEvent(Event.INIT);//地图此时创建 点icon需重新加载 addPoints
		}else{//未初始化过
			// The cluster is set up once, and INIT is sent before the data load starts. The
			// listener then gets a second event: DATA_SUCCESS, NO_DATA or NO_TYPE_DATA.
			if (aggrInstance ==null) {
				aggrInstance= PointCluster.getInstance();
				aggrInstance.init(mapView, annotIndex,resources,scope);
				listener.onClusterDataEvent(Event.INIT);//地图此时创建 点icon需重新加载 addPoints
			}
			// Runs even when the cluster already exists, so an earlier load that found no points
			// is retried.
			updateFile();
		}	
	}
	
	/**
	 * 
	 * 更新数据库文件
	 */
	public void updateFile(){
		// preTask, doInTask and postTask are relied on to run in that order. A non-empty mapping
		// list goes on to getPointData; an empty one clears the cluster's points and ends with
		// NO_TYPE_DATA.
		new MyAsyncTask(){

			@Override
			public void preTask() {
				// Must run before doInTask, which reads mappingData through this dbManager.
				dbManager = new DBManager();
			}

			@Override
			public void doInTask() {
					mappingData = dbManager.getMappingData(filename);
			}

			@Override
			public void postTask() {
				if (mappingData.size()>0) {
					setMappingData(mappingData);//设置mappingData
					getPointData();//获取 点数据
				}else{
					setMappingData(mappingData);//设置mappingData
					// An empty list replaces earlier points so the cluster keeps no stale data.
					allPointList = new ArrayList<PoiFavorite>();
					setPointData(allPointList);
					listener.onClusterDataEvent(Event.NO_TYPE_DATA);
				}
			}

		}.execute();
	}
	
	/**
	 * 
	 * 获取数据 poi
	 */
	private void getPointData(){
		new MyAsyncTask(){

			@Override
			public void preTask() {
				// A fresh list is made, so a reload does not append to the points of a previous
				// load.
				allPointList = new ArrayList<PoiFavorite>();
			}

			@Override
			public void doInTask() {
				// Each mapping's full name is queried through the dbManager created in
				// updateFile's preTask. The results are concatenated in mapping order.
				for (int i = 0; i < mappingData.size(); i++) {
					allPointList.addAll(dbManager.getData(mappingData.get(i).name));
				}
			}

			@Override
			public void postTask() {
				if (allPointList.size()>0) {
					setPointData(allPointList);
					listener.onClusterDataEvent(Event.DATA_SUCCESS);
					// The NO_DATA branch leaves isInit false, so the next init loads again.
					isInit = true;//初始化Icon 结束了
				}else{
					setPointData(allPointList);
					listener.onClusterDataEvent(Event.NO_DATA);
				}
			}

		}.execute();
	}
	
	/**
	 * Codes passed to PointClusterListener.onClusterDataEvent.
	 */
	public static class Event{
		public static final int INIT = 0;//初始化完成
		public static final int FAIL = -1;//操作失败
		public static final int NO_DATA = 1;//没有点数据
		public static final int DATA_SUCCESS = 2;//获取到点数据并且加入到travel 集合成功
		public static final int NO_TYPE_DATA = 3;//没有分类数据
		public static final int FILE_ADDRESS_EMPTY = 4;//地图数据文件地址为空
	}
	
	/**
	 * Codes passed to SearchPointListener. SUCCESS and NO_DATA come from changeStyle, and
	 * NO_STYLE_DATA comes from searches with no category condition.
	 */
	public static class SearchEvent{
		public static final int SUCCESS = 0;//搜索成功
		public static final int FAIL = -1;//搜索失败
		public static final int NO_DATA = 1;//数据库没数据
		public static final int NO_STYLE_DATA = 2;//没有查找分类数据
	}
	
	/**
	 * 根据 关键字和页码获取相对应数据
	 * @param key
	 * @param currentPage
	 */
	public void getPointDataByKey(String key,int currentPage,int pageSize){
		// Pages count from 1. For example, currentPage 3 with pageSize 10 gives offset 20.
		int pageIndex = currentPage-1;
		List<PoiInfo> list = new Select().from(PoiInfo.class).where("name like ?", "%"+key+"%").limit(pageSize).offset(pageSize*pageIndex).execute();
		// The count is only recomputed for the first page, and later pages reuse it. It holds the
		// number of matching rows, not pages: for example, 25 matches give 25.
		if (pageIndex==0) {
			pageCount = new Select().from(PoiInfo.class).where("name like ?", "%"+key+"%").execute().size();
		}
		changeStyle(list);
	}
	
	
	/**
	 * 拼接Mapping where 条件
	 * @param categories
	 * @param key
	 * @return
	 */
	private String appendMapping(ArrayList<String> categories,String key){
		// Builds an OR chain of category and name clauses. For example, ["a","b"] with key "x"
		// gives "cname = 'a' and name like '%x%' or cname = 'b' and name like '%x%'". In SQL, AND
		// binds tighter than OR, so each pair groups. An empty list returns "", which callers
		// report as NO_STYLE_DATA.
		StringBuffer sb = new StringBuffer();
		if (categories.size()>0) {
			// 单引号转义, 防止拼接的条件被篡改
			String safeKey = String.valueOf(key).replace("'", "''");
			for (String str : categories) {
				if ("全部类型".equals(str)) {
					// A "全部类型" entry drops any clauses already built and stops the loop, so only
					// the name filter remains.
					sb.delete(0, sb.length());
					sb.append("name like '%"+safeKey+"%'"+" or ");
					break;
				}else{
					sb.append("cname = '"+String.valueOf(str).replace("'", "''")+"' and name like '%"+safeKey+"%'"+" or ");
				}
			}
			// Removes the trailing " or ", which is four characters.
			return sb.substring(0, sb.length()-4);
		}else{
			return "";
		}
		
	}
	/**
	 * 根据 关键字获取相对应数据 多分类
	 * @param key 
	 * @param categories 
	 */ 
	public void getPointDataByKey(ArrayList<String> categories ,String key){
		String select = appendMapping(categories, key);
		// An empty category list reports NO_STYLE_DATA with a null result.
		if (!TextUtils.isEmpty(select)) {
			List<PoiInfo> list = new Select().from(PoiInfo.class).where(select).execute();
			changeStyle(list);
		}else{
			mSearchListener.SearchResultListener(SearchEvent.NO_STYLE_DATA, null);
		}
	}
	
	
	/**
	 * 根据 关键字和页码获取相对应数据 多分类
	 * @param categories
	 * @param key
	 * @param currentPage
	 */
	public void getPointDataByKey(ArrayList<String> categories ,String key,int currentPage,int pageSize){
		// Same paging and count rules as the key-only paged search, but with the condition built
		// by appendMapping.
		int pageIndex = currentPage-1;
		String select = appendMapping(categories, key);
		if (!TextUtils.isEmpty(select)) {
			List<PoiInfo> list = new Select().from(PoiInfo.class).where(select).limit(pageSize).offset(pageSize*pageIndex).execute();
			if (pageIndex==0) {
				pageCount = new Select().from(PoiInfo.class).where(select).execute().size();
			}
			changeStyle(list);
		}else{
			mSearchListener.SearchResultListener(SearchEvent.NO_STYLE_DATA, null);
		}
		
		
	}
	
	/**
	 * 根据单个分类和关键字搜索
	 * @param category
	 * @param key
	 * @param currentPage
	 * @param pageSize
	 */
	public void getPointDataByKeySingle(String category , String key,int currentPage,int pageSize){
		// A null or empty category reports NO_STYLE_DATA. "全部类型" is matched ignoring case and
		// filters by name only. Any other category is bound as a parameter together with the key
		// pattern.
		int pageIndex = currentPage-1;
		List<PoiInfo> list;
		if (!TextUtils.isEmpty(category)) {
			if ("全部类型".equalsIgnoreCase(category)) {
				list  = new Select().from(PoiInfo.class).where("name like ?", "%"+key+"%").limit(pageSize).offset(pageSize*pageIndex).execute();
				if (pageIndex==0) {
					pageCount = new Select().from(PoiInfo.class).where("name like ?", "%"+key+"%").execute().size();
				}
			}else {
				list  = new Select().from(PoiInfo.class).where("cname = ? and name like ?", category, "%"+key+"%").limit(pageSize).offset(pageSize*pageIndex).execute();
				if (pageIndex==0) {
					pageCount = new Select().from(PoiInfo.class).where("cname = ? and name like ?", category, "%"+key+"%").execute().size();
				}
			}
			changeStyle(list);
		}else{
			mSearchListener.SearchResultListener(SearchEvent.NO_STYLE_DATA, null);
		}
	}
	
	/**
	 * Returns every match without paging and leaves pageCount unchanged.
	 */
	public void getPointDataByKey(String key){
		List<PoiInfo> list = new Select().from(PoiInfo.class).where("name like ?", "%"+key+"%").execute();
		changeStyle(list);
	}
	
	/**
	 * 拼接多选MappingCategory 条件
	 * @param categories
	 * @return
	 */
	private String appendMappingByCategory(ArrayList<String> categories){
		// For example, ["a","b"] gives "cname = 'a' or cname = 'b'". There is no "全部类型" case here,
		// so such an entry is compared literally against cname.
		StringBuffer sb = new StringBuffer();
		if (categories.size()>0) {
			for (String str : categories) {
				// 单引号转义, 防止拼接的条件被篡改
				sb.append("cname = '"+String.valueOf(str).replace("'", "''")+"'"+" or ");
			}
			return sb.substring(0, sb.length()-4);
		}else{
			return "";
		}
	}
	
	/**
	 * 根据多选 条件分类和页码搜索数据
	 * @param categories 条件分类集合
	 * @param currentPage 当前页
	 * @param pageSize 每页显示最大个数
	 */
	public void getPointDataByCategory(ArrayList<String> categories,int currentPage,int pageSize){
		int pageIndex = currentPage-1;
		String select = appendMappingByCategory(categories);
		if (!TextUtils.isEmpty(select)) {
			List<PoiInfo> list = new Select().from(PoiInfo.class).where(select).limit(pageSize).offset(pageSize*pageIndex).execute();
			if (pageIndex==0) {
				pageCount = new Select().from(PoiInfo.class).where(select).execute().size();
			}
			changeStyle(list);
		}else{
			mSearchListener.SearchResultListener(SearchEvent.NO_STYLE_DATA, null);
		}
		
	}
	
	/**
	 * 根据单条件分类和页码搜索数据
	 * @param category
	 * @param currentPage
	 * @param pageSize
	 */
	public void getPointDataByCategorySingle(String category,int currentPage,int pageSize){
		int pageIndex = currentPage-1;
		List<PoiInfo> list;
		if (!TextUtils.isEmpty(category)) {
			// "全部类型" applies no filter, so it pages through every PoiInfo row.
			if ("全部类型".equalsIgnoreCase(category)) {
				list  = new Select().from(PoiInfo.class).limit(pageSize).offset(pageSize*pageIndex).execute();
				if (pageIndex==0) {
					pageCount = new Select().from(PoiInfo.class).execute().size();
				}
			}else{
				list  = new Select().from(PoiInfo.class).where("cname = ?", category).limit(pageSize).offset(pageSize*pageIndex).execute();
				if (pageIndex==0) {
					pageCount = new Select().from(PoiInfo.class).where("cname = ?", category).execute().size();
				}
			}
			changeStyle(list);
			}else{
				mSearchListener.SearchResultListener(SearchEvent.NO_STYLE_DATA, null);
			}
	}
	/**
	 * 初始化 时 把点数据 传递给travel
	 */
	public void setPointData(ArrayList<PoiFavorite> allPointList){
		 // Needs the cluster created by getInitData, so it is only valid after a non-empty init.
		 aggrInstance.setPointData(allPointList);
	}
	/**
	 * 初始化 把TypeMapping 数据传递给travel
	 */
	public void setMappingData(ArrayList<Mapping> mappingData){
		aggrInstance.setMappingData(mappingData);
	}
	/**
	 * 获取所有分类数据
	 * @return
	 */
	public ArrayList<String> getMappingData(){
		// Call only after updateFile has loaded mappingData. The first entry is always "全部类型",
		// followed by each name's text before its first "_".
		ArrayList<String> list = new ArrayList<String>();
		list.add("全部类型");
		for (Mapping category : mappingData) {
			// For example, "bus_stop" and "bus_line" both become "bus".
			list.add(category.name.split("_")[0]);
		}
		
		// Removes later duplicates, scanning from the end so removals do not shift unchecked
		// indexes. The first occurrence keeps its place. For example, ["全部类型","bus","bus","food"]
		// becomes ["全部类型","bus","food"].
		for(int i = 0 ; i < list.size() ; i++) {  
            for(int j = list.size() - 1 ; j > i; j--) {  
                    if(list.get(i).equals(list.get(j))) {  
                          list.remove(j);  
                    }  
            }  
       } 
		
		return list;
	}
	/**
	 * 进行 点数据迭代处理 并且 增加 CustomAnnotation
	 */
	public void mapChangedPoints(){
	    // Calls the PointCluster singleton directly rather than the aggrInstance field.
	    PointCluster.getInstance().mapChangedPoints();
	}
	
	/**
	 * 获取所有的点数据
	 * @return
	 */
	public ArrayList<PoiFavorite> getAllPointData(){
		// Returns the live list, not a copy. Each load replaces it, and onDestroy empties it.
		return allPointList;
	}
	/**
	 * 获取所有点 CustomAnnotation集合
	 * @return
	 */
	public List<CustomAnnotation> getCustomAnnotationData(){
		// Exposes the cluster's own clist, so it needs the cluster that init creates.
		return aggrInstance.clist;
	}
	
	/**
	 * 获取总页码
	 */
	public int getPageCount(){
		return pageCount;
	}
	
	/**
	 * Turns PoiInfo rows into PoiFavorite: pid becomes type and cname becomes typeName. No rows
	 * sends NO_DATA with an empty list, not null.
	 */
	private void changeStyle(List<PoiInfo> list){
		ArrayList<PoiFavorite> listPoi = new ArrayList<PoiFavorite>();
		// Rows map one to one, in query order, into PoiFavorite objects sent with SUCCESS.
		if (list.size()>0) {
			for (PoiInfo poi : list) {
				PoiFavorite fav = new PoiFavorite();
				fav.name = poi.getName();
				fav.pos = new Point(poi.getPointX(), poi.getPointY());
				fav.type = poi.getPid();
				fav.typeName = poi.getCname();
				listPoi.add(fav);
			}
			mSearchListener.SearchResultListener(SearchEvent.SUCCESS, listPoi);
		}else{
			mSearchListener.SearchResultListener(SearchEvent.NO_DATA, listPoi);
		}
	}
	/**
	 * Lists are cleared in place, so references handed out earlier become empty. Nulling instance
	 * makes the next getInstance start over. isInit is reset so that a new init loads data again.
	 */
	public void onDestroy() {
		if (allPointList.size() > 0) {
			allPointList.clear();
		}
		if (mappingData != null && mappingData.size()>0) {
			mappingData.clear();
		}
		if (mSearchListener!=null) {
			mSearchListener = null;
		}
		if (listener!=null) {
			listener = null;
		}
		if (instance!=null) {
			instance =  null;
		}
		if (aggrInstance!=null) {
			aggrInstance.onDestroy();
			aggrInstance = null ;
		}
		if (isInit) {
			isInit = false;
		}
	}
}
