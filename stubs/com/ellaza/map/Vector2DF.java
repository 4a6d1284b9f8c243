// Stand-in for the map engine's float vector (pivots, anchors).
package com.ellaza.map;

public class Vector2DF {
	public float x;
	public float y;

	public Vector2DF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
