/*
 * Stores the account in the private preferences file "user", one string per key, and commits each
 * write before returning. The user name defaults to an empty string. Password, token and user JSON
 * default to null, so callers can tell that one of them is unset by getting null.
 */
package com.cydaro.smgtnlib.data.ShP;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydaro.smgtnlib.common.SmGtnClientApplication;

/**
 * The account kept between runs: the login name typed at the last successful login, the token and
 * the logged-in user as JSON. No password is kept: a successful login clears it.
 */
public class UserPrefs {
	private static final String PREFS_NAME = "user";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER = "user";

	/**
	 * Stateless eager singleton; the values live only in the preferences.
	 */
	private static UserPrefs instance = new UserPrefs();

	private UserPrefs() {
	}

	public static UserPrefs getInstance() {
		return instance;
	}

	/**
	 * Looked up on each call, so it always belongs to the running application.
	 */
	private SharedPreferences prefs() {
		return SmGtnClientApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "" until a login has succeeded: SGDbBuilder compares and names the database file with it.
	 */
	public String getUserName() {
		return prefs().getString(KEY_USER_NAME, "");
	}

	public void setUserName(String userName) {
		prefs().edit().putString(KEY_USER_NAME, userName).commit();
	}

	public String getPassword() {
		// Returns null, not "", while no password is stored.
		return prefs().getString(KEY_PASSWORD, null);
	}

	public void setPassword(String password) {
		prefs().edit().putString(KEY_PASSWORD, password).commit();
	}

	public String getToken() {
		// Returns null until a token has been saved.
		return prefs().getString(KEY_TOKEN, null);
	}

	public void setToken(String token) {
		prefs().edit().putString(KEY_TOKEN, token).commit();
	}

	public String getUser() {
		return prefs().getString(KEY_USER, null);
	}

	/**
	 * Stored as given, without parsing; getUser returns the same text.
	 */
	public void saveUser(String userJson) {
		prefs().edit().putString(KEY_USER, userJson).commit();
	}
}
