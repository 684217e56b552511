/*
 * Serializable page of results: a result of any type with previous and next cursors, id bounds, a
 * total, an unread count and display fields, all public and unchecked.
 */
package com.talvodex.api.commons.util;

import java.io.Serializable;

/**
 * 分页返回包装类
 * <p>
 * 包含翻页游标、结果、总数及未读数等
 */ 
public class PageWrapper<T> implements Serializable{
	private static final long serialVersionUID = 5622598643654003103L;
	public long previousCursor;
	public long nextCursor;
	public long maxId;
	public long sinceId;
	public T result;
	public int totalNumber;
	public int unread = 0;
	public boolean  needPagination;
	public int interval; 
	public int uveBlank;
	
	public PageWrapper(){
		
	}
	
	/**
	 * Sets only the cursors and result; other fields keep their defaults.
	 */
	public PageWrapper( long previousCursor, long nextCursor, T resultIds){
		this.previousCursor = previousCursor;
		this.nextCursor = nextCursor;
		this.result = resultIds;
	}
	
	public void setCursor(long previousCursor, long nextCursor) {
		this.previousCursor = previousCursor;
		this.nextCursor = nextCursor;
	}

}
