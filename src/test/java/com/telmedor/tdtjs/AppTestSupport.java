package com.telmedor.tdtjs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.polymerization.aggregat.utils.PointClusterManager;
import com.telmedor.tdtjs.utils.GlobalVar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import webservice.WebService;

/**
 * Base of the app's tests: the web-service stand-in on 127.0.0.1, the app pointed at it, and a wait
 * that idles the main looper while HTTP calls finish on their threads.
 */
public abstract class AppTestSupport {
	protected WebService ws;
	protected GlobalVar g;

	@Before
	public void startService() throws Exception {
		// 点聚合管理器是单例：每个测试从新的开始
		PointClusterManager.getInstance().onDestroy();
		ws = WebService.start();
		g = (GlobalVar) RuntimeEnvironment.getApplication();
		g.webRoot = ws.root();
		g.mapBarWebRoot = ws.mapBarRoot();
	}

	@After
	public void stopService() {
		PointClusterManager.getInstance().onDestroy();
		ws.stop();
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Reads a field of a stand-in that keeps state the app sets but never reads back. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// 在父类中找
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Waits until the service received a request on that path, and gives the latest one. */
	protected String received(String path) {
		waitFor(() -> !ws.received(path).isEmpty());
		List<String> all = ws.received(path);
		return all.get(all.size() - 1);
	}
}
