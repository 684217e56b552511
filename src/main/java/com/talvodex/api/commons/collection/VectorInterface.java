/*
 * Marks a type that exposes an items object and its length.
 */
package com.talvodex.api.commons.collection;

/**
 * 用于标记类内包含不定数量的数据组，同时需要使用有序输出数据的场景
 *
 */
public interface VectorInterface {
	
	public Object getItems();
	
	public int getLen();
	
}
