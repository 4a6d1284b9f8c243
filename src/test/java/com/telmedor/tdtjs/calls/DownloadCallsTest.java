/*
 * Runs PvfDownLoad against Robolectric's ShadowDownloadManager. Each test enqueues a download and
 * reads the id that PvfDownLoad stores in preferences. It then sends the completion broadcast by
 * hand and checks the toast and the stored id. The last test covers TimeUtil's
 * hours:minutes:seconds format.
 */
package com.telmedor.tdtjs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telmedor.tdtjs.update.PreferencesUtils;
import com.telmedor.tdtjs.update.PvfDownLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader_demo.util.TimeUtil;

/** The offline-data downloads' calls: PvfDownLoad through the system DownloadManager, and the remaining-time format. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

	private PvfDownLoad start(int type) {
		// The last argument picks the saved name: type 2 writes base.pvf in the download folder,
		// while type 0 keeps the given jiangsu.pvf.
		PvfDownLoad d = new PvfDownLoad(app, "http://127.0.0.1/tdtjs/jiangsu.pvf", "jiangsu.pvf", "", "title", "desc", type);
		d.execute();
		return d;
	}

	private void complete(long id) {
		// The receiver runs on the main looper, so the looper is idled before toasts or
		// preferences are checked.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void enqueuesKeepsIdAndToastsOnCompletion() {
		PvfDownLoad d = start(2);
		// execute stores the DownloadManager id under APK_DOWNLOAD_ID; the tests read it back from
		// preferences rather than from the download manager.
		long id = PreferencesUtils.getLong(app, d.APK_DOWNLOAD_ID);
		ShadowDownloadManager sdm = shadowOf(dm);
		assertEquals(1, sdm.getRequestCount());
		String dest = shadowOf(sdm.getRequest(id)).getDestination().getPath();
		assertTrue(dest, dest.endsWith("/" + PvfDownLoad.DOWNLOAD_FOLDER_NAME + "/base.pvf"));

		// Marking the request successful lets the receiver treat the broadcast as a finished
		// download; without it the broadcast is ignored, as the next test shows.
		shadowOf(sdm.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(id);
		assertEquals("底图数据更新完成", ShadowToast.getTextOfLatestToast());
		// After a handled completion the stored id is reset to -1.
		assertEquals(-1, PreferencesUtils.getLong(app, d.APK_DOWNLOAD_ID));
	}

	@Test
	public void otherOrUnfinishedDownloadIsIgnored() {
		PvfDownLoad d = start(1);
		long id = PreferencesUtils.getLong(app, d.APK_DOWNLOAD_ID);
		// A broadcast for a different id gives no toast, and the stored id's own broadcast is
		// ignored too while its status is not successful.
		complete(id + 100);
		complete(id);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Ignored broadcasts leave the stored id unchanged.
		assertEquals(id, PreferencesUtils.getLong(app, d.APK_DOWNLOAD_ID));
	}

	@Test
	public void secondExecuteReplacesTheFirstDownload() {
		PvfDownLoad d = start(0);
		long first = PreferencesUtils.getLong(app, d.APK_DOWNLOAD_ID);
		// A second execute on the same object removes the first request, so the shadow still holds
		// one request, now under a new id.
		d.execute();
		ShadowDownloadManager sdm = shadowOf(dm);
		assertEquals(1, sdm.getRequestCount());
		long second = PreferencesUtils.getLong(app, d.APK_DOWNLOAD_ID);
		assertTrue(second != first);
		assertTrue(shadowOf(sdm.getRequest(second)).getDestination().getPath().endsWith("/jiangsu.pvf"));
	}

	@Test
	public void secondsAsHoursMinutesSeconds() {
		assertEquals("00:01:05", TimeUtil.seconds2HH_mm_ss(65));
		// 3607 s is 1 h, 0 min and 7 s.
		assertEquals("01:00:07", TimeUtil.seconds2HH_mm_ss(3607));
		assertEquals("01:02:05", TimeUtil.seconds2HH_mm_ss(3725));
		// Hours are not capped at two digits: 360000 s gives 100 h.
		assertEquals("100:00:00", TimeUtil.seconds2HH_mm_ss(360000));
	}
}
