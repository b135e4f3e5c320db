/*
 * The base for GET requests that page through results by row range, by time range, or both.
 * Subclasses call putOptionParameters to add only the bounds that were set; null times and -1 rows
 * are left out.
 */
package com.cydaro.smgtnlib.network;

import com.cydaro.smgtnlib.data.SGBaseType;

import java.util.Date;

public abstract class SGHttpSNSGetPacket extends SGHttpBaseGetPacket {

	public static final int SNS_MAX_UPDATE_ITEMS = 10;
	
	protected Date  firstRowTime = null;
	
	protected Date  lastRowTime = null;
	
	/**
	 * -1 marks an unset row bound, both here and in endRow.
	 */
	protected int    beginRow = -1;
	
	protected int    endRow = -1;	

	protected SGHttpSNSGetPacket(int begin, int end) {
		beginRow = begin;
		endRow = end;
	}
	
	protected SGHttpSNSGetPacket(Date first, Date last){
		firstRowTime = first;
		lastRowTime = last;
	}
	
	protected SGHttpSNSGetPacket(Date first, Date last, int begin, int end){
		firstRowTime = first;
		lastRowTime = last;
		beginRow = begin;
		endRow = end;
	}
	
	/**
	 * For example, begin 0 and end 9 with null times adds only beginRow="0" and endRow="9".
	 */
	protected void putOptionParameters(HttpParameters params){
		if (firstRowTime != null) params.put("firstRowTime", SGBaseType.getDateFormat().format(firstRowTime));
		if (lastRowTime != null) params.put("lastRowTime", SGBaseType.getDateFormat().format(lastRowTime));
		if (beginRow != -1) params.put("beginRow", beginRow+"");
		if (endRow != -1) params.put("endRow", endRow+"");
	}
}
