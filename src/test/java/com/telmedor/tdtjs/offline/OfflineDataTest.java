/*
 * Checks offline data packages: the four downloaded from the local data screen, the start-up
 * version check that offers them, one outdated version, an unreadable reply, a failed download and
 * a screen left mid-download. rows() turns each visible list row into one string, and recorded()
 * reads the version stored for each package type. Together they let a test compare both the screen
 * and the database with fixed values. openAndDownload builds the data screen from an intent and
 * waits until all four rows show completion.
 */
package com.telmedor.tdtjs.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.menu.LocalDataActivity;
import com.telmedor.tdtjs.entities.PackageDownLoad;
import com.telmedor.tdtjs.utils.SqlDBMgr;
import com.telmedor.tdtjs.utils.SqlDBMgr.DATA_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The offline packages downloaded from LocalDataActivity, and the start's version check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OfflineDataTest extends AppTestSupport {

	/** Each visible row of the download list: name and version, sizes, percent, state, progress. */
	private static List<String> rows(Activity act) {
		// Only laid-out children are read, so all four rows must fit on the w360dp-h640dp screen
		// set for this class. Each row becomes name|done/total|percent|state|progress.
		ListView lv = act.findViewById(R.id.lvDownloadFileList);
		List<String> rows = new ArrayList<>();
		for (int k = 0; k < lv.getChildCount(); k++) {
			View r = lv.getChildAt(k);
			rows.add(text(r, R.id.tvFileName) + "|" + text(r, R.id.tvDownloadSize) + "/" + text(r, R.id.tvTotalSize) + "|"
					+ text(r, R.id.tvPercent) + "|" + text(r, R.id.tvText) + "|" + ((ProgressBar) r.findViewById(R.id.pbProgress)).getProgress());
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int[] recorded() {
		SqlDBMgr db = new SqlDBMgr(g);
		// Each version is stored at its type's ordinal in four slots, so every DATA_TYPE ordinal
		// must be below 4.
		int[] v = new int[4];
		for (DATA_TYPE t : DATA_TYPE.values())
			v[t.ordinal()] = db.getVersion(t);
		return v;
	}

	private LocalDataActivity openAndDownload(Intent intent) {
		assertEquals(LocalDataActivity.class.getName(), intent.getComponent().getClassName());
		LocalDataActivity act = Robolectric.buildActivity(LocalDataActivity.class, intent).setup().get();
		// Waits for exactly four rows, all in the done state; a fifth row or a failed one keeps it
		// waiting.
		waitFor(() -> rows(act).size() == 4 && rows(act).stream().allMatch(r -> r.contains("下载完成")));
		return act;
	}

	@Test
	public void downloadButtonDownloadsFourPackages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> g.VersionInfo != null);
		// menu entry 1 and the download button both open the offline data screen
		main.findViewById(R.id.imageButtonMenu).performClick();
		waitFor(() -> main.findViewById(R.id.imageButtonMenu1) != null);
		main.findViewById(R.id.imageButtonMenu1).performClick();
		assertEquals(LocalDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.imageButtonDownLoad).performClick();
		LocalDataActivity act = openAndDownload(shadowOf(main).getNextStartedActivity());

		assertEquals(List.of("离线地图功能包 （必要）  v3|0.01M/0.01M|100%|下载完成|100",
				"江苏离线地图数据包  v5|0.01M/0.01M|100%|下载完成|100",
				"离线导航功能包 （必要）  v2|0.01M/0.01M|100%|下载完成|100",
				"江苏离线导航数据包  v4|0.01M/0.01M|100%|下载完成|100"), rows(act));
		// Each of the four files is written in full, 8192 bytes, under tdtjs/app/cn on external
		// storage. The versions shown in the rows, 3, 5, 2 and 4, are the ones recorded.
		for (String f : new String[] { "base.pvf", "jiangsu.pvf", "base.dat", "jiangsu.dat" })
			assertEquals(8192, new File(Environment.getExternalStorageDirectory(), "tdtjs/app/cn/" + f).length());
		assertArrayEquals(new int[] { 3, 5, 2, 4 }, recorded());

		// each package reported at start (0) and at completion (1); the posts may arrive in any order
		waitFor(() -> ws.received("/s/l/p_set").size() == 8);
		List<String> reports = new ArrayList<>();
		for (String body : ws.received("/s/l/p_set")) {
			// Each body is reduced to version:type. Sorting these strings gives a fixed order, so
			// each of the 4 versions × 2 types must appear exactly once.
			PackageDownLoad p = new Gson().fromJson(body, PackageDownLoad.class);
			reports.add(p.package_version + ":" + p.package_type);
		}
		reports.sort(null);
		assertEquals(List.of("2:0", "2:1", "3:0", "3:1", "4:0", "4:1", "5:0", "5:1"), reports);
	}

	@Test
	public void startCheckLeadsToDownloadsThenIsQuiet() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现最新的离线数据包", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		openAndDownload(shadowOf(main).getNextStartedActivity());

		// all four versions recorded: the next start finds nothing to update
		g.VersionInfo = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> g.VersionInfo != null);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void oneOutdatedPackageAsksForUpdate() {
		SqlDBMgr db = new SqlDBMgr(g);
		// Three versions match what a full download records (3, 5 and 2), but the last is 2
		// instead of 4, and that alone is enough to raise the dialog.
		db.setVersion(DATA_TYPE.URL_MAP_BASE_VERSION, 3);
		db.setVersion(DATA_TYPE.URL_MAP_JIANGSU_VERSION, 5);
		db.setVersion(DATA_TYPE.URL_NAV_BASE_VERSION, 2);
		db.setVersion(DATA_TYPE.URL_NAV_JIANGSU_VERSION, 2);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现最新的离线数据包", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leftScreenNoLongerRecordsOrReports() {
		ActivityController<LocalDataActivity> first = Robolectric.buildActivity(LocalDataActivity.class).setup();
		waitFor(() -> ws.received("/s/l/p_set").size() == 8);
		// The first screen is destroyed once its eight reports arrive. The second screen's
		// download adds eight more, and half a second later the count must still be 16.
		first.pause().stop().destroy();
		openAndDownload(new Intent(g, LocalDataActivity.class));
		waitFor(() -> ws.received("/s/l/p_set").size() >= 16);
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(16, ws.received("/s/l/p_set").size());
	}

	@Test
	public void unreadableVersionsAskNothing() {
		g.webRoot = ws.root() + "/s/msg/get?";// 答复的是消息列表，不是版本信息
		Robolectric.buildActivity(MainActivity.class).setup();
		// Polls the wall clock for a full second, so a late answer would have time to land before
		// the checks that nothing was read or asked.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(g.VersionInfo);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedDownloadShowsItsState() {
		// A missing path makes every package fail: each row shows version -1, 0.00M of an unknown
		// size, 0% and progress 0, and no version is recorded.
		g.webRoot = ws.root() + "/gone";
		LocalDataActivity act = Robolectric.buildActivity(LocalDataActivity.class).setup().get();
		waitFor(() -> rows(act).size() == 4 && rows(act).stream().allMatch(r -> r.endsWith("|下载失败|0")));
		assertEquals("离线地图功能包 （必要）  v-1|0.00M/--|0%|下载失败|0", rows(act).get(0));
		assertArrayEquals(new int[4], recorded());
	}
}
