/*
 * Stateless converters that use the context's display metrics.
 */
package com.cydaro.smgtnlib.util;

import android.content.Context;

/**
 * Converts between pixels and density-independent (dp) or scaled (sp) units, rounding to the
 * nearest pixel.
 */
public class DisplayUtil {

    public static int px2dip(Context context, float pxValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 25 px at
        // density 1.5 gives 16.67 + 0.5, which truncates to 17.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // Uses scaledDensity, which unlike density includes the user's font-size setting.
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
