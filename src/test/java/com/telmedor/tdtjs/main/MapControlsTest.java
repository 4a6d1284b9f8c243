/*
 * Clicks the main screen's map controls and checks the renderer fields and button state each one
 * sets. It then passes location fixes straight to the activity. Checks cover the single position
 * marker, map following and the report sent to the web service on the tenth fix.
 */
package com.telmedor.tdtjs.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.child.RouteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Zoom, traffic and locate buttons; location fixes behind the key check. */
public class MapControlsTest extends MapScreenBase {

	void tapBlank() {
		// This tap is the touch that takes the locate button out of follow mode in the tests
		// below.
		tap(act.map.getWidth() / 4, act.map.getHeight() / 2);
	}

	@Test
	public void zoomButtonsStepOneLevelAndStopAtTheLimit() {
		start();
		act.c.imageButtonZoomin.performClick();
		// Start zoom is 9, so one step in gives 10.
		assertEquals(10f, r.getZoomLevel(), 0f);
		for (int i = 0; i < 10; i++)
			act.c.imageButtonZoomout.performClick();
		// Ten steps out from 10 reach 0, where zoom-out is disabled; one step in enables it again.
		assertEquals(0f, r.getZoomLevel(), 0f);
		assertFalse(act.c.imageButtonZoomout.isEnabled());
		act.c.imageButtonZoomin.performClick();
		assertEquals(1f, r.getZoomLevel(), 0f);
		assertTrue(act.c.imageButtonZoomout.isEnabled());
	}

	@Test
	public void trafficButtonTogglesTmc() {
		start();
		View b = act.c.imageButtonTraffic;
		b.performClick();
		assertTrue(field(r, "tmc"));
		assertTrue(b.isSelected());
		b.performClick();
		assertFalse(field(r, "tmc"));
		assertFalse(b.isSelected());
	}

	@Test
	public void routeButtonOpensRoutePlanning() {
		start();
		act.c.imageButtonRoute.performClick();
		assertEquals(RouteActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locateButtonCyclesFollow3d2dAndTouchLeavesFollow() {
		start();
		View b = act.c.imageButtonCenterAt;
		b.performClick();
		// With no fix yet the locate button only shows a toast and keeps tag 0.
		assertEquals(act.getString(R.string.loc_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("0", b.getTag());

		fix(118.79, 32.05);
		tapBlank();
		// A touch while the tag is 0 leaves it at 0.
		assertEquals("0", b.getTag());
		b.performClick();
		assertEquals("1", b.getTag());
		// Tag 1 follows the fix at zoom 12; the world point is degrees times 100000, so 118.79
		// gives 11879000 and 32.05 comes out as 3204999.
		assertEquals(12f, r.getZoomLevel(), 0f);
		assertEquals(new Point(11879000, 3204999), r.getWorldCenter());
		b.performClick();
		assertEquals("2", b.getTag());
		// Tag 2 tilts the view to elevation 27.5; the next click returns to tag 0 and elevation
		// 90.
		assertEquals(27.5f, (float) field(r, "elevation"), 0f);
		b.performClick();
		assertEquals("0", b.getTag());
		assertEquals(90f, (float) field(r, "elevation"), 0f);
	}

	@Test
	public void fixesMoveTheOneMarkerFollowAndReportEveryTenth() {
		start();
		// Before any fix there is no marker.
		assertEquals(0, annos().size());// 定位key被拒绝, 没有定位
		for (int i = 0; i < 9; i++)
			fix(118.70 + i * 0.01, 32.0);
		// Fixes put the locate button into follow mode (tag 1) without a click.
		assertEquals("1", act.c.imageButtonCenterAt.getTag());
		assertEquals(1, annos().size());
		// Nine fixes leave one marker at the last fix, 118.70 + 8 * 0.01 = 118.78, and the map
		// centred there.
		assertEquals(new Point(11878000, 3200000), pos(annos().get(0)));
		assertEquals(new Point(11878000, 3200000), r.getWorldCenter());
		// Nine fixes send no report; the tenth posts its coordinates to /s/l/l_set.
		assertTrue(ws.received("/s/l/l_set").isEmpty());
		fix(118.5, 32.5);
		assertTrue(received("/s/l/l_set").contains("\"x\":118.5,\"y\":32.5"));
	}

	@Test
	public void afterATouchFixesNoLongerMoveTheMap() {
		start();
		fix(118.79, 32.05);
		tapBlank();
		Point c = r.getWorldCenter();
		fix(118.5, 32.5);
		// After a touch the centre stays where it was, while the marker still moves to the new
		// fix.
		assertEquals(c, r.getWorldCenter());
		assertEquals(new Point(11850000, 3250000), pos(annos().get(0)));
	}
}
