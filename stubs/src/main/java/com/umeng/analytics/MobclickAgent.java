/*
 * Stand-in for the analytics service's client, which can't be had here: the two calls the
 * app makes on resume and pause, doing nothing. No data is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
