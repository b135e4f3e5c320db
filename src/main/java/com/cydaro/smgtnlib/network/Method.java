/*
 * HTTP request methods; getValue gives the verb text, e.g. "POST".
 */
package com.cydaro.smgtnlib.network;

public enum Method {
	GET("GET"),
	POST("POST");

	private String value;

	private Method(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
