/*
 * An unread-message notice: a module type with a count, parsed from JSON.
 */
package com.cydaro.smgtnlib.data;

/**
 * 未读消息提示
 * 
 */
public class HBMessage extends SGBaseType {

	/**
	 * These fields are package-private; Gson sets them reflectively, and outside code reads them
	 * only through the getters.
	 */
	com.cydaro.smgtnlib.network.Module moduleType;
	int count;

	public static HBMessage fromJson(String jsonString) {
		return getGson().fromJson(jsonString, HBMessage.class);
	}

	public com.cydaro.smgtnlib.network.Module getModuleType() {
		return moduleType;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("HBMessage [");
		// Prints the module's string value, or null when the module is absent.
		s.append("moduleType=").append(moduleType == null ? null : moduleType.getValue());
		s.append(",count=").append(count);
		s.append("]");
		return s.toString();
	}
}
