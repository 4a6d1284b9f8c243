package com.ellaza.polymerization.aggregat.utils;

import com.ellaza.mapdal.PoiFavorite;

import java.util.ArrayList;

/**
 * 点搜索监听
 */
public interface SearchPointListener {
	/**
	 * resultPoint is null for NO_STYLE_DATA and empty for NO_DATA.
	 */
	void SearchResultListener(int resultCode,ArrayList<PoiFavorite> resultPoint); 
}
