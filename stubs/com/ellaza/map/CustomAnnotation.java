// Stand-in for the map engine's bitmap annotation: the marker's bitmap and its number text.
package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CustomAnnotation extends Annotation {
	Bitmap icon;
	String iconText;
	int iconTextColor;
	Vector2DF iconTextPivot;

	public CustomAnnotation(int zLevel, Point pos, int id, Vector2DF pivot, Bitmap icon) {
		super(zLevel, pos, id, pivot);
		this.icon = icon;
	}

	public void setIconText(String text, int color, Vector2DF pivot) {
		iconText = text;
		iconTextColor = color;
		iconTextPivot = pivot;
	}

	@Override
	public void freeNativeMemeory() {
		icon = null;
	}
}
