/*
 * Builds a main screen with three thematic types. Under mapbardata/data on external storage it
 * writes a config, a one-colour 20x20 icon per type and a points file per type, then starts
 * MainActivity and waits for the load. Tests read clusters back from the renderer's annotations as
 * sorted text. They read search results from the intent the screen starts for its list.
 * LayerPanelTest reuses these helpers.
 */
package com.telmedor.tdtjs.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.ellaza.polymerization.aggregat.PointCluster;
import com.ellaza.polymerization.aggregat.utils.PointClusterManager;
import com.ellaza.polymerization.controller.utils.DBManager;
import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.entities.TdtPoiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Thematic points from external storage loaded, clustered on the map, searched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointClusterTest extends AppTestSupport {
	/**
	 * Pure colours let shown tell the lone-point icons apart by their centre pixel.
	 */
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

	/** The manager is a singleton outside Robolectric's reset: each test starts a fresh one. */
	static void write(String name, String text) throws Exception {
		// Names are relative to mapbardata/data, where config/config.txt and the per-type files
		// sit.
		File f = new File(Environment.getExternalStorageDirectory(), "mapbardata/data/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String points(String name, int n, double lon, double lat) {
		StringBuilder sb = new StringBuilder();
		// Each line is id_name_lon,lat, and only the first point's name carries the 夫子庙 prefix, so
		// each type has one match for that search. The other points step 0.00001 degrees east, so
		// all n sit almost on one spot.
		for (int i = 0; i < n; i++)
			sb.append(i + 1).append('_').append(i == 0 ? "夫子庙" + name : name + i).append('_')
					.append(lon + i * 0.00001).append(',').append(lat).append('\n');
		return sb.toString();
	}

	/** 公安 70 points at the centre, 水利 12 lower left, 邮政 3 upper right and one alone above. */
	static MainActivity start() throws Exception {
		// Storage must read as mounted before the files are written and before the activity loads
		// them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[][] types = { { "公安_1", "ga" }, { "水利_1", "sl" }, { "邮政_1", "yz" } };
		int[] colors = { RED, BLUE, GREEN };
		StringBuilder config = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// One config line per type: type name, comma, icon path.
			config.append(types[i][0]).append(",/mapbardata/data/icon/").append(types[i][1]).append(".png\n");
			Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
			b.eraseColor(colors[i]);
			File f = new File(Environment.getExternalStorageDirectory(), "mapbardata/data/icon/" + types[i][1] + ".png");
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		write("config/config.txt", config.toString());
		write("公安_1.txt", points("派出所", 70, 118.78, 32.04));
		write("水利_1.txt", points("水文站", 12, 118.70, 32.00));
		// Point 4 lies at 32.15, well north of the three 邮政 points at 32.10, so it stays alone on
		// the map.
		write("邮政_1.txt", points("邮局", 3, 118.84, 32.10) + "4_鼓楼邮局_118.78,32.15\n");
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// clusterLoad marks the end of loading; tests that read clusters still wait for a finished
		// pass through shown.
		waitFor(() -> act.clusterLoad);
		return act;
	}

	/** What the clusters show once a pass is done: "count/icon number" or the type icon's layer. */
	static List<String> shown(MainActivity act) {
		// Annotations are read only after the PointCluster singleton's isCreation field is true.
		waitFor(() -> field(PointCluster.getInstance(), "isCreation"));
		List<String> out = new ArrayList<>();
		for (Object a : (List<?>) field(act.mRenderer, "annotations")) {
			String text = field(a, "iconText");
			Bitmap icon = field(a, "icon");
			// A cluster has its count as iconText and one of the point_01..03 assets as icon, and
			// the matching asset's number is appended. For example, 12 水利 points drawn with
			// point_02.png give 12/2. A lone point has no text and its type icon, named by its
			// centre pixel.
			if (text != null) {
				for (int i = 1; i <= 3; i++)
					if (icon.sameAs(asset(act, "point_0" + i + ".png")))
						text += "/" + i;
				out.add(text);
			} else {
				int c = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
				out.add(c == RED ? "公安" : c == BLUE ? "水利" : c == GREEN ? "邮政" : "?");
			}
		}
		// Sorting makes the result independent of annotation order.
		Collections.sort(out);
		return out;
	}

	static Bitmap asset(MainActivity act, String name) {
		try {
			return BitmapFactory.decodeStream(act.getAssets().open(name));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The SearchListActivity the map screen opened last, or null. */
	static Intent listed(MainActivity act) {
		// getNextStartedActivity removes the intent it returns, so each call sees only activities
		// started since the previous call, and null when there are none.
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void loadsClustersAndReclustersOnZoom() throws Exception {
		MainActivity act = start();
		// At the start zoom: 12 水利 on asset 2, 3 邮政 on asset 3, 70 公安 on asset 1, and the lone 邮政
		// point.
		assertEquals(Arrays.asList("12/2", "3/3", "70/1", "邮政"), shown(act));
		// 每次读取只返回该分类的点
		DBManager db = new DBManager();
		assertEquals(70, db.getData("公安_1").size());
		assertEquals(12, db.getData("水利_1").size());
		for (int i = 0; i < 3; i++)
			act.c.imageButtonZoomin.performClick();
		// Three zoom-in steps and 300 ms of looper time trigger a new pass, after which only a
		// single 公安 point icon shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Arrays.asList("公安"), shown(act));
	}

	@Test
	public void searchBoxListsThematicMatches() throws Exception {
		MainActivity act = start();
		act.c.editTextSearch.requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		act.c.editTextSearch.setText("夫子庙");
		// The Enter key on the search box starts the search, which ends by opening the list
		// activity.
		act.c.editTextSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent i = listed(act);
		// One 夫子庙 match per type gives 3.
		assertEquals(3, i.getIntExtra("thematicNum", -1));
		@SuppressWarnings("unchecked")
		List<TdtPoiInfo> list = (List<TdtPoiInfo>) i.getSerializableExtra("list");
		// The thematic matches come last in the list, and the 公安 one is third from the end.
		assertEquals("夫子庙派出所", list.get(list.size() - 3).name);
	}

	@Test
	public void searchesByCategoryAndPage() throws Exception {
		MainActivity act = start();
		PointClusterManager m = act.mPointClusterManager;
		ArrayList<String> types = new ArrayList<>(Arrays.asList("公安", "邮政"));
		m.getPointDataByCategory(types, 1, 50);
		// Page 1 of size 50 over 公安 and 邮政 is full.
		assertEquals(50, listed(act).getIntExtra("thematicNum", -1));
		// getPageCount gives 74 here, the 70 公安 plus 4 邮政 points, so page 2 holds 74 - 50 = 24.
		assertEquals(74, m.getPageCount());
		m.getPointDataByCategory(types, 2, 50);
		assertEquals(24, listed(act).getIntExtra("thematicNum", -1));
		m.getPointDataByCategorySingle("水利", 2, 10);
		// 水利 has 12 points: page 2 of size 10 holds 2.
		assertEquals(2, listed(act).getIntExtra("thematicNum", -1));
		m.getPointDataByCategorySingle("全部类型", 9, 10);
		// 全部类型 covers all 86 points (70 + 12 + 4): page 9 of size 10 holds 86 - 80 = 6.
		assertEquals(6, listed(act).getIntExtra("thematicNum", -1));
		m.getPointDataByKeySingle("邮政", "夫子庙", 1, 10);
		// The key search inside 邮政 matches only its 夫子庙 point.
		assertEquals(1, listed(act).getIntExtra("thematicNum", -1));
		m.getPointDataByCategorySingle("消防", 1, 10);
		// A type that is not configured still opens the list, with 0 results.
		assertEquals(0, listed(act).getIntExtra("thematicNum", -1));
		m.getPointDataByCategory(new ArrayList<>(), 1, 10);
		// An empty type list opens no list at all.
		assertNull(listed(act));
	}

	@Test
	public void laterLoadUpdatesTheTables() throws Exception {
		MainActivity act = start();
		// The new config drops 水利 and the 邮政 file gains a point. updateFile reloads in the
		// background and logs a third message on the cluster tag when it is done.
		write("config/config.txt", "公安_1,/mapbardata/data/icon/ga.png\n邮政_1,/mapbardata/data/icon/yz.png\n");
		write("邮政_1.txt", points("邮局", 4, 118.84, 32.10) + "5_鼓楼邮局_118.78,32.15\n");
		act.mPointClusterManager.updateFile();
		waitFor(() -> ShadowLog.getLogsForTag("cluster").size() == 3);
		// Now 4 邮政 points cluster on asset 3 beside the lone point, and 水利 is gone.
		assertEquals(Arrays.asList("4/3", "70/1", "邮政"), shown(act));
		act.mPointClusterManager.getPointDataByCategorySingle("邮政", 1, 10);
		assertEquals(5, listed(act).getIntExtra("thematicNum", -1));
		act.mPointClusterManager.getPointDataByCategorySingle("水利", 1, 10);
		assertEquals(0, listed(act).getIntExtra("thematicNum", -1));
		// An empty config removes every type, so the map shows no points and 全部类型 finds none.
		write("config/config.txt", "");
		act.mPointClusterManager.updateFile();
		waitFor(() -> shown(act).isEmpty());
		act.mPointClusterManager.getPointDataByCategorySingle("全部类型", 1, 10);
		assertEquals(0, listed(act).getIntExtra("thematicNum", -1));
	}
}
