/*
 * Launches MainActivity against the local web service and waits for the renderer. It then checks
 * the renderer's starting settings and the app's first two requests. Last, it draws the window
 * into a PNG under target.
 */
package com.telmedor.tdtjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telmedor.tdtjs.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: MainActivity opens, the map gets ready, state 0 is reported; a screenshot is written. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest extends AppTestSupport {

	@Test
	public void startReadiesMapAndReportsState() throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The renderer reaches the application asynchronously, so waitFor idles the main looper
		// until it is set; reading it earlier gives null.
		waitFor(() -> g.getmRenderer() != null);
		assertEquals(9f, g.getmRenderer().getZoomLevel(), 0f);
		assertEquals(true, field(g.getmRenderer(), "building"));
		assertEquals("res/map3_style_sheet_base.json", field(g.getmRenderer(), "styleSheet"));
		assertEquals(g.mPoiQuery, com.ellaza.poiquery.PoiQuery.getInstance());
		assertEquals(act, field(act.mPointClusterManager, "listener"));
		// This only waits for the latest.json request to arrive; received throws AssertionError
		// after 10 s if it never comes.
		received("/tdtjs/latest.json");
		// received returns the body of the latest request on that path, which must report state
		// type 0.
		assertTrue(received("/s/l/s_set").contains("\"state_type\":0"));

		View root = act.getWindow().getDecorView();
		// The size comes from the laid-out decor view; with 360x640 dp at xhdpi (scale 2) that is
		// 720x1280 pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist, otherwise FileOutputStream throws
		// FileNotFoundException and the test fails after all its checks passed.
		try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
