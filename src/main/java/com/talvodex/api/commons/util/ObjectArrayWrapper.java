/*
 * Holds one result value of any type with a total count, through public fields or matching getters
 * and setters; nothing ties the two together.
 */
package com.talvodex.api.commons.util;

public class ObjectArrayWrapper<T> {
	public int totalNumber;
	public T result;
	
	public ObjectArrayWrapper(){
		
	}
	
	public ObjectArrayWrapper( int totalNumber, T resultIds){
		this.totalNumber = totalNumber;
		this.result = resultIds;
	}
	
	public int getTotalNumber() {
		return totalNumber;
	}
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
	public T getResult() {
		return result;
	}
	public void setResult(T result) {
		this.result = result;
	}
}
