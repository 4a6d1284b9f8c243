/*
 * Plans a walking route on the route screen from a fixed start to ZSL, then builds the navigation
 * screen from the intent that planning started. It checks the title, the two markers and how the
 * map is fitted, then closes the screen.
 */
package com.telmedor.tdtjs.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.widget.TextView;

import com.ellaza.map.Annotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.child.NaviActivity;
import com.telmedor.tdtjs.activities.child.RouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The navigation screen for the route planned on the route screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NaviScreenTest extends AppTestSupport {

	@Test
	public void showsPlannedRouteFittedWithLengthAndModeAndCloses() throws Exception {
		ActivityController<RouteActivity> rc = RouteScreenTest.openRoute();
		Point start = new Point(11878890, 3202140), end = RouteScreenTest.ZSL;
		RouteScreenTest.arrive(rc, 1, "夫子庙", start);
		RouteScreenTest.arrive(rc, 2, "中山陵", end);
		// The walk button selects walking, hence 步行 in the title, and with both points set it
		// starts navigation.
		rc.get().findViewById(R.id.imageButtonWark).performClick();

		NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, RouteScreenTest.next()).setup().get();
		MapRenderer r = ((MapView) navi.findViewById(R.id.glView_navi)).getMapRenderer();
		// field gives the renderer's annotations list; the test waits until both endpoints are
		// marked.
		List<Annotation> annos = field(r, "annotations");
		waitFor(() -> annos.size() == 2);
		assertEquals("步行  全程约7.4公里", ((TextView) navi.findViewById(R.id.navi_title)).getText().toString());
		assertEquals(start, field(annos.get(0), "pos"));
		assertEquals(end, field(annos.get(1), "pos"));
		// The centre is the midpoint ((11878890+11884840)/2, (3202140+3206450)/2) =
		// (11881865,3204295), with the zoom above level 9.
		assertEquals(new Point((start.x + end.x) / 2, (start.y + end.y) / 2), r.getWorldCenter());
		assertTrue(r.getZoomLevel() > 9);

		navi.findViewById(R.id.ButtonCloseNavi).performClick();
		assertTrue(navi.isFinishing());
	}
}
