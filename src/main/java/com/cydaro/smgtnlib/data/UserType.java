/*
 * Lists the user roles; getValue returns the same code as name(), e.g. PARENT gives "PARENT".
 */
package com.cydaro.smgtnlib.data;

/**
 * The kinds of user. Each constant's name equals the server's code, so Gson and
 * UserType.valueOf read the codes directly.
 */
public enum UserType {
	TEACHER("TEACHER"), //老师
	PARENT("PARENT"), //家长
	KINDERGARTEN("KINDERGARTEN"), //园长
	MASTER("MASTER"); //至尊

	private String value;

	private UserType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
