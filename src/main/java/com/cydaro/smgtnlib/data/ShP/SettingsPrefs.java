/*
 * Reads and writes the app's options in the private preferences file "settings", one key per
 * option. Every call looks the preferences up again through the application context, and every
 * setter commits before it returns. Until a key is written, its default applies: new-message and
 * admission reminders on, do-not-disturb off, ringtone URI and name empty.
 */
package com.cydaro.smgtnlib.data.ShP;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydaro.smgtnlib.common.SmGtnClientApplication;

/**
 * The system settings: reminders, do-not-disturb and the notification ringtone ("" = follow the
 * system).
 */
public class SettingsPrefs {
	private static final String PREFS_NAME = "settings";
	private static final String KEY_RINGTONE_URI = "ringtone_uri";
	private static final String KEY_RINGTONE_NAME = "ringtone_name";
	private static final String KEY_RINGTONE = "ringtone";
	private static final String KEY_NEW_MESSAGE_REMINDER = "new_message_reminder";
	private static final String KEY_PREVENT_DISTURB = "prevent_disturb";
	private static final String KEY_ADMISSION_REMINDER = "admission_reminder";

	/**
	 * Eager singleton with no state of its own; every value lives in the preferences.
	 */
	private static SettingsPrefs instance = new SettingsPrefs();

	private SettingsPrefs() {
	}

	public static SettingsPrefs getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return SmGtnClientApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getRingtoneUri() {
		return prefs().getString(KEY_RINGTONE_URI, "");
	}

	public void setRingtoneUri(String uri) {
		// commit writes on the calling thread and blocks until done; its boolean result is not
		// checked.
		prefs().edit().putString(KEY_RINGTONE_URI, uri).commit();
	}

	public String getRingtoneName() {
		return prefs().getString(KEY_RINGTONE_NAME, "");
	}

	public void setRingtoneName(String name) {
		// Kept under its own key, and nothing here ties it to the stored URI.
		prefs().edit().putString(KEY_RINGTONE_NAME, name).commit();
	}

	/**
	 * The index of a preinstalled ringtone; nothing sets it, so it stays 0.
	 */
	public int getRingtone() {
		return prefs().getInt(KEY_RINGTONE, 0);
	}

	public boolean getNewMessageReminder() {
		return prefs().getBoolean(KEY_NEW_MESSAGE_REMINDER, true);
	}

	public void setNewMessageReminder(boolean on) {
		prefs().edit().putBoolean(KEY_NEW_MESSAGE_REMINDER, on).commit();
	}

	public boolean getPreventDisturb() {
		// false by default, so do-not-disturb is off until the user turns it on.
		return prefs().getBoolean(KEY_PREVENT_DISTURB, false);
	}

	public void setPreventDisturb(boolean on) {
		prefs().edit().putBoolean(KEY_PREVENT_DISTURB, on).commit();
	}

	public boolean getAdmissionReminder() {
		return prefs().getBoolean(KEY_ADMISSION_REMINDER, true);
	}

	public void setAdmissionReminder(boolean on) {
		prefs().edit().putBoolean(KEY_ADMISSION_REMINDER, on).commit();
	}
}
