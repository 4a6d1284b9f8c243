// Stand-in for the map engine's view: a plain light background with each annotation's bitmap at
// its projected place (no tiles); drag pans, a tap picks a clickable annotation or an engine POI.
package com.ellaza.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.poiquery.PoiQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View implements View.OnTouchListener {
	/** 无图片标注的半径，及点中引擎POI的像素范围 */
	private static final float DOT_RADIUS = 8;
	private static final float POI_HIT_RANGE = 24;

	private final MapRenderer mRenderer = new MapRenderer(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private boolean moved;

	public MapView(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public MapRenderer getMapRenderer() {
		return mRenderer;
	}

	public Rect getViewRect() {
		return new Rect(0, 0, getWidth(), getHeight());
	}

	public void onResume() {
		invalidate();
	}

	public void onPause() {
	}

	public void onDestroy() {
		mRenderer.annotations.clear();
	}

	/** 拖动平移地图；未移动的抬起算一次点击 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				moved = true;
			if (moved) {
				mRenderer.setWorldCenter(mRenderer.screen2World(new PointF(getWidth() / 2f - (e.getX() - lastX),
						getHeight() / 2f - (e.getY() - lastY))));
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved)
				tap(e.getX(), e.getY());
			break;
		}
		return true;
	}

	/** 点中的POI或可点标注：名称和位置交给子类 */
	protected void onPoiClicked(String name, Point point) {
	}

	private void tap(float x, float y) {
		List<Annotation> list = sorted();
		for (int i = list.size() - 1; i >= 0; i--) {
			Annotation a = list.get(i);
			if (a.clickable && !a.hidden && bounds(a).contains((int) x, (int) y)) {
				onPoiClicked(a.title, new Point(a.pos));
				return;
			}
		}
		PoiFavorite nearest = null;
		double best = POI_HIT_RANGE * getResources().getDisplayMetrics().density;
		for (PoiFavorite fav : PoiQuery.getEnginePois()) {
			PointF p = mRenderer.world2screen(fav.pos);
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= best) {
				best = d;
				nearest = fav;
			}
		}
		if (nearest != null)
			onPoiClicked(nearest.name, new Point(nearest.pos));
	}

	/** 按层级从低到高 */
	private List<Annotation> sorted() {
		List<Annotation> list = new ArrayList<Annotation>(mRenderer.annotations);
		Collections.sort(list, new Comparator<Annotation>() {
			@Override
			public int compare(Annotation a, Annotation b) {
				return Integer.compare(a.zLevel, b.zLevel);
			}
		});
		return list;
	}

	/** 标注图片在屏幕上的范围，锚点落在投影位置 */
	private Rect bounds(Annotation a) {
		PointF p = mRenderer.world2screen(a.pos);
		Bitmap icon = a instanceof CustomAnnotation ? ((CustomAnnotation) a).icon : null;
		if (icon == null)
			return new Rect((int) (p.x - DOT_RADIUS), (int) (p.y - DOT_RADIUS), (int) (p.x + DOT_RADIUS), (int) (p.y + DOT_RADIUS));
		int left = (int) (p.x - a.pivot.x * icon.getWidth());
		int top = (int) (p.y - a.pivot.y * icon.getHeight());
		return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		for (Annotation a : sorted()) {
			if (a.hidden)
				continue;
			Rect r = bounds(a);
			CustomAnnotation ca = a instanceof CustomAnnotation ? (CustomAnnotation) a : null;
			if (ca != null && ca.icon != null) {
				canvas.drawBitmap(ca.icon, r.left, r.top, null);
			} else {
				// 占位图片解码不出位图时画一个圆点
				paint.setColor(Color.rgb(0xD0, 0x40, 0x30));
				canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), DOT_RADIUS, paint);
			}
			if (ca != null && ca.iconText != null) {
				paint.setColor(ca.iconTextColor);
				paint.setTextSize(12 * getResources().getDisplayMetrics().density);
				paint.setTextAlign(Paint.Align.CENTER);
				Paint.FontMetrics fm = paint.getFontMetrics();
				canvas.drawText(ca.iconText, r.left + ca.iconTextPivot.x * r.width(),
						r.top + ca.iconTextPivot.y * r.height() - (fm.ascent + fm.descent) / 2, paint);
			}
		}
	}
}
