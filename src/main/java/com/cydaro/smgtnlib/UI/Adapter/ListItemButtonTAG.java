/*
 * Mutable tag object for a button inside a list row. It carries an id, the row's position in the
 * list, a click count, an arbitrary payload and the row's view, so a click handler can get all
 * five from the button's tag. It has plain getters and setters with no checks, plus a readable
 * toString.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.view.View;

public class ListItemButtonTAG {
    private int id;
    private int parentPositionInList;
    private int clickCount;
    private Object object;
    private View parent;

    /**
     * Every value is stored as given; nothing is checked or copied, and object and parentItem may
     * be null.
     */
    public ListItemButtonTAG(int id, int position, int count, Object obj, View parentItem) {
        this.id = id;
        this.parentPositionInList = position;
        this.clickCount = count;
        this.object = obj;
        this.parent = parentItem;

    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setParentPositionInList(int position) {
        this.parentPositionInList = position;
    }

    public int getParentPositionInList() {
        return parentPositionInList;
    }

    public void setClickCount(int count) {
        this.clickCount = count;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setObject(Object obj) {
        this.object = obj;
    }

    public Object getObject() {
        return object;
    }

    public void setParent(View parentItem) {
        this.parent = parentItem;
    }

    public View getParent() {
        return parent;
    }

    @Override
    public String toString() {
        // For id 3, position 1, count 0 and two null references, the result is
        // "ListItemButtonTAG:{ id = 3 ,parentPositionInList = 1 ,clickCount = 0, object = null,
        // parent = null };".
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("ListItemButtonTAG");
        strBuf.append(":").append("{");
        strBuf.append(" ").append("id = ").append(id).append(" ").append(",");
        strBuf.append("parentPositionInList = ").append(parentPositionInList).append(" ").append(",");
        strBuf.append("clickCount = ").append(clickCount).append(", ");

        // The null checks let toString run even when no payload or parent view was set.
        strBuf.append("object = ").append((null == object) ? "null" : object.toString()).append(", ");
        strBuf.append("parent = ").append((null == parent) ? "null" : parent.toString()).append(" ");

        strBuf.append("}").append(";");

        return strBuf.toString();
    }
}
