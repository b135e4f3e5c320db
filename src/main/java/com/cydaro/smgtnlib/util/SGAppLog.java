/*
 * Wraps android.util.Log, adding a tag prefix from SmGtnClientApplication for debug and error and
 * also appending those two levels to daily text files under the app root's log directory. Info,
 * verbose and warning go only to logcat with the raw tag. Files are written on the calling thread:
 * each line opens the file, appends and closes it.
 */
package com.cydaro.smgtnlib.util;

import android.text.format.Time;
import android.util.Log;

import com.cydaro.smgtnlib.common.SmGtnClientApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SGAppLog {


    private static final String LOG_DIR = SmGtnClientApplication.getRootDir() + "/log";
    private static final String DEBUG_LOG_DIR = LOG_DIR + "/debug";
    private static final String ERROR_LOG_DIR = LOG_DIR + "/error";
    /**
     * A compile-time constant; false stops all file output while logcat output stays.
     */
    private static final boolean DUMP_TXT = true;

    public static void d(String tag, String log) {
        Log.d(SmGtnClientApplication.getAppLogFTag() + tag, log);
        if (DUMP_TXT) dumpTxtDebugLog(SmGtnClientApplication.getAppLogFTag() + tag, log);
    }

    public static void e(String tag, String log) {
        Log.e(SmGtnClientApplication.getAppLogFTag() + tag, log);
        if (DUMP_TXT) dumpTxtErrorLog(SmGtnClientApplication.getAppLogFTag() + tag, log);
    }

    public static void i(String tag, String log) {
        Log.i(tag, log);
    }

    public static void v(String tag, String log) {
        Log.v(tag, log);
    }

    public static void w(String tag, String log) {
        Log.w(tag, log);
    }

    private static void dumpTxtLog(String path, String tag, String log) {
        File logDir = new File(path);
        // When a plain file occupies the path, mkdirs does not replace it, so the open below fails
        // and the exception is caught.
        if (!logDir.exists() || logDir.isFile()) {
            logDir.mkdirs();
        }

        Time time = new Time();
        time.setToNow();
        // One file per calendar day, named with the %F year-month-day format of local time.
        String logFileName = logDir + "/" + time.format("%F") + ".txt";

        try {
            // Append mode, so lines build up across calls within the same day.
            FileOutputStream logfile = new FileOutputStream(logFileName, true);
            try {
                // Each line is timestamp, bracketed tag, tab, message and newline; getBytes uses
                // the platform default charset.
                String logtext = time.format("%F-%T") + "[" + tag + "]" + "\t" + log + "\n";
                logfile.write(logtext.getBytes());
                logfile.flush();
            } finally {
                logfile.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void dumpTxtErrorLog(String tag, String log) {
        dumpTxtLog(ERROR_LOG_DIR, tag, log);
    }

    private static void dumpTxtDebugLog(String tag, String log) {
        dumpTxtLog(DEBUG_LOG_DIR, tag, log);
    }

    /**
     * Returns the full printed stack trace, causes included, as a string for log messages.
     */
    public static String printStackTraceString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        return sw.toString();
    }


}
