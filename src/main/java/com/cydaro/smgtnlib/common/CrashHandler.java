/*
 * Installs one process-wide handler for uncaught exceptions. It logs the thread name, package name
 * and stack trace, then passes the exception to whatever default handler was in place when init
 * ran.
 */
package com.cydaro.smgtnlib.common;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before; it never
 * ends the process itself.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	/**
	 * Stays null when no handler was installed before init; then an uncaught exception is only
	 * logged.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Reads mContext, so init must have run first.
		Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + mContext.getPackageName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
