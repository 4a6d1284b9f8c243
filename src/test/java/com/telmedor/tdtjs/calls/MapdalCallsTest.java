/*
 * Exercises DataCache through put, get, contains, remove, expiry, destroy and cleanup. It also
 * checks TTSManager's Java-side state before any native init, including that setListener is
 * refused off the main thread. Each cache test calls init first and cleanup last because DataCache
 * is static and shared across tests.
 */
package com.telmedor.tdtjs.calls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaza.mapdal.DataCache;
import com.ellaza.mapdal.TTSManager;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The engine data layer's calls to other code: DataCache, and TTSManager's Java side before native init. */
@RunWith(RobolectricTestRunner.class)
public class MapdalCallsTest {
	private static final byte[] DATA = { 1, 2, 3, 4 };

	@Before
	public void mountStorage() {
		// Runs before every test so that external storage reads as mounted when DataCache.init is
		// called.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static long inAnHour() {
		// Expiry is given in seconds since the epoch, so an hour ahead is current millis / 1000 +
		// 3600.
		return System.currentTimeMillis() / 1000 + 3600;
	}

	@Test
	public void cacheKeepsRemovesAndDestroys() {
		DataCache.init(RuntimeEnvironment.getApplication());
		assertTrue(DataCache.put("tiles", "a", DATA, inAnHour()));
		assertTrue(DataCache.put("tiles", "b", DATA, inAnHour()));
		assertArrayEquals(DATA, DataCache.get("tiles", "a"));
		assertTrue(DataCache.contains("tiles", "a"));
		assertTrue(DataCache.remove("tiles", "a"));
		assertFalse(DataCache.contains("tiles", "a"));
		assertNull(DataCache.get("tiles", "a"));
		// Entries are keyed by group and key together: b exists in tiles but not in other.
		assertNull(DataCache.get("other", "b"));
		DataCache.destroy();
		// destroy drops the cached entries, so b is gone even though it was never removed.
		assertNull(DataCache.get("tiles", "b"));
		DataCache.cleanup();
	}

	@Test
	public void expiredEntryIsGoneOnNextGet() {
		DataCache.init(RuntimeEnvironment.getApplication());
		// Expiry one second in the past: contains still reports the entry, and only get notices
		// the expiry and removes it.
		DataCache.put("tiles", "old", DATA, System.currentTimeMillis() / 1000 - 1);
		assertTrue(DataCache.contains("tiles", "old"));
		assertNull(DataCache.get("tiles", "old"));
		assertFalse(DataCache.contains("tiles", "old"));
		DataCache.cleanup();
	}

	@Test
	public void cleanupEmptiesUntilInitFindsTheKeptFolders() {
		DataCache.init(RuntimeEnvironment.getApplication());
		DataCache.put("tiles", "a", DATA, inAnHour());
		// cleanup empties what is cached in memory, so a is not found until init runs again.
		DataCache.cleanup();
		assertNull(DataCache.get("tiles", "a"));
		DataCache.init(RuntimeEnvironment.getApplication());
		// A fresh init finds the folders that cleanup kept, so a is readable again with its
		// original bytes.
		assertArrayEquals(DATA, DataCache.get("tiles", "a"));
		DataCache.cleanup();
	}

	@Test
	public void ttsBeforeNativeInit() throws Exception {
		// Before native init there are no roles and no current role, while volume and player
		// volume are kept on the Java side and read back as set.
		assertEquals(0, TTSManager.enumTTSRoles().length);
		assertNull(TTSManager.getRole());
		assertFalse(TTSManager.isForceStop());
		TTSManager.setVolume(7);
		assertEquals(7, TTSManager.getVolume());
		TTSManager.setPlayerVolume(0.25f, 0.5f);
		float[] lr = new float[2];
		TTSManager.getPlayerVolume(lr);
		assertArrayEquals(new float[] { 0.25f, 0.5f }, lr, 0f);

		// On the test thread, which is the main looper's thread, setListener passes; the same call
		// from another thread must throw IllegalStateException.
		TTSManager.setListener(text -> {});
		AtomicReference<Throwable> off = new AtomicReference<>();
		Thread t = new Thread(() -> {
			try {
				TTSManager.setListener(text -> {});
			} catch (Throwable e) {
				off.set(e);
			}
		});
		t.start();
		// The 5 s limit on join stops a hanging call from blocking the test; off then stays null
		// and the test fails.
		t.join(5000);
		if (!(off.get() instanceof IllegalStateException))
			fail("setListener off the main thread must be refused");
	}
}
