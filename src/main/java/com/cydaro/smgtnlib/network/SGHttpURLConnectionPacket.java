/*
 * Represents an HTTP request sent over a URL connection: subclasses supply POST parameters and may
 * rewrite them in getFinalPostParams, while this class holds the session cookie and sets the
 * request headers. getUrlSegments splits a full URL into a host part and a path part.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;

import java.net.URL;

public abstract class SGHttpURLConnectionPacket extends SGHttpBasePacket {
	public static final String BOUNDARY = "------------------------7dc2fd5c0894";
	public static final String HTTPS_SCHEMA = "https://";
	public static final String HTTP_SCHEMA = "http://";
	private String session;

	public abstract HttpParameters getPostParams();

	/**
	 * A null session, or one equal to the stored value, leaves the stored session unchanged, so
	 * passing null can never clear it.
	 */
	public void setSession(String se) {
		if (se != null && !se.equals(session)) {
			session = se;
		}
	}

	public String getSession() {
		return session;
	}

	public HttpParameters getFinalPostParams(Context context, HttpParameters postParams) {
		return postParams;
	}

	public static String[] getUrlSegments(String originalRequrl) {
		String[] retUrls = new String[2];
		String schema;
		if (originalRequrl.toLowerCase().contains("https:")) {
			schema = HTTPS_SCHEMA;
		} else {
			schema = HTTP_SCHEMA;
		}
		int start = originalRequrl.toLowerCase().indexOf(schema);
		if (start == -1) {
			retUrls = null;
		} else {
			int schemaLength = schema.length();
			int end = originalRequrl.indexOf("/", start + schemaLength);
			if (end == -1) {
				retUrls[0] = originalRequrl.substring(schemaLength);
				retUrls[1] = "/";
			} else {
				retUrls[0] = originalRequrl.substring(schemaLength, end);
				retUrls[1] = originalRequrl.substring(end);
			}
		}
		return retUrls;
	}

	public void initRequestProperty(URL url, SGHttpURLConnection httpURLConnection) {
		String session = this.getSession();
		// The Cookie header is sent only after setSession has stored a value.
		if (session != null) {
			httpURLConnection.setRequestProperty("Cookie", session);
		}
		httpURLConnection.setRequestProperty("Content-Type", getRequestContentType());
		httpURLConnection.setRequestProperty("Connection", "Keep-close");
		httpURLConnection.setRequestProperty("Charset", getRequestEncoding());
	}

	public String getRequestContentType() {
		return "application/x-www-form-urlencoded";
	}
}
