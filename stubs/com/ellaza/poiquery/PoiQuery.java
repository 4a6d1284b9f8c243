// Stand-in for the POI search engine: searches the engine POI file pois.txt
// (type|typeName|name|address|regionName|phone|lon|lat) inside the region set by setWmrId,
// nearest first, ten readable results per page, answering with event 4 on the main looper.
package com.ellaza.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.mapdal.WorldManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiQuery {
	/** 查询完成事件 */
	private static final int EVENT_QUERY_COMPLETE = 4;
	private static final int PAGE_SIZE = 10;

	private static PoiQuery instance;
	private static List<PoiFavorite> enginePois;

	private int wmrId;
	private int mode;
	private EventHandler callback;
	private List<PoiFavorite> results = new ArrayList<PoiFavorite>();
	private int readable;

	public interface EventHandler {
		void onPoiQuery(int eventId, int errorCode, Object obj);
	}

	public static synchronized PoiQuery getInstance() {
		if (instance == null)
			instance = new PoiQuery();
		return instance;
	}

	public void init(PoiQueryInitParams params) {
		getEnginePois();
	}

	public void setWmrId(int id) {
		wmrId = id;
	}

	/** 0 在线，1 离线；存根两种方式都查同一份数据 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCallback(EventHandler handler) {
		callback = handler;
	}

	public void queryByKeyword(String keyword, Point center, Object userData) {
		search(keyword, -1, center, userData);
	}

	public void queryNearby(Point center, int type, Object userData) {
		search(null, type, center, userData);
	}

	public void queryNearbyKeyword(String keyword, Point center, Object userData) {
		search(keyword, -1, center, userData);
	}

	/** 再放出后十条结果 */
	public void loadNextPage(Object userData) {
		readable = Math.min(results.size(), readable + PAGE_SIZE);
		complete(userData);
	}

	public int getTotalResultNumber() {
		return results.size();
	}

	/** 未放出的结果为 null */
	public PoiFavoriteInfo getResultAsPoiFavoriteInfo(int i) {
		return i < readable ? new PoiFavoriteInfo(results.get(i)) : null;
	}

	/** 引擎POI全集，地图存根点选POI时也用 */
	public static synchronized List<PoiFavorite> getEnginePois() {
		if (enginePois == null) {
			List<PoiFavorite> list = new ArrayList<PoiFavorite>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					PoiQuery.class.getResourceAsStream("pois.txt"), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					String[] f = line.split("\\|");
					PoiFavorite fav = new PoiFavorite();
					fav.type = Integer.parseInt(f[0]);
					fav.typeName = f[1];
					fav.name = f[2];
					fav.address = f[3];
					fav.regionName = f[4];
					fav.phoneNumber = f[5];
					fav.pos = new Point((int) Math.round(Double.parseDouble(f[6]) * 100000),
							(int) Math.round(Double.parseDouble(f[7]) * 100000));
					list.add(fav);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			enginePois = list;
		}
		return enginePois;
	}

	private void search(String keyword, int type, final Point center, Object userData) {
		List<PoiFavorite> found = new ArrayList<PoiFavorite>();
		WorldManager wm = WorldManager.getInstance();
		for (PoiFavorite fav : getEnginePois()) {
			if ((keyword != null ? fav.name.contains(keyword) : fav.type == type) && wm.regionContains(wmrId, fav.pos))
				found.add(fav);
		}
		final double cos = Math.cos(Math.toRadians(center.y / 100000.0));
		Collections.sort(found, new Comparator<PoiFavorite>() {
			@Override
			public int compare(PoiFavorite a, PoiFavorite b) {
				return Double.compare(dist(a.pos), dist(b.pos));
			}

			private double dist(Point p) {
				return Math.hypot((p.x - center.x) * cos, p.y - center.y);
			}
		});
		results = found;
		readable = Math.min(found.size(), PAGE_SIZE);
		complete(userData);
	}

	/** 调用返回后在主线程回调 */
	private void complete(final Object userData) {
		final EventHandler h = callback;
		if (h == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				h.onPoiQuery(EVENT_QUERY_COMPLETE, 0, userData);
			}
		});
	}
}
