/*
 * Caches Notice items by notice id, storing JSON and the create time in create_date, and offers
 * range and full reads ordered newest first. bulkInsert deletes notices whose status is set and
 * not ONLINE and passes the rest to insert. insert adds a row only when the id is not yet stored;
 * it has no update branch, so a notice already present keeps the JSON and create time it was first
 * stored with.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Notice;
import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Caches Notice items, keyed by notice id, with create time stored beside the
 * JSON for sorting and range queries.
 */
public class NoticeDaoHelper extends SGBaseDao<Notice> {
    public static final class NoticeDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "notice";
        public static final String CREATE_DATE = "create_date";

        /**
         * Table description for the notice cache; create_date is INTEGER so both the range filter
         * and the sort compare numbers.
         */
        public static final SQLiteTable TABLE = new SGSQLiteTable(
                TABLE_NAME).addColumn(CREATE_DATE, Column.DataType.INTEGER);

        private NoticeDBInfo() {}
    }

    public NoticeDaoHelper(String tag) {
        super(tag);
    }

    /**
     * Row for one notice: id from getNoticeId, create_date from getCreateTime and the full object
     * as JSON.
     */
    private ContentValues getContentValues(Notice item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getNoticeId());
        values.put(NoticeDBInfo.CREATE_DATE, item.getCreateTime());
        values.put("json", item.toJson());

        return values;
    }

    /**
     * Returns notices whose create_date lies between the two dates' millisecond values, both ends
     * included as SQL BETWEEN does, newest first. Example: bounds 1000 and 2000 match rows at
     * 1000, 1500 and 2000. Both dates must be non-null because getTime is called on them, and if
     * the first is later than the second nothing matches.
     */
    public List<Notice> queryBetween(Date firstCreatedDate,
                                     Date lastCreatedDate) {
        List<Notice> list = new ArrayList<Notice>();

        Cursor cursor = null;

        try {
            cursor = query(NoticeDBInfo.TABLE_NAME,
                    null,
                    NoticeDBInfo.CREATE_DATE + " BETWEEN ? AND ?",
                    new String[] { firstCreatedDate.getTime() + "",
                            lastCreatedDate.getTime() + "" },
                    NoticeDBInfo.CREATE_DATE + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor
                            .getColumnIndex("json"));
                    Notice item = Notice.fromJson(json);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * Removes the row with this notice id; bulkInsert calls it for notices whose status is set and
     * not ONLINE.
     */
    public long delete(long id) {
        return delete(NoticeDBInfo.TABLE_NAME, id);
    }

    /**
     * Returns all cached notices with the newest create_date first; an empty table gives an empty
     * list.
     */
    public List<Notice> queryAll() {
        List<Notice> list = new ArrayList<Notice>();

        Cursor cursor = null;

        try {
            cursor = query(NoticeDBInfo.TABLE_NAME, null, null,
                    null, NoticeDBInfo.CREATE_DATE + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<Notice>();

                do {
                    String json = cursor.getString(cursor
                            .getColumnIndex("json"));
                    Notice item = Notice.fromJson(json);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * Returns the notice stored under this id, parsed from the first matching row, or null when
     * absent.
     */
    @Override
    public Notice query(long id) {
        Notice item = null;
        Cursor cursor = null;

        try {
            cursor = query(NoticeDBInfo.TABLE_NAME, null,
                    "id=?", new String[] {
                            id + "" }, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = Notice.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * A status that is set and not ONLINE removes the notice; any other notice goes to insert,
     * which skips ids that are already stored.
     */
    @Override
    public void bulkInsert(List<Notice> items) {
        for (Notice item : items) {
            if(item.getStatusCode() != null &&
                    item.getStatusCode() != SGBaseType.StatusCode.ONLINE) {
                delete(item.getNoticeId());
                continue;
            }
            insert(item);
        }
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * Writes only when the notice id has no row yet, so saving notice 5 a second time with new
     * content leaves the first stored version in place.
     */
    public void insert(Notice item) {
        if (query(item.getNoticeId()) == null) {
            insert(NoticeDBInfo.TABLE_NAME, getContentValues(item));
        }
    }

}
