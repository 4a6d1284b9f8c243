// Stand-in for the map engine's renderer: keeps the camera, layers and annotations as state,
// projects linearly around the world centre, draws no tiles.
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapRenderer {
	/** 0级时每 dp 的世界单位（1/100000 度）：360 度占 1024dp，每升一级减半 */
	private static final double UNITS_PER_DP_L0 = 360 * 100000.0 / 1024;
	private static final int MIN_LEVEL = 0;
	private static final int MAX_LEVEL = 17;

	private final MapView view;
	private final Point worldCenter = new Point(11878000, 3204000); // 南京
	private float zoomLevel = 9;
	private float heading = 0;
	private float elevation = 90;
	private boolean tmc;
	private boolean building;
	private int dataMode;
	private String styleSheet;
	private boolean satelliteMap;
	private boolean basicMap = true;
	private final UserWmtsLayerParam[] wmtsParams = new UserWmtsLayerParam[7];
	private final boolean[] wmtsEnabled = new boolean[7];
	// 点聚合在后台线程增删标注
	final List<Annotation> annotations = new CopyOnWriteArrayList<Annotation>();

	/** 用户 WMTS 图层参数 */
	public static class UserWmtsLayerParam {
		public boolean isGCJ02;
		public String urlFormat;
		public String hosts;
		public String tileArgSequence;
		public int projection;
		public int candidateLevelMaxDiff;
		public Vector2D levelsWithData;
		public int cacheLiftHour;
		public boolean isOpaque;
		public boolean useHighPrecisionColor;
	}

	MapRenderer(MapView view) {
		this.view = view;
	}

	public Point getWorldCenter() {
		return new Point(worldCenter);
	}

	public void setWorldCenter(Point p) {
		worldCenter.set(p.x, p.y);
		view.postInvalidate();
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(float level) {
		zoomLevel = level;
		view.postInvalidate();
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	/** 动画内的改动立即生效，提交时重绘 */
	public void beginAnimations() {
	}

	public void commitAnimations(int duration, int curve) {
		view.postInvalidate();
	}

	public void addAnnotation(Annotation a) {
		if (!annotations.contains(a))
			annotations.add(a);
		view.postInvalidate();
	}

	public void removeAnnotation(Annotation a) {
		annotations.remove(a);
		view.postInvalidate();
	}

	public void enableTmc(boolean enable) {
		tmc = enable;
	}

	public void enableBuilding(boolean enable) {
		building = enable;
	}

	public void setDataMode(int mode) {
		dataMode = mode;
	}

	public void loadStyleSheet(String path) {
		styleSheet = path;
	}

	public void enableSatelliteMap(boolean enable) {
		satelliteMap = enable;
	}

	public void enableBasicMap(boolean enable) {
		basicMap = enable;
	}

	public void setUserWmtsLayerParam(int slot, UserWmtsLayerParam param) {
		wmtsParams[slot] = param;
	}

	public void enableUserWmtsLayer(int slot, boolean enable) {
		wmtsEnabled[slot] = enable;
	}

	/** 存根不下载瓦片，没有缓存可清 */
	public void clearUserWmtsLayerCache(int slot) {
	}

	/** 居中到区域，取能完整显示区域的最大整级 */
	public void fitWorldArea(Rect r) {
		worldCenter.set((r.left + r.right) / 2, (r.top + r.bottom) / 2);
		double w = Math.abs(r.right - r.left);
		double h = Math.abs(r.top - r.bottom);
		int level = MAX_LEVEL;
		while (level > MIN_LEVEL && (w / unitsPerPixel(level) > view.getWidth() * 0.8
				|| h / unitsPerPixel(level) > view.getHeight() * 0.8))
			level--;
		zoomLevel = level;
		view.postInvalidate();
	}

	public PointF world2screen(Point p) {
		double u = unitsPerPixel(zoomLevel);
		return new PointF((float) (view.getWidth() / 2.0 + (p.x - worldCenter.x) / u),
				(float) (view.getHeight() / 2.0 - (p.y - worldCenter.y) / u));
	}

	public Point screen2World(PointF p) {
		double u = unitsPerPixel(zoomLevel);
		return new Point((int) Math.round(worldCenter.x + (p.x - view.getWidth() / 2.0) * u),
				(int) Math.round(worldCenter.y - (p.y - view.getHeight() / 2.0) * u));
	}

	private double unitsPerPixel(float level) {
		return UNITS_PER_DP_L0 / Math.pow(2, level) / view.getResources().getDisplayMetrics().density;
	}
}
