/*
 * Server host and port, overridable by the smgtn.host and smgtn.port system properties, plus the
 * external storage root that the app directories are built under.
 */
package com.cydaro.smgtnlib.common;

import android.os.Environment;

public class SmGtnConfiguration {

    public static final String HOST = System.getProperty("smgtn.host", "203.0.113.6");
    public static final int PORT = Integer.getInteger("smgtn.port", 9100);

    // 本应用使用的文件根目录
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
}
