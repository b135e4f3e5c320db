/*
 * A general-purpose request packet whose URL path, HTTP method, parameters, timeouts, headers and
 * entity fields all come from the caller and are handed back through the overridden getters. The
 * selection setters add paging and date filters to the shared parameter object before the request
 * is sent. When the response arrives, httpResponse parses the body as JSON and keeps it for
 * getResponseJsonObj.
 */
package com.cydaro.smgtnlib.network;

import com.cydaro.smgtnlib.data.SGBaseType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SGHttpCommonPacket extends SGHttpBasePacket {

	private String 										mURL;
	private Method 										mMethod;
	private HttpParameters 							    mParameters;
	/**
	 * Defaults used by the first and third constructors; only the second constructor replaces
	 * them.
	 */
	private int 										mReadTimeout = 30000;
	private int 										mConnectTimeout = 10000;
	
	/**
	 * Both maps stay null unless the third constructor is used, so getHeaderParams and
	 * getEntityParams can return null.
	 */
	private HashMap<String, String>						mHeader;
	private HashMap<String, String>						mEntity;
	
	private JSONObject									mJsonObj;
	public SGHttpCommonPacket(String url, Method method, HttpParameters parameters){
		mURL = url;
		mMethod = method;
		mParameters = parameters;
	}
	
 	public SGHttpCommonPacket(String url, Method method, HttpParameters parameters, int readTimeout, int connectTimeout){
		mURL = url;
		mMethod = method;
		mParameters = parameters;
		mReadTimeout = readTimeout;
		mConnectTimeout = connectTimeout;
	}
 
 	public SGHttpCommonPacket(String url, Method method, HttpParameters parameters, HashMap<String, String>  header, HashMap<String, String> entity){
 		mURL = url;
 		mMethod = method;
 		mParameters = parameters;
 		mHeader = header;
 		mEntity = entity;
 	}
 	
	/**
	 * -1 means "not set" and that bound is left out; for example, setRowSelection(0, -1) adds only
	 * beginRow="0". mParameters must be non-null, or put throws NullPointerException.
	 */
	public void setRowSelection(int beginRow,int endRow){
		if(beginRow!=-1) mParameters.put("beginRow", beginRow + "");
		if(endRow!=-1) mParameters.put("endRow", endRow + "");			
	}		
	
	public void setTimeSelection(Date firstRowTime, Date lastRowTime){
		// Dates are formatted with SGBaseType's shared date format, and a null date is skipped.
		if(firstRowTime!=null)	mParameters.put("firstRowTime", SGBaseType.getDateFormat().format(firstRowTime));
		if(lastRowTime!=null)	mParameters.put("lastRowTime", SGBaseType.getDateFormat().format(lastRowTime));			
	}

	public void setDateSelection(Date beginDate, Date endDate) {
		if(beginDate!=null) mParameters.put("beginDate", SGBaseType.getDateFormat().format(beginDate));
		if(endDate!=null)	mParameters.put("endDate", SGBaseType.getDateFormat().format(endDate));
	}

	@Override
	public String getBranches() {
		// The url is appended as it is, so it must bring its own leading slash: "/json/list.do"
		// becomes "/amzgd/json/list.do".
		return "/amzgd" + mURL;
	}

	@Override
	public HttpParameters getUrlParams() {
		return mParameters;
	}

	@Override
	public Method getMethod() {
		return mMethod;
	}

	@Override
	public int getReadTimeOut() {
		return mReadTimeout;
	}

	@Override
	public int getConnectTimeout() {
		return mConnectTimeout;
	}

	@Override
	public SGHttpException getException(String message, int responseCode) {
		// The code only goes into the text, as in "timeout code:504"; statusCode on the exception
		// stays -1.
		return new SGHttpException(message + " code:" + responseCode);
	}
	
	@Override
	public boolean isReadRequestBody(int resultCode) {
		return true;
	}
	
	public JSONObject getResponseJsonObj(){
		return mJsonObj;
	}
	
	@Override
	public void httpResponse(ByteBuffer buffer, String encoding,
			SGHttpBaseConnection httpConnection, Object output) {
		try {
			// Parse failures are printed and swallowed, leaving mJsonObj at its previous value,
			// which is null on the first response.
			mJsonObj = responseParse(buffer,encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public HashMap<String, String> getHeaderParams() {
		return mHeader;
	}

	@Override
	public HashMap<String, String> getEntityParams() {
		return mEntity;
	}
}
