/*
 * Holds one static helper that takes a Context; its body is empty.
 */
package com.cydaro.smgtnlib.UI.Base;

import android.content.Context;

public class BaseUtil {

    public static void hideIME(Context context) {
    }
}
