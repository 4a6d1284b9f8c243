// Stand-in for the map engine's world (region) manager over the small table regions.txt:
// id|parent|name|minX|minY|maxX|maxY, boxes in the app's scale (x = lon*100000, y = lat*100000).
package com.ellaza.mapdal;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WorldManager {
	private static WorldManager instance;
	final List<Region> regions = new ArrayList<Region>();

	static class Region {
		int id;
		int parent;
		String name;
		Rect box;
	}

	public static synchronized WorldManager getInstance() {
		if (instance == null) {
			instance = new WorldManager();
			instance.init();
		}
		return instance;
	}

	public void init() {
		regions.clear();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				WorldManager.class.getResourceAsStream("regions.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|");
				Region r = new Region();
				r.id = Integer.parseInt(f[0]);
				r.parent = Integer.parseInt(f[1]);
				r.name = f[2];
				r.box = new Rect(Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6]));
				regions.add(r);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void cleanup() {
		regions.clear();
	}

	/** 包含该点的最深一级区域（同级重叠时取面积最小的），都不含时为根 0 */
	public int getPedIdByPosition(Point p) {
		Region best = null;
		int bestDepth = -1;
		for (Region r : regions) {
			if (!r.box.contains(p.x, p.y))
				continue;
			int depth = depth(r);
			if (depth > bestDepth || (depth == bestDepth && area(r) < area(best))) {
				best = r;
				bestDepth = depth;
			}
		}
		return best == null ? 0 : best.id;
	}

	/** 点是否落在该区域或其下级区域里（供POI检索存根用） */
	public boolean regionContains(int id, Point p) {
		for (Region r = find(getPedIdByPosition(p)); r != null; r = r.id == r.parent ? null : find(r.parent)) {
			if (r.id == id)
				return true;
		}
		return id == 0;
	}

	private Region find(int id) {
		for (Region r : regions) {
			if (r.id == id)
				return r;
		}
		return null;
	}

	private int depth(Region r) {
		int d = 0;
		while (r != null && r.id != r.parent) {
			r = find(r.parent);
			d++;
		}
		return d;
	}

	private static long area(Region r) {
		return (long) r.box.width() * r.box.height();
	}
}
