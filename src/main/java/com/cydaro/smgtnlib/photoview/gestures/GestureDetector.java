/*
 * Takes raw touch events and reports drag, fling and scale gestures to one listener.
 */
package com.cydaro.smgtnlib.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
