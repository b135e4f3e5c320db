/*
 * Keeps a local SQLite cache of Feedback objects, one row per feedback id, where each row holds
 * the serialized object in json and its create time in create_date. Writes go through insert,
 * which first looks the id up with query and then either adds a row or rewrites the existing one
 * through update, so saving the same feedback repeatedly keeps a single row. Reads rebuild objects
 * with Feedback.fromJson from the json column. queryAll and getLastUpdateTime order by the
 * create_date column; getFirstUpdateTime relies on the same ordering.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Feedback;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Caches Feedback items, one row per feedback id. The whole item is kept in the
 * json column; create_date sits beside it so rows can be sorted without parsing JSON.
 */
public class FeedbackDaoHelper extends SGBaseDao<Feedback> {
    /**
     * Column names and table description for the feedback cache; create_date is declared INTEGER
     * so sorting on it is numeric rather than textual.
     */
    public static final class FeedbackDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "feedback";
        public static final String CREATE_DATE = "create_date";

        public static final SQLiteTable TABLE = new SGSQLiteTable(
                TABLE_NAME)
                .addColumn(CREATE_DATE, Column.DataType.INTEGER);

        private FeedbackDBInfo() {}
    }

    public FeedbackDaoHelper(String tag) {
        super(tag);
    }

    /**
     * Builds the row for one item: id from getFeedbackId, create_date from getCreateTime and the
     * whole object as JSON. insert and update both use it, so every row written here carries the
     * same three keys.
     */
    private ContentValues getContentValues(Feedback item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getFeedbackId());
        values.put(FeedbackDBInfo.CREATE_DATE,  item.getCreateTime());
        values.put("json", item.toJson());

        return values;
    }

    /**
     * Returns the feedback whose id column equals id, or null when no row matches; the id is
     * passed as a bound string argument and only the first matching row is parsed. The cursor is
     * closed in finally, even if parsing throws.
     */
    @Override
    public Feedback query(long id) {
        Feedback item = null;
        Cursor cursor = null;

        try  {
            cursor = query(FeedbackDBInfo.TABLE_NAME, null,
                        "id=?", new String[] { id + "" },
                        null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                            .getColumnIndex("json"));
                item = Feedback.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Returns every cached feedback with the newest create_date first; an empty table gives an
     * empty list, not null.
     */
    public List<Feedback> queryAll() {
        List<Feedback> list = new ArrayList<Feedback>();

        Cursor cursor = null;

        try {
            cursor = query(FeedbackDBInfo.TABLE_NAME,
                    null, null, null,
                    FeedbackDBInfo.CREATE_DATE + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor
                            .getColumnIndex("json"));
                    Feedback item = Feedback.fromJson(json);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * Upserts the items in list order through insert, one lookup and one write each; if an id
     * appears twice in the list, the later copy is what stays stored.
     */
    @Override
    public void bulkInsert(List<Feedback> items) {
        for (Feedback item : items) {
            insert(item);
        }
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * Sorts ascending by create_date and moves to the last row, so the result is the newest
     * feedback's create time; the Date is built from the parsed JSON's create time, not read from
     * the column, and an empty table gives null.
     */
    public Date getLastUpdateTime() {
        Cursor cursor = query(FeedbackDBInfo.TABLE_NAME, null, null, null,
                FeedbackDBInfo.CREATE_DATE + " asc");


        Date lastUpdateTime = null;
        try {
            if (cursor != null && cursor.moveToLast()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                Feedback item = Feedback.fromJson(json);
                lastUpdateTime = new Date(item.getCreateTime());
            }
        } finally {
            if(cursor != null) cursor.close();
        }
        return lastUpdateTime;
    }

    /**
     * Rewrites id, create_date and json on the row whose id equals the item's feedback id; this
     * call alone never creates a row, which is why insert checks first.
     */
    public void update(Feedback item) {
        update(FeedbackDBInfo.TABLE_NAME, getContentValues(item),
                "id=?", new String[] { item.getFeedbackId() + "" });
    }

    /**
     * Uses the same ascending order as getLastUpdateTime but reads the first row, giving the
     * oldest create time, or null when the table is empty.
     */
    public Date getFirstUpdateTime() {
        Cursor cursor = query(FeedbackDBInfo.TABLE_NAME, null, null, null,
                FeedbackDBInfo.CREATE_DATE + " asc");


        Date firstUpdateTime = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                Feedback item = Feedback.fromJson(json);
                firstUpdateTime = new Date(item.getCreateTime());
            }
        } finally {
            if(cursor != null) cursor.close();
        }
        return firstUpdateTime;
    }

    public long delete(long id) {
        return delete(FeedbackDBInfo.TABLE_NAME, id);
    }

    /**
     * A null from query means no row exists for this id yet, so a new row is added; otherwise
     * update replaces it. Example: saving feedback 7 twice leaves one row holding the second
     * version.
     */
    public void insert(Feedback item) {
        if (query(item.getFeedbackId()) == null) {
            insert(FeedbackDBInfo.TABLE_NAME, getContentValues(item));
        } else {
            update(item);
        }
    }

}
