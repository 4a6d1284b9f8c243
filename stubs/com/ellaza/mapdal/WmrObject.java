// Stand-in for the map engine's region object: looks its children up in WorldManager's table.
package com.ellaza.mapdal;

public class WmrObject {
	private final int id;

	public WmrObject(int id) {
		this.id = id;
	}

	/** 子区域的id，没有时 -1 */
	public int getChildIdByName(String name) {
		for (WorldManager.Region r : WorldManager.getInstance().regions) {
			if (r.parent == id && r.id != id && r.name.equals(name))
				return r.id;
		}
		return -1;
	}
}
