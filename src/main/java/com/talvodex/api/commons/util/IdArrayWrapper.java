package com.talvodex.api.commons.util;

import java.io.Serializable;

/**
 * Serializable pair of a total count and an id array; the constructor stores the given array
 * itself, not a copy.
 */
public class IdArrayWrapper implements Serializable{

	private static final long serialVersionUID = 6828505131056393304L;
	
	public  int totalNumber;
	
	public  long[] result;
	
	public  IdArrayWrapper() {
		
	}
	public IdArrayWrapper(int totalNumber, long[] resultIds) {
		this.totalNumber = totalNumber;
		this.result = resultIds;
	}
	
}
