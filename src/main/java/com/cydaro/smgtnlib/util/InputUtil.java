/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager.
 */
package com.cydaro.smgtnlib.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {

    public static void ShowKeyboard(View v) {
        // Focus comes first because the input method shows the keyboard for the focused view.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view in the window can hide the keyboard; flags 0
        // asks for no special behavior.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
