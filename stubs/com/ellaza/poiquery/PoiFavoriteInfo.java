// Stand-in for the POI search engine's result item: wraps one PoiFavorite.
package com.ellaza.poiquery;

import com.ellaza.mapdal.PoiFavorite;

public class PoiFavoriteInfo {
	public PoiFavorite fav;

	PoiFavoriteInfo(PoiFavorite fav) {
		this.fav = fav;
	}
}
