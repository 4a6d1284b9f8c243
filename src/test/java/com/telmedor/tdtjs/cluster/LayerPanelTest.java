/*
 * Opens the layer panel on the main screen built by PointClusterTest.start. Checks that the three
 * base-map buttons select one at a time and set the renderer's basicMap, building and wmtsEnabled
 * fields. Checks that the thematic toggles change which clusters show. Checks that the cluster row
 * is hidden when a configured points file is missing.
 */
package com.telmedor.tdtjs.cluster;

import static com.telmedor.tdtjs.cluster.PointClusterTest.shown;
import static com.telmedor.tdtjs.cluster.PointClusterTest.start;
import static com.telmedor.tdtjs.cluster.PointClusterTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/** The layer panel's base maps and thematic toggles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LayerPanelTest extends AppTestSupport {

	static View open(MainActivity act) {
		// The click shows the panel through the main looper, which is idled before the panel view
		// is looked up.
		act.c.imageButtonLayer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return act.findViewById(R.id.linearLayoutcluster);
	}

	/**
	 * Order of the flags: 2D, 3D, raster.
	 */
	static boolean[] selected(MainActivity act) {
		return new boolean[] { act.findViewById(R.id.imageButton2d).isSelected(),
				act.findViewById(R.id.imageButton3d).isSelected(), act.findViewById(R.id.imageButtonRaster).isSelected() };
	}

	/** Taps a thematic toggle once the last clustering pass is done (a tap during a pass is dropped). */
	static void toggle(MainActivity act, int id) {
		// shown waits for the clustering pass to finish, so the tap lands between passes.
		shown(act);
		act.findViewById(id).performClick();
	}

	@Test
	public void baseMapsSetTheRendererAndTogglesRequery() throws Exception {
		MainActivity act = start();
		assertEquals(View.VISIBLE, open(act).getVisibility());
		// Raster turns basicMap off and enables every wmts layer but the first.
		act.findViewById(R.id.imageButtonRaster).performClick();
		assertArrayEquals(new boolean[] { false, false, true }, selected(act));
		assertFalse(field(act.mRenderer, "basicMap"));
		assertArrayEquals(new boolean[] { false, true, true, true, true, true, true }, field(act.mRenderer, "wmtsEnabled"));
		act.findViewById(R.id.imageButton2d).performClick();
		assertArrayEquals(new boolean[] { true, false, false }, selected(act));
		assertTrue(field(act.mRenderer, "basicMap"));
		assertFalse(field(act.mRenderer, "building"));
		// 2D clears all seven wmts flags and turns buildings off; 3D then turns buildings back on.
		assertArrayEquals(new boolean[7], field(act.mRenderer, "wmtsEnabled"));
		act.findViewById(R.id.imageButton3d).performClick();
		assertArrayEquals(new boolean[] { false, true, false }, selected(act));
		assertTrue(field(act.mRenderer, "building"));

		toggle(act, R.id.imageButtonGA);
		// With 公安 off, the 12 水利 points, the 3 邮政 points and the single 邮政 point remain; the
		// 70-point cluster is gone.
		assertEquals(Arrays.asList("12/2", "3/3", "邮政"), shown(act));
	}

	@Test
	public void noThematicLayerLeftClearsThePoints() throws Exception {
		MainActivity act = start();
		open(act);
		toggle(act, R.id.imageButtonGA);
		toggle(act, R.id.imageButtonSL);
		toggle(act, R.id.imageButtonYZ);
		// With all three types off no point shows; turning 水利 on again brings back only its
		// 12-point cluster.
		assertEquals(Collections.emptyList(), shown(act));
		toggle(act, R.id.imageButtonSL);
		assertEquals(Arrays.asList("12/2"), shown(act));
	}

	@Test
	public void clusterRowHiddenWithoutPoints() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The config names 公安_1, but this test writes no points file for it.
		write("config/config.txt", "公安_1,/mapbardata/data/icon/ga.png\n");
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The load logs twice on the cluster tag; the second entry is the missing-data-file
		// message.
		waitFor(() -> ShadowLog.getLogsForTag("cluster").size() == 2);
		assertEquals("找不到数据文件", ShadowLog.getLogsForTag("cluster").get(1).msg);
		// With no points loaded the cluster row of the panel is GONE.
		assertEquals(View.GONE, open(act).getVisibility());
	}
}
