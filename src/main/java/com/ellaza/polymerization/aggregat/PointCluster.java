/*
 * Groups map points that lie close together on screen into single numbered markers and places them
 * on the map renderer. A data or map change clears the previous result and queues three tasks on
 * one single-thread executor, which run in order: collect the points inside the padded view
 * rectangle, merge each point with the others within pixelScope pixels, then add one annotation
 * per group and remove the previous batch. The isCreation flag lets only one such pass be pending
 * at a time; it is cleared when a pass starts and set again at the end of the adding task. The
 * shared instance needs init before use.
 */
package com.ellaza.polymerization.aggregat;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;

import com.ellaza.map.Annotation;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.map.Vector2DF;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.polymerization.controller.model.Mapping;
import com.ellaza.polymerization.controller.utils.BitmapUtils;
import com.ellaza.polymerization.controller.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 地图点标注聚合
 */
public class PointCluster {


	private MapView mapView;
	private MapRenderer mapRenderer;
	/**
	 * One shared instance. onDestroy resets it, so the next getInstance builds a fresh one.
	 */
	private static PointCluster aggregation;
	private Rect rect;
	/**
	 * Radius in screen pixels used both for merging and for padding the view rectangle; 0 turns
	 * both off.
	 */
	private int pixelScope = 0;
	/**
	 * Volatile because the adding task writes it on the executor thread while mapChangedPoints
	 * reads it on the caller's thread.
	 */
	private volatile boolean isCreation = true;
	/**
	 * First annotation id; the n-th marker added in a pass gets annotIndex + n, counting from 0.
	 */
	private int annotIndex;
	private Resources resources;
	private ScheduledExecutorService pointExecutor;
	private ArrayList<Mapping> mappingData = new ArrayList<Mapping>();
	/**
	 * Markers of the current pass; clist2 holds the previous pass's markers until the next adding
	 * task removes them, so old markers stay on the map while new ones are computed.
	 */
	public List<CustomAnnotation> clist = new ArrayList<CustomAnnotation>();
	private List<CustomAnnotation> clist2 = new ArrayList<CustomAnnotation>();
	private ArrayList<PoiFavorite> allPointList = new ArrayList<PoiFavorite>(); // 所有点数据
	private ArrayList<PoiFavorite> visiblePointList = new ArrayList<PoiFavorite>(); // 被显示的点集合
	/**
	 * Maps each group's seed point to the number of points in that group.
	 */
	private HashMap<PoiFavorite, Integer> showPoints = new HashMap<PoiFavorite, Integer>(); // 最终被显示的点 整合
	private Runnable getPointsRunnable, mergerRunnable, addPointRunnable;

	private PointCluster(){

	}

	/**
	 * After onDestroy this builds a fresh instance, which needs init again before use.
	 */
	public static PointCluster getInstance(){
		if(aggregation == null){
			aggregation = new PointCluster();
		}
		return aggregation;
	}

	/**
	 * 初始化标注数据
	 *
	 * @param mapView
	 *            地图View
	 * @param annotIndex
	 *            标注起始index
	 * @param resources
	 *            上下文资源
	 * @param pixelScope
	 *            像素范围 当为0时 不合并点
	 */
	public void init(MapView mapView, int annotIndex, Resources resources,
			int pixelScope) {
		// Order matters: pixelScope must be set before getMapRect, which pads the rectangle by it;
		// later setPixelScope calls change merging but not the rectangle.
		this.mapView = mapView;
		mapRenderer = mapView.getMapRenderer();
		setAnnotIndex(annotIndex);
		setResources(resources);
		setPixelScope(pixelScope);
		getMapRect();
		createThreadManager(); // 创建线程管理
		createRunnable();
	}

	/**
	 * 存放要显示的点
	 *
	 * @param list
	 */
	public void setPointData(ArrayList<PoiFavorite> list) {
		// The list is stored by reference and read on the executor thread; a call made while a
		// pass is pending starts no new pass, although the collecting task still reads the new
		// list if it has not run yet.
		this.allPointList = list;
		mapChangedPoints();
	}

	public void setMappingData(ArrayList<Mapping> mappingData) {
		this.mappingData = mappingData;
	}

	/**
	 * 缩放时 重新聚合显示点
	 */
	public void mapChangedPoints() {
		// Calls made while a pass is pending do nothing, so a later call after the adding task
		// finishes is needed to show newer state.
		if (isCreation) {
			isCreation = false;
			clearPoint();
			executeShowPoint();
		}
	}

	/**
	 * 设置像素
	 *
	 * @param pixelScope
	 */
	public void setPixelScope(int pixelScope) {
		this.pixelScope = pixelScope;
	}

	/**
	 * 初始index
	 *
	 * @param annotIndex
	 */
	public void setAnnotIndex(int annotIndex) {
		this.annotIndex = annotIndex;
	}

	/**
	 * 设置资源
	 *
	 * @param resources
	 */
	public void setResources(Resources resources) {
		this.resources = resources;
	}

	/**
	 * 创建线程管理
	 */
	private void createThreadManager() {
		this.pointExecutor = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * 创建 Runnable
	 */
	private void createRunnable() {
		getPointsRunnable = new Runnable() {
			@Override
			public void run() {
				// Screen positions come from the renderer's view at the moment the task runs, not
				// when it was queued.
				int size = allPointList.size();
				for (int i = 0; i < size; i++) {
					PoiFavorite fav = allPointList.get(i);
					if (mapContains(mapRenderer.world2screen(fav.pos))) {
						visiblePointList.add(fav);
					}
				}
			}
		};

		mergerRunnable = new Runnable() {
			@Override
			public void run() {
				// Greedy grouping: take the first remaining point as a seed, remove every point
				// within pixelScope of it, record the count, and restart from index 0. Example
				// with pixelScope 50 and screen points A(0,0), B(30,0), C(70,0): A takes B (30 <=
				// 50) but not C (70), giving A→2, then C→1. Distance is measured only to the seed,
				// and with pixelScope 0 every count is 1.
				int startIndex = 0;
				while (startIndex < visiblePointList.size()) {
					int count = 1;
					PoiFavorite pointStart = visiblePointList.remove(startIndex);
					for (int i = 0; i < visiblePointList.size(); i++) {
						PoiFavorite pointEnd = visiblePointList.get(i);
						if (compareScope(pointStart.pos, pointEnd.pos)) {
							visiblePointList.remove(i);
							i--; // 减一表示循环不产生移位
							count++;
						}
					}
					// HashMap keys use PoiFavorite equality, so two points that are equal under it
					// share one entry and the later count replaces the earlier one.
					showPoints.put(pointStart, count);
					startIndex=0;
				}
			}
		};

		addPointRunnable = new Runnable() {
			@Override
			public void run() {
				Vector2DF pivot = new Vector2DF(0.5f, 0.5f);
				Vector2DF pivot2 = new Vector2DF(0.5f, 0.4f);
				Iterator<Map.Entry<PoiFavorite, Integer>> iterator = showPoints.entrySet().iterator();
				int index = 0;
				while (iterator.hasNext()) {
					Map.Entry<PoiFavorite, Integer> entry = iterator.next();

					PoiFavorite favPoint = entry.getKey();
					Integer number = entry.getValue();

					CustomAnnotation mCustomAnnotation = null;
					float currentZoom = mapRenderer.getZoomLevel();
					// Numbered cluster icons appear only below zoom 12, chosen by count: 70 or
					// more uses point_01, 10 to 69 uses point_02, and 2 to 9 uses point_03. At
					// zoom 12 or above, each seed is drawn with its own type icon, and the points
					// merged into it get no marker.
					if (number > 1 && currentZoom < 12) {
						String pathName = "point_01.png";
						if (number >= 70) {
							pathName = "point_01.png";
						} else if (number < 70 && number >= 10) {
							pathName = "point_02.png";
						} else if (number < 10) {
							pathName = "point_03.png";
						}
						mCustomAnnotation = new CustomAnnotation(2, favPoint.pos, annotIndex + index, pivot, Tools.getFromAssetsBitmap(resources, pathName));
						mCustomAnnotation.setIconText(number.toString(), Color.argb(255, 0, 0, 121), pivot);
						mCustomAnnotation.setClickable(false);
					} else {
						// The icon path defaults to the first mapping, then takes the last mapping
						// whose name part before the first '_' equals the point's typeName; for
						// example the name hotel_a matches typeName hotel. Paths are relative to
						// the external storage root, and mappingData must not be empty.
						String path = Environment.getExternalStorageDirectory().getPath();
						String address = path + mappingData.get(0).address;
						for (Mapping mapping : mappingData) {
							String[] split = mapping.name.split("_");
							if (favPoint.typeName.equals(split[0])) {
								address = path + mapping.address;
							}
						}
						mCustomAnnotation = new CustomAnnotation(2, favPoint.pos, annotIndex + index, pivot2, BitmapUtils.getBitmapForPath(address,3.f));
						mCustomAnnotation.setClickable(true);
						mCustomAnnotation.setTitle(favPoint.name);
					}

					mapRenderer.addAnnotation(mCustomAnnotation);
					clist.add(mCustomAnnotation);
					index++;
				}
				// Old markers are removed only after the new ones are added, so the map is never
				// empty between passes; each removed annotation also has its native memory freed.
				for (Annotation info : clist2) {
					mapRenderer.removeAnnotation(info);
					info.freeNativeMemeory();
				}
				clist2.clear();
				// This is the only place the flag is set again, so if the adding task throws
				// before this line, later mapChangedPoints calls start no pass.
				isCreation = true;
			}
		};
	}

	/**
	 * 设置地图矩形
	 */
	private void getMapRect() {
		// Read once, at init. Example: a 1080x1920 view with pixelScope 40 becomes
		// (-40,-40,1120,1960), so points just off screen still join groups.
		rect = mapView.getViewRect();
		if (pixelScope != 0) {
			rect.set(rect.left - pixelScope, rect.top - pixelScope, rect.right
					+ pixelScope, rect.bottom + pixelScope);
		}
	}

	/**
	 * 地图可视点 线程
	 */
	private void getmapPoints() {
		if(pointExecutor != null)pointExecutor.submit(getPointsRunnable);
	}

	/**
	 * 判断点是否在地图范围中
	 *
	 * @param point
	 * @return
	 */
	private boolean mapContains(PointF point) {
		// Coordinates are truncated toward zero before the test, and Rect.contains excludes the
		// right and bottom edges.
		return rect.contains((int) point.x, (int) point.y);
	}

	/**
	 * 范围内点合并 线程
	 */
	private void mergerPoint() {
		if(pointExecutor != null)pointExecutor.submit(mergerRunnable);
	}

	/**
	 * 地点 像素比较
	 *
	 * @return true 在范围内 false 不在范围内
	 */
	private boolean compareScope(Point pointStart, Point pointEnd) {
		boolean isContains = false;
		// Euclidean screen distance, inclusive: dX 30 and dY 40 give a distance of 50, which
		// merges at pixelScope 50.
		if (pixelScope != 0) {
			PointF pfStart = mapRenderer.world2screen(pointStart);
			PointF pfEnd = mapRenderer.world2screen(pointEnd);
			float dX = pfStart.x - pfEnd.x;
			float dY = pfStart.y - pfEnd.y;
			double distance = Math.sqrt(Math.abs(dX * dX + dY * dY));
			if (pixelScope >= distance) {
				isContains = true;
			}
		}
		return isContains;
	}

	/**
	 * 加标注 线程
	 */
	private void addPoint() {
		if (pointExecutor != null)
			pointExecutor.submit(addPointRunnable);
	}

	/**
	 * 执行加点
	 */
	private void executeShowPoint() {
		// Three separate submissions; the single-thread executor runs them in submission order, so
		// each task sees the previous task's results.
		getmapPoints();
		mergerPoint();
		addPoint();
	}

	/**
	 * 清除地图点标注,显示的点数据
	 */
	private void clearPoint() {
		// Moves the current markers into clist2 for the next adding task to remove, instead of
		// taking them off the map now.
		if (clist.size() > 0) {
			clist2.addAll(clist);
		}
		clist.clear();
		visiblePointList.clear(); // 地图范围内所有的点
		showPoints.clear(); // 真正需要显示的点
	}

	/**
	 * Waits 100 ms for queued tasks; if they are not done, it interrupts them, clears the lists
	 * and waits up to 100 seconds more. An interrupt during the first wait also forces shutdown.
	 */
	private void shutdownAndAwaitTermination() {
		pointExecutor.shutdown();
		try {
			if (!pointExecutor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
				pointExecutor.shutdownNow();
				clearPoint();
				pointExecutor.awaitTermination(100, TimeUnit.SECONDS);
			}
		} catch (InterruptedException ie) {
			pointExecutor.shutdownNow();
			clearPoint();
		}
	}

	/**
	 * 销毁 Runnable及容器回收
	 */
	public void onDestroy() {
		// After the executor stops, clearPoint moves the current markers into clist2, so the loop
		// below removes both the current and any still-pending old markers.
		shutdownAndAwaitTermination();
		// Markers still on the map are taken off and their native memory freed.
		clearPoint();
		for (Annotation info : clist2) {
			mapRenderer.removeAnnotation(info);
			info.freeNativeMemeory();
		}
		clist2.clear();
		if (this.getPointsRunnable != null) {
			this.getPointsRunnable = null;
		}
		if (this.mergerRunnable != null) {
			this.mergerRunnable = null;
		}
		if (this.addPointRunnable != null) {
			this.addPointRunnable = null;
		}
		// Both lists were stored by reference, so clearing them also empties the caller's lists.
		allPointList.clear();
		mappingData.clear();
		clist = null;
		visiblePointList = null;
		showPoints = null;
		mapView = null;
		mapRenderer = null;
		rect = null;
		aggregation=null;
	}
}
