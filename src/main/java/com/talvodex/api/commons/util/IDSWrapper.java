package com.talvodex.api.commons.util;

import java.io.Serializable;

/**
 * Serializable holder for a generic id collection, a pagination flag that defaults to true and a
 * total count that defaults to 0; serializing it also serializes ids, so a non-null T value must
 * itself be serializable.
 */
public class IDSWrapper<T> implements Serializable {
	private static final long serialVersionUID = -2107999619254212952L;
	
	private T ids = null;
	private boolean needPagination = true;
	private int totalNumber = 0;
	
	public  IDSWrapper() {
		
	}
	public IDSWrapper(T ids, boolean needPagination, int totalNumber) {
		this.ids = ids;
		this.needPagination = needPagination;
		this.totalNumber = totalNumber;
	}
	
	public T getIds() {
		return ids;
	}
	public void setIds(T ids) {
		this.ids = ids;
	}
	public boolean isNeedPagination() {
		return needPagination;
	}
	public void setNeedPagination(boolean needPagination) {
		this.needPagination = needPagination;
	}
	public int getTotalNumber() {
		return totalNumber;
	}
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
	
}
