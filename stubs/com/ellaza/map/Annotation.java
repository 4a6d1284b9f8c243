// Stand-in for the map engine's annotation: a marker's place and flags, kept as plain state.
package com.ellaza.map;

import android.graphics.Point;

public class Annotation {
	final int zLevel;
	final Point pos;
	final int id;
	final Vector2DF pivot;
	boolean clickable;
	boolean selected;
	boolean hidden;
	String title;
	CalloutStyle calloutStyle = new CalloutStyle();

	Annotation(int zLevel, Point pos, int id, Vector2DF pivot) {
		this.zLevel = zLevel;
		this.pos = new Point(pos);
		this.id = id;
		this.pivot = pivot;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CalloutStyle getCalloutStyle() {
		return calloutStyle;
	}

	public void setCalloutStyle(CalloutStyle calloutStyle) {
		this.calloutStyle = calloutStyle;
	}

	/** 引擎里释放本地内存；基类不持有资源 */
	public void freeNativeMemeory() {
	}
}
