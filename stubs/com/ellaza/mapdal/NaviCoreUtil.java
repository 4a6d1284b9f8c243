// Stand-in for the map engine's helper: the path of a file inside the engine's data packet.
package com.ellaza.mapdal;

public class NaviCoreUtil {

	public static String buildPathInPacket(String name) {
		return "res/" + name;
	}
}
