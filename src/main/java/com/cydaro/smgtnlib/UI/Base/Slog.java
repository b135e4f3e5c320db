/*
 * Forwards a debug message and its tag to Log.d unchanged.
 */
package com.cydaro.smgtnlib.UI.Base;

import android.util.Log;

/**
 * Debug log of the screens; logcat only.
 */
public class Slog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
