/*
 * Exercises the route screen: picking start and end points by search, the history and home rows,
 * swapping the points, the mode buttons, and when navigation opens. The helpers build the main
 * screen and wait for its renderer before building the route screen. They feed it points as new
 * intents and drive a search screen and a results list through their first result. next() reads
 * the application-wide start queue, so starts from any of these activities are seen in order.
 */
package com.telmedor.tdtjs.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.NaviActivity;
import com.telmedor.tdtjs.activities.child.RouteActivity;
import com.telmedor.tdtjs.activities.child.SearchActivity;
import com.telmedor.tdtjs.activities.child.SearchListActivity;
import com.telmedor.tdtjs.entities.RouteSave;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The route screen, from the main screen with its map ready. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RouteScreenTest extends AppTestSupport {
	static final Point ZSL = new Point(11884840, 3206450), ZTF = new Point(11879770, 3204540);

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static Intent next() {
		// Returns null when nothing was started, which several tests assert to show that
		// navigation did not open.
		return app().getNextStartedActivity();
	}

	/** MainActivity with its map ready, then the route screen as the info panel's route button opens it. */
	static ActivityController<RouteActivity> openRoute() {
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ((GlobalVar) RuntimeEnvironment.getApplication()).getmRenderer() != null);
		return Robolectric.buildActivity(RouteActivity.class).setup();
	}

	/** A point back as the results list sends it. */
	static void arrive(ActivityController<RouteActivity> rc, int type, String name, Point p) {
		// type chooses the field to fill; below, 1 is the start field and 2 the end field.
		rc.newIntent(new Intent(rc.get(), RouteActivity.class).putExtra("type", type).putExtra("name", name)
				.putExtra("poiX", p.x).putExtra("poiY", p.y));
	}

	/** The results list just opened: its first row tapped, what that starts handed to the route screen. */
	static void tapFirstResult(ActivityController<RouteActivity> rc) {
		// Waits for the search to start the results list, taps its first row and passes the intent
		// that starts back to the route screen.
		waitFor(() -> app().peekNextStartedActivity() != null);
		SearchListActivity l = Robolectric.buildActivity(SearchListActivity.class, next()).setup().get();
		((ListView) l.findViewById(R.id.listViewSearchList)).getChildAt(0).performClick();
		rc.newIntent(next());
	}

	/** SearchActivity just opened: the keyword searched, its first result picked; gives its type. */
	static int choose(ActivityController<RouteActivity> rc, String keyword) {
		// The type is read from the search intent itself, so it shows which field or row opened
		// the search.
		Intent i = next();
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		TextView box = s.findViewById(R.id.editTextSearch);
		box.setText(keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		tapFirstResult(rc);
		return i.getIntExtra("type", -1);
	}

	static void naviOpened() {
		assertEquals(NaviActivity.class.getName(), next().getComponent().getClassName());
	}

	static String text(RouteActivity r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the first saved route, which these tests treat as the latest.
	 */
	static RouteSave lastRoute(GlobalVar g) {
		return new SqlDBMgr(g).getRouteList().get(0);
	}

	@Test
	public void knownPositionAndPanelPointOpenNaviAtOnce() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> g.getmRenderer() != null);
		Location fix = new Location("gps");
		fix.setLatitude(32.02);
		fix.setLongitude(118.78);
		// A fix at 32.02, 118.78 gives the start point (11878000,3202000), which is degrees times
		// 100000.
		main.onLocationChanged(fix);
		waitFor(() -> g.getMySpace() != null);
		PointF p = g.getmRenderer().world2screen(ZTF);
		View map = main.findViewById(R.id.glView_mapview);
		long t = SystemClock.uptimeMillis();
		// A down and an up at ZTF's screen point, found with world2screen, act as a tap on that
		// place.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
		main.findViewById(R.id.imageButtonRoute).performClick();

		RouteActivity r = Robolectric.buildActivity(RouteActivity.class, next()).setup().get();
		// With the current position as start and the tapped place as end, navigation opens at once
		// and no route is saved.
		assertEquals("从 您的位置", text(r, R.id.editTextSearch1));
		assertEquals("总统府", text(r, R.id.editTextSearch2));
		naviOpened();
		assertEquals(new Point(11878000, 3202000), g.getmStartPoint());
		assertEquals(ZTF, g.getmEndPoint());
		assertEquals(0, new SqlDBMgr(r).getRouteList().size());
	}

	@Test
	public void focusedFieldsPickPointsThenRouteIsSavedAndNaviOpens() throws Exception {
		// RouteActivity is declared singleTask, which matches these tests sending later inputs to
		// one instance through newIntent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, g.getPackageManager()
				.getActivityInfo(new ComponentName(g, RouteActivity.class), 0).launchMode);
		ActivityController<RouteActivity> rc = openRoute();
		RouteActivity r = rc.get();
		r.findViewById(R.id.editTextSearch1).requestFocus();
		assertEquals(1, choose(rc, "中山陵"));
		assertEquals("中山陵", text(r, R.id.editTextSearch1));
		// One point alone opens nothing; the second point opens navigation and saves the route
		// from start to end.
		assertNull(next());

		r.findViewById(R.id.editTextSearch2).requestFocus();
		assertEquals(2, choose(rc, "总统府"));
		assertEquals("总统府", text(r, R.id.editTextSearch2));
		naviOpened();
		assertEquals(ZTF, g.getmEndPoint());
		RouteSave saved = lastRoute(g);
		assertEquals("中山陵>总统府", saved.start + ">" + saved.end);
	}

	@Test
	public void swapExchangesTextNamesAndPoints() {
		ActivityController<RouteActivity> rc = openRoute();
		arrive(rc, 1, "中山陵", ZSL);
		arrive(rc, 2, "总统府", ZTF);
		// Earlier starts are cleared so that naviOpened checks the start the swap triggers.
		app().clearNextStartedActivities();
		rc.get().findViewById(R.id.ImageButtonChangeTurn).performClick();
		assertEquals("总统府", text(rc.get(), R.id.editTextSearch1));
		assertEquals("中山陵", text(rc.get(), R.id.editTextSearch2));
		assertEquals(ZTF, g.getmStartPoint());
		assertEquals(ZSL, g.getmEndPoint());
		naviOpened();
		// Replacing the end after the swap saves a route that still starts at 总统府, so the swapped
		// start was kept.
		arrive(rc, 2, "鸡鸣寺", new Point(11879300, 3206200));
		assertEquals("总统府", lastRoute(g).start);
	}

	@Test
	public void modeButtonsSetRouteTypeAndOpenNaviOnceBothPointsAreSet() {
		ActivityController<RouteActivity> rc = openRoute();
		RouteActivity r = rc.get();
		// Bus sets type 1 and shows its selector but opens nothing without points, and the route
		// saved later carries type 1. Walk then sets 2 and opens navigation, and car sets 0.
		r.findViewById(R.id.imageButtonBus).performClick();
		assertEquals(1, g.getRouteType());
		assertEquals(View.VISIBLE, r.findViewById(R.id.linearLayoutBusSlct).getVisibility());
		assertNull(next());
		arrive(rc, 1, "中山陵", ZSL);
		arrive(rc, 2, "总统府", ZTF);
		assertEquals(1, lastRoute(g).type);
		app().clearNextStartedActivities();
		r.findViewById(R.id.imageButtonWark).performClick();
		assertEquals(2, g.getRouteType());
		naviOpened();
		r.findViewById(R.id.imageButtonCar).performClick();
		assertEquals(0, g.getRouteType());
	}

	@Test
	public void historyRowSearchesItsKeywordForTheOtherField() {
		new SqlDBMgr(g).savePlace("总统府");
		ActivityController<RouteActivity> rc = openRoute();
		RouteActivity r = rc.get();
		r.findViewById(R.id.editTextSearch1).requestFocus();
		choose(rc, "中山陵");
		((ListView) r.findViewById(R.id.listViewHistory)).getChildAt(0).performClick();
		waitFor(() -> app().peekNextStartedActivity() != null);
		assertEquals("总统府", app().peekNextStartedActivity().getStringExtra("search"));
		tapFirstResult(rc);
		assertEquals("总统府", text(r, R.id.editTextSearch2));
		naviOpened();
	}

	@Test
	public void homeRowSetsHomeThroughSearchThenRunsIt() {
		ActivityController<RouteActivity> rc = openRoute();
		ListView rows = rc.get().findViewById(R.id.listViewMyRoute);
		// Row 1 opens a search of type 5. Its first result, 玄武湖公园, is stored in the row without
		// opening navigation, and tapping the row again searches that name.
		rows.getChildAt(1).performClick();
		assertEquals(5, choose(rc, "玄武湖"));
		assertNull(next());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("玄武湖公园", ((TextView) rows.getChildAt(1).findViewById(R.id.textViewSetting)).getText());
		rows.getChildAt(1).performClick();
		waitFor(() -> app().peekNextStartedActivity() != null);
		assertEquals("玄武湖公园", next().getStringExtra("search"));
	}

	@Test
	public void noNaviWithOnePointNorOnHomeOrCompanyReturn() {
		ActivityController<RouteActivity> rc = openRoute();
		arrive(rc, 1, "中山陵", ZSL);
		// Swapping with only a start moves it to the end field and still opens nothing.
		rc.get().findViewById(R.id.ImageButtonChangeTurn).performClick();
		assertEquals("中山陵", text(rc.get(), R.id.editTextSearch2));
		assertNull(next());
		arrive(rc, 1, "总统府", ZTF);
		app().clearNextStartedActivities();
		// A type 6 arrival with only a name and no poiX or poiY opens nothing, even though both
		// fields are filled.
		rc.newIntent(new Intent(rc.get(), RouteActivity.class).putExtra("type", 6).putExtra("name", "鸡鸣寺"));
		assertNull(next());
	}
}
