/*
 * Pairs a ringtone's display name with its raw resource id, both fixed when the object is built.
 */
package com.cydaro.smgtnlib.UI.Settings;

/**
 * A ringtone shipped with the app: its display name and raw resource.
 */
public class PreinstallRingtone {
	private String name;
	private int rawResId;

	public PreinstallRingtone(String name, int rawResId) {
		this.name = name;
		this.rawResId = rawResId;
	}

	public String getName() {
		return name;
	}
}
