/*
 * Holds a single integer loading mode for thematic maps, default 0.
 */
package com.telmedor.tdtjs.entities;

public class DataType {
	//专题图的加载模式 1
	public int dataType = 0;
}
