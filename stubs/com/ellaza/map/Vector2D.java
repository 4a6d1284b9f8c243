// Stand-in for the map engine's integer vector (e.g. a range of levels).
package com.ellaza.map;

public class Vector2D {
	public int x;
	public int y;

	public Vector2D(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
