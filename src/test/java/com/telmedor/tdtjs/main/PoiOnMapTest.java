/*
 * Drives the main map screen through a tapped point of interest, results handed in by intent, a
 * district to zoom to and the back key, each test starting with start(). The helpers here click a
 * button and check which screen it starts, advance the main looper, build fake results along a
 * diagonal and pass them to onNewIntent. The tests then assert on the panel's views, the map's
 * annotations, and its centre and zoom.
 */
package com.telmedor.tdtjs.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.RouteActivity;
import com.telmedor.tdtjs.activities.child.SearchActivity;
import com.telmedor.tdtjs.activities.child.SearchListActivity;
import com.telmedor.tdtjs.activities.menu.BookmarkActivity;
import com.telmedor.tdtjs.activities.menu.ProblemActivity;
import com.telmedor.tdtjs.entities.CurrentDistrict;
import com.telmedor.tdtjs.entities.TdtPoiInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** A POI tapped on the map and its panel, results shown on the map, the back key. */
public class PoiOnMapTest extends MapScreenBase {

	/**
	 * Clicks, then takes the next started intent and checks that it targets screen. If the click
	 * started nothing, i is null and the call throws. The intent is returned so its extras can be
	 * read.
	 */
	Intent next(int button, Class<?> screen) {
		act.findViewById(button).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Moves the main looper's clock ahead by ms, so delayed work that falls due in that time runs.
	 */
	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Result i sits at x = 11870000 + 5000·i, y = 3200000 + 3000·i. For n = 3 that gives
	 * (11870000,3200000), (11875000,3203000) and (11880000,3206000), so the middle point is also
	 * the midpoint of the ends.
	 */
	ArrayList<TdtPoiInfo> results(int n) {
		ArrayList<TdtPoiInfo> list = new ArrayList<TdtPoiInfo>();
		for (int i = 0; i < n; i++) {
			TdtPoiInfo p = new TdtPoiInfo();
			p.name = "P" + i;
			p.address = "路" + i;
			p.regionName = "南京市";
			p.phoneNumber = "";
			p.x = 11870000 + i * 5000;
			p.y = 3200000 + i * 3000;
			list.add(p);
		}
		return list;
	}

	void show(ArrayList<TdtPoiInfo> list) {
		act.onNewIntent(new Intent(act, MainActivity.class).putExtra("pois", list).putExtra("pois_srch", "店"));
	}

	@Test
	public void afterASearchWithNoResultATapStillShowsThePoi() {
		start();
		act.c.editTextSearch.requestFocus();
		idle(100);
		act.c.editTextSearch.setText("无此地名");
		act.c.editTextSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The no-result toast marks the end of the search, so the tap comes afterwards and must
		// still fill the panel.
		waitFor(() -> "未查询到相关结果".equals(ShadowToast.getTextOfLatestToast()));
		tap(ZSL);
		assertEquals("石象路7号", text(R.id.textViewAddress));
	}

	@Test
	public void tappedPoiOpensPanelWhoseButtonsWork() {
		start();
		tap(ZSL);
		assertEquals(ZSL, pos(annos().get(0)));
		assertEquals("中山陵", text(R.id.textViewName));
		assertEquals("石象路7号", text(R.id.textViewAddress));
		assertEquals("联系电话:025-84431174", text(R.id.textViewOther));
		idle(500);
		// Each click on the panel's top toggles its bottom part: the first click shows it, the
		// second hides it.
		act.findViewById(R.id.linearLayoutPoiMsgTop).performClick();
		assertTrue(shown(R.id.linearLayoutPoiMsgBottom));
		act.findViewById(R.id.linearLayoutPoiMsgTop).performClick();
		assertFalse(shown(R.id.linearLayoutPoiMsgBottom));

		// next() consumes each started intent, so every button is checked against a fresh queue.
		// The problem report names the place with its two coordinates in parentheses.
		assertEquals(0, next(R.id.imageButtonPoiMsg2, SearchActivity.class).getIntExtra("type", -1));
		assertEquals("中山陵（118.8484,32.0645）", next(R.id.imageButtonPoiMsg3, ProblemActivity.class).getStringExtra("poiname"));
		next(R.id.imageButtonRoute, RouteActivity.class);
		Intent i = next(R.id.imageButtonPoiMsg1, BookmarkActivity.class);
		// The bookmark screen, built from the started intent, lists the tapped name first, which
		// shows that the button saved it.
		ListView places = Robolectric.buildActivity(BookmarkActivity.class, i).setup().get().findViewById(R.id.listViewHistory);
		assertEquals("中山陵", places.getAdapter().getItem(0));
	}

	@Test
	public void resultsShownOnTheMapTappedAndClosed() {
		start();
		show(results(3));
		assertEquals(3, annos().size());
		assertTrue(shown(R.id.relativeLayoutSearchListMsg));
		assertEquals("'店'共找到" + g.getmPoiQuery().getTotalResultNumber() + "个结果", text(R.id.textViewSearchListMsg));
		// The map centres on the middle of the three results at zoom 9.
		assertEquals(new Point(11875000, 3203000), r.getWorldCenter());
		assertEquals(9f, r.getZoomLevel(), 0f);
		// Tapping the third result's point selects P2, recentres the map on it and leaves one
		// marker. The close button then clears the markers and every panel.
		tap(new Point(11880000, 3206000));
		assertEquals("P2", text(R.id.textViewName));
		assertTrue(act.findViewById(R.id.linearLayoutPoiMsgTop).isShown());
		assertEquals(new Point(11880000, 3206000), r.getWorldCenter());
		assertEquals(1, annos().size());
		act.findViewById(R.id.imageButtonSrchClose).performClick();
		assertEquals(0, annos().size());
		assertFalse(shown(R.id.relativeLayoutSearchListMsg));
		assertFalse(shown(R.id.imageButtonSrchClose));
		assertFalse(shown(R.id.linearLayoutPoiMsgTop));
	}

	@Test
	public void oneResultAndADistrict() {
		start();
		// results(2).get(1) is P1 at (11875000,3203000). A single result fills the panel and the
		// search box and centres the map on that point.
		act.onNewIntent(new Intent().putExtra("poiInfo", results(2).get(1)));
		assertEquals("P1", text(R.id.textViewName));
		assertEquals("P1", text(R.id.editTextSearch));
		assertEquals(new Point(11875000, 3203000), r.getWorldCenter());
		CurrentDistrict d = new CurrentDistrict();
		d.centerPoint = "119.41,32.39";
		// The district centre "119.41,32.39" maps to (11941000,3239000), which is degrees times
		// 100000, at zoom 6.
		act.onNewIntent(new Intent().putExtra("zoomCity", d));
		assertEquals(new Point(11941000, 3239000), r.getWorldCenter());
		assertEquals(6f, r.getZoomLevel(), 0f);
	}

	@Test
	public void backHidesPanelReturnsToResultsThenAsksTwice() {
		start();
		tap(ZSL);
		// With only a panel open, back hides the panel and starts nothing. With results shown,
		// back reopens the results list with isBack set.
		back();
		assertFalse(shown(R.id.linearLayoutPoiMsgTop));
		assertNull(shadowOf(act).getNextStartedActivity());
		show(results(2));
		back();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchListActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isBack", false));
		act.findViewById(R.id.imageButtonSrchClose).performClick();
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 4秒内再按：上报状态1并退出（System.exit 在此被拦下）
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, so installing this manager and every other operation
		// still work. Only checkExit refuses, turning System.exit into a SecurityException that
		// carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back();
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// Although the exit was stopped, the activity is finishing, and ws.received for /s/l/s_set
		// must come to hold a body with state_type 1.
		assertTrue(act.isFinishing());
		waitFor(() -> ws.received("/s/l/s_set").stream().anyMatch(r -> r.contains("\"state_type\":1")));
	}
}
