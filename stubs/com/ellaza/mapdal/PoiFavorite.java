// Stand-in for the map engine's POI record: plain public fields.
package com.ellaza.mapdal;

import android.graphics.Point;

public class PoiFavorite {
	public String name;
	public String address = "";
	public String regionName = "";
	public String phoneNumber = "";
	/** x = 经度*100000, y = 纬度*100000 */
	public Point pos;
	public int type;
	public String typeName;
}
