/*
 * Wraps android.util.Log so that each log level can be switched off, with every method checking
 * its level flag before it logs. The level flags start as copies of LOG_CT, and setDebug resets
 * the master flag and all five level flags together.
 */
package com.cydaro.smgtnlib.network.util;

import android.util.Log;

public class SGNetLog {
	public static final boolean WRITE_TO_FILE = false;
	public static final String DEBUG_FILE_NAME = "SGNetLog.log";
	public static boolean LOG_CT = true;
	/**
	 * These flags copy LOG_CT once, when the class loads. Changing LOG_CT by itself later does not
	 * change them; only setDebug does.
	 */
	public static boolean LOG_D_CONTROL = LOG_CT;
	public static boolean LOG_E_CONTROL = LOG_CT;
	public static boolean LOG_W_CONTROL = LOG_CT;
	public static boolean LOG_V_CONTROL = LOG_CT;
	public static boolean LOG_I_CONTROL = LOG_CT;

	public static void setDebug(boolean debug) {
		LOG_CT = debug;
		LOG_D_CONTROL = LOG_CT;
		LOG_E_CONTROL = LOG_CT;
		LOG_W_CONTROL = LOG_CT;
		LOG_V_CONTROL = LOG_CT;
		LOG_I_CONTROL = LOG_CT;
	}

	public static void i(String tag, String msg) {
		if (LOG_I_CONTROL)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (LOG_E_CONTROL)
			Log.e(tag, msg);

	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOG_E_CONTROL)
			Log.e(tag, msg, tr);

	}

	public static void d(String tag, String msg) {
		if (LOG_D_CONTROL)
			Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (LOG_V_CONTROL)
			Log.v(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		if (LOG_W_CONTROL)
			Log.w(tag, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (LOG_W_CONTROL)
			Log.w(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if (LOG_W_CONTROL)
			Log.w(tag, msg);
	}

	/**
	 * Logs heap figures in megabytes by dividing the byte counts from Runtime by 1024*1024: a
	 * maxMemory of 268435456 bytes prints as 256.0MB.
	 */
	public static void PrintMemoryError(String tag) {
		if (LOG_E_CONTROL) {
			float maxMemory = (float)Runtime.getRuntime().maxMemory();
			float totalMemory = (float)Runtime.getRuntime().totalMemory();
			float freeMemory = (float)Runtime.getRuntime().freeMemory();
			// Routed through e(), which checks the same error flag a second time.
			SGNetLog.e(tag, "ThreadID:" + Thread.currentThread().getId() +" maxMemory:" + maxMemory / (1024 * 1024) + "MB totalMemory:" + totalMemory / (1024 * 1024)
					+ "MB freeMemory:" + freeMemory / (1024 * 1024) + "MB");
		}
	}

}
