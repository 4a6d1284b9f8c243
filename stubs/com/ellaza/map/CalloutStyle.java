// Stand-in for the map engine's callout style of an annotation: only its anchor.
package com.ellaza.map;

public class CalloutStyle {
	/** 气泡相对标注图片的锚点 */
	public Vector2DF anchor = new Vector2DF(0.5f, 0f);
}
