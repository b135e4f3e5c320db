/*
 * Base activity for the app's screens. It adds itself to the application's activity list in
 * onCreate, removes itself in onDestroy, and records the screen size once when created. It reports
 * resume and pause to Umeng analytics and keeps a pause flag, so toasts are dropped while the
 * screen is in the background. It calls onLayoutLoaded once, on the first window focus, and offers
 * helpers for text, version lookup and unit conversion.
 */
package com.cydaro.smgtnlib.UI.Base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.util.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends Activity {
    /**
     * Set in onPause and cleared in onResume; showToast skips its message while this is true
     * unless ignorePause is passed.
     */
    private boolean isPause;

    /**
     * Cleared on the first focus gain so onLayoutLoaded runs once; a subclass can set it back to
     * true to get the callback again.
     */
    protected boolean firstFocus = true;

    private int screenWidth, screenHeight;

    public void onCreate(Bundle savedBd) {
        SmGtnClientApplication.addActivity2List(this);
        firstFocus = true;
        super.onCreate(savedBd);
        // Only onCreate writes these pixel sizes, so they keep the size seen when this instance
        // was created.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmGtnClientApplication.removeActivityFromList(this);
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        if (focus && firstFocus) {
            firstFocus = false;
            onLayoutLoaded();
        }
    }

    /**
     * Empty hook for subclasses, called at most once per firstFocus cycle from
     * onWindowFocusChanged.
     */
    public void onLayoutLoaded() {

    }

    public void setNoTitle() {
        // Android only accepts a window feature request before content is added, so this must be
        // called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    private Toast mToast;

    public void showToast(int msg) {
        showToast(msg, false);
    }

    public void showToast(String msg) {
        showToast(msg, false);
    }

    public void showToast(int msg, boolean ignorePause) {
        showToast(getString(msg), ignorePause);
    }

    /**
     * Any toast still showing is cancelled and a new one is built, so quick calls in a row replace
     * the message on screen instead of queueing.
     */
    public void showToast(String msg, boolean ignorePause) {

        if (ignorePause || !(isPause)) {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
            if (mToast == null) {
                mToast = Toast.makeText(BaseActivity.this, msg,
                        Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }

            mToast.show();
        }
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Moves the cursor to the end of the text.
     */
    protected void defaultTextCursorEnd(EditText et) {
        // A null field is ignored; EditText normally returns an Editable, which is Spannable, so
        // the cursor goes after the last character.
        if (et == null) {
            return;
        }
        final CharSequence text = et.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * A null string throws inside the try and counts as empty, as does length 0; whitespace such
     * as " " counts as not empty.
     */
    protected boolean isEmptyStr(String str) {
        boolean ret;
        try {
            ret = str.length() > 0 ? false : true;
        } catch (Exception e) {
            ret = true;
        }
        return ret;
    }

    /**
     * Same rule as isEmptyStr: a null or zero-size list is empty.
     */
    protected boolean isEmptyList(List<?> list) {
        boolean ret;
        try {
            ret = list.size() > 0 ? false : true;
        } catch (Exception e) {
            ret = true;
        }
        return ret;
    }

    /**
     * Rounds to one decimal by adding 0.05 and truncating: 2.36 becomes 24.1, then 24, then 2.4,
     * while 2.34 becomes 23.9, then 23, then 2.3.
     */
    public float floatTranslate(float val) {
        int valInt = (int) ((val + 0.05f) * 10f);
        return valInt / 10f;
    }

    /**
     * 设置字体大小
     *
     * @param size : 36 24 12 ...
     */
    public void setTextSPSize(TextView tv, int size) {
        // Size is in scaled pixels, so the user's system font scale also applies.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Falls back to an empty string when the package lookup fails; the outer Throwable catch also
     * keeps any other error from leaving this method.
     */
    public String getVersionName() {
        String pkName = this.getPackageName();
        String versionName = "";
        try {
            try {
                PackageManager pm = this.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(pkName, 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }

        return versionName;
    }


    /**
     * These four conversions pass this activity to DisplayUtil as the Context that supplies
     * display metrics.
     */
    public int px2dip(float value) {
        return DisplayUtil.px2dip(this, value);
    }

    public int dip2px(float value) {
        return DisplayUtil.dip2px(this, value);
    }

    public int px2sp(float value) {
        return DisplayUtil.px2sp(this, value);
    }

    public int sp2px(float value) {
        return DisplayUtil.sp2px(this, value);
    }
}
