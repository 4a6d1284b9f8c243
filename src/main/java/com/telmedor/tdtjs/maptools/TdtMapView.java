/*
 * Map view for the app that adds a ready signal, stepped zoom buttons clamped to levels 0 to 17, a
 * POI click callback, and a polling timer. setZoomHandler marks the view ready when its posted
 * runnable runs and then sends what=1; until then the timer never asks PointClusterManager to
 * recluster. createTimer polls the renderer every 300 ms and reclusters when the center or zoom
 * has changed since the last check; clearTimer stops the polling.
 */
package com.telmedor.tdtjs.maptools;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.polymerization.aggregat.utils.PointClusterManager;

/**
 * 应用的地图控件：就绪通知、缩放按钮、POI点选回调，以及地图变化时重新聚合的定时器。
 */
public class TdtMapView extends MapView {
	private static final int MIN_LEVEL = 0;
	private static final int MAX_LEVEL = 17;
	/** 检查地图变化的间隔(毫秒) */
	private static final int TIMER_INTERVAL = 300;

	/**
	 * Null until set; clicks are then ignored.
	 */
	private OnPoiSelectedListener mPoiSelectedListener;
	private Handler mTimerHandler;
	private Point mLastCenter;
	private float mLastZoom;
	/** 就绪前点聚合尚未初始化，不触发重新聚合 */
	private boolean mReady;

	public interface OnPoiSelectedListener {
		void onPoiSelected(String name, Point point);
	}

	public TdtMapView(Context context) {
		super(context);
	}

	public TdtMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 布局完成后向 handler 发送 what=1，表示地图就绪 */
	public void setZoomHandler(final Handler handler) {
		post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				handler.sendEmptyMessage(1);
			}
		});
	}

	public void mapZoomIn(ImageButton in, ImageButton out) {
		// The current level is rounded before stepping: at 16.6 it becomes 17, plus 1 is 18,
		// clamped to 17, and the zoom-in button is disabled.
		int level = Math.min(MAX_LEVEL, Math.round(getMapRenderer().getZoomLevel()) + 1);
		getMapRenderer().setZoomLevel(level);
		in.setEnabled(level < MAX_LEVEL);
		out.setEnabled(true);
	}

	public void mapZoomOut(ImageButton in, ImageButton out) {
		// At 0.4 the level rounds to 0, minus 1 is -1, clamped to 0, and the zoom-out button is
		// disabled.
		int level = Math.max(MIN_LEVEL, Math.round(getMapRenderer().getZoomLevel()) - 1);
		getMapRenderer().setZoomLevel(level);
		out.setEnabled(level > MIN_LEVEL);
		in.setEnabled(true);
	}

	public void setOnPoiSelectedListener(OnPoiSelectedListener listener) {
		mPoiSelectedListener = listener;
	}

	@Override
	protected void onPoiClicked(String name, Point point) {
		if (mPoiSelectedListener != null)
			mPoiSelectedListener.onPoiSelected(name, point);
	}

	/** 定时检查中心和级别，变化时重新聚合 */
	public void createTimer() {
		// Clearing first keeps at most one polling loop alive when createTimer is called again.
		clearTimer();
		mTimerHandler = new Handler();
		mLastCenter = getMapRenderer().getWorldCenter();
		mLastZoom = getMapRenderer().getZoomLevel();
		mTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MapRenderer r = getMapRenderer();
				// Center and zoom are compared with the values from the previous tick, so a still
				// map triggers no reclustering.
				if (mReady && (!r.getWorldCenter().equals(mLastCenter) || r.getZoomLevel() != mLastZoom)) {
					mLastCenter = r.getWorldCenter();
					mLastZoom = r.getZoomLevel();
					PointClusterManager.getInstance().mapChangedPoints();
				}
				// The runnable reposts itself, so polling continues until clearTimer removes it.
				mTimerHandler.postDelayed(this, TIMER_INTERVAL);
			}
		}, TIMER_INTERVAL);
	}

	public void clearTimer() {
		if (mTimerHandler != null) {
			// Passing null removes every pending runnable and message of this handler, stopping
			// the loop.
			mTimerHandler.removeCallbacksAndMessages(null);
			mTimerHandler = null;
		}
	}

	/** 地图上不画车标，无需隐藏 */
	public void hideCar() {
	}
}
