/*
 * Checks JsonDataAsync with a main-looper Handler that copies each Message into a list. The cases
 * are a good GET, an unreachable port and a missing path. Each one must be answered by exactly one
 * message whose what is the 42 given to the constructor.
 */
package com.telmedor.tdtjs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaza.controller.task.JsonDataAsync;
import com.telmedor.tdtjs.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** JsonDataAsync: a GET with retries, answered by one Message on the caller's handler. */
@RunWith(RobolectricTestRunner.class)
public class JsonDataAsyncTest extends AppTestSupport {
	private final List<Message> got = new ArrayList<>();

	private Message get(String url) {
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain makes a copy because the framework recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		new JsonDataAsync(h, 42).execute(url);
		waitFor(() -> !got.isEmpty());
		assertEquals(1, got.size());
		assertEquals(42, got.get(0).what);
		return got.get(0);
	}

	@Test
	public void getDeliversBody() {
		Message m = get(ws.root() + "/tdtjs/latest.json");
		assertEquals(0, m.arg1);
		assertTrue(((String) m.obj).startsWith("{"));
		assertEquals(1, ws.received("/tdtjs/latest.json").size());
	}

	@Test
	public void unreachableUrlFailsAfterRetries() throws Exception {
		int port;
		// Binding port 0 gets a free port, which the try block closes at once, so the later GET
		// finds nothing listening there.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		Message m = get("http://127.0.0.1:" + port + "/x");
		// arg1 1 with a null obj is the failure reply, sent once every attempt to connect has
		// failed.
		assertEquals(1, m.arg1);
		assertNull(m.obj);
	}

	@Test
	public void notFoundRetriesThenLastReplyIsTaken() {
		Message m = get(ws.root() + "/no where");
		// Three requests on the path are the retries; the last reply, with an empty body, is still
		// delivered with arg1 0.
		assertEquals(3, ws.received("/no where").size());
		assertEquals(0, m.arg1);
		assertEquals("", m.obj);
	}
}
