package com.telmedor.tdtjs.main;

import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.map.MapRenderer;
import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.activities.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The main screen started and its map ready, with a user's taps, keys and the location client's fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class MapScreenBase extends AppTestSupport {
	/** 中山陵 of the engine POIs */
	static final Point ZSL = new Point(11884840, 3206450);
	MainActivity act;
	MapRenderer r;

	void start() {
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> g.getmRenderer() != null);
		r = g.getmRenderer();
	}

	/** A tap of the window where the map shows that world point. */
	void tap(Point world) {
		PointF p = r.world2screen(world);
		tap(p.x, p.y);
	}

	/** A tap of the window at that place of the map. */
	void tap(float x, float y) {
		int[] at = new int[2];
		act.map.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, a, at[0] + x, at[1] + y, 0));
		waitFor(() -> true);
	}

	void back() {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	void fix(double lon, double lat) {
		Location l = new Location("gps");
		l.setLongitude(lon);
		l.setLatitude(lat);
		act.onLocationChanged(l);
		waitFor(() -> true);
	}

	String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	List<Object> annos() {
		return field(r, "annotations");
	}

	/** An annotation's place, kept by the map stand-in's base class. */
	static Point pos(Object anno) {
		return field(anno, "pos");
	}
}
