/*
 * Holds the data one main list row is drawn from, all set in the constructor. Only the unread
 * count can change afterwards, through setNewMessageCount, which also recomputes the mark.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import com.cydaro.smgtnlib.common.Global;

/**
 * One row of a main screen list: the module, its icon and title, an optional detail line, the
 * activity the row opens, and its unread mark and count.
 */
public class MainListAdapterParam {
    private Global.Module module;
    private int imgResId;
    private int titleResId;
    private String detail;
    private Class<?> targetClass;
    /**
     * The constructor takes the mark and the count separately and does not check one against the
     * other. Only setNewMessageCount derives the mark from the count: 3 gives true, while 0 or -1
     * gives false.
     */
    private boolean newMessageInd;
    private int newMessageCount;

    public MainListAdapterParam(Global.Module module, int imgResId, int titleResId, String detail,
            Class<?> targetClass, boolean newMessageInd, int newMessageCount) {
        this.module = module;
        this.imgResId = imgResId;
        this.titleResId = titleResId;
        this.detail = detail;
        this.targetClass = targetClass;
        this.newMessageInd = newMessageInd;
        this.newMessageCount = newMessageCount;
    }

    public Global.Module getModule() {
        return module;
    }

    public int getImgResId() {
        return imgResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getDetail() {
        return detail;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public boolean getNewMessageInd() {
        return newMessageInd;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    /** The unread mark shows while the count is above zero. */
    public void setNewMessageCount(int count) {
        newMessageCount = count;
        newMessageInd = count > 0;
    }
}
