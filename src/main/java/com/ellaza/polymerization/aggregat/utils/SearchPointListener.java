package com.ellaza.polymerization.aggregat.utils;

import com.ellaza.mapdal.PoiFavorite;

import java.util.ArrayList;

/**
 * 点搜索监听
 */
public interface SearchPointListener {
	/**
	 * resultPoint is null for N0_STYLE_DATA and empty for N0_DATA.
	 */
	void SearchResultListener(int resultCode,ArrayList<PoiFavorite> resultPoint); 
}
