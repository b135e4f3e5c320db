/*
 * Caches Homework items by homework id, storing JSON plus create time in create_date. bulkInsert
 * treats the status code as a filter: an item whose status is set and is not ONLINE is removed
 * from the cache, while ONLINE items and items with no status are upserted through insert.
 * queryAll returns rows ordered by id descending rather than by create_date.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Homework;
import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches Homework items, keyed by homework id, with create time stored beside the
 * JSON.
 */
public class HomeworkDaoHelper extends SGBaseDao<Homework> {
    public static final class HomeworkDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "homework";
        public static final String CREATE_DATE = "create_date";
        public static final String COMMENT_JSON = "comment_json";

        public static final SQLiteTable TABLE = new SGSQLiteTable(
                TABLE_NAME).addColumn(CREATE_DATE, Column.DataType.INTEGER);

        private HomeworkDBInfo() {}
    }

    public HomeworkDaoHelper(String tag) {
        super(tag);
    }

    /**
     * Row for one homework: id from getHomeworkId, create_date from getCreateTime and the full
     * object as JSON.
     */
    private ContentValues getContentValues(Homework item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getHomeworkId());
        values.put(HomeworkDBInfo.CREATE_DATE, item.getCreateTime());

        values.put("json", item.toJson());

        return values;
    }

    /**
     * Returns the homework stored under this id, parsed from the first matching row, or null when
     * absent.
     */
    @Override
    public Homework query(long id) {
        Homework item = null;
        Cursor cursor = null;

        try {
            cursor = query(HomeworkDBInfo.TABLE_NAME, null,
                    "id=?", new String[] {
                            id + "" }, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = Homework.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * A non-null status other than ONLINE deletes the cached row and skips the write; a null
     * status is treated like ONLINE. Example: for [A ONLINE, B with another status], A is upserted
     * and any cached B is removed.
     */
    @Override
    public void bulkInsert(List<Homework> items) {
        for (Homework item : items) {
            if(item.getStatusCode() != null &&
                    item.getStatusCode() != SGBaseType.StatusCode.ONLINE) {
                delete(item.getHomeworkId());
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
     * Removes the row with this homework id and returns the base delete's result.
     */
    public long delete(long id) {
        return delete(HomeworkDBInfo.TABLE_NAME, id);
    }

    /**
     * Orders by id descending, so higher homework ids come first whatever their create time; an
     * empty table gives an empty list.
     */
    public List<Homework> queryAll() {
        List<Homework> list = new ArrayList<Homework>();

        Cursor cursor = null;

        try {
            cursor = query(HomeworkDBInfo.TABLE_NAME, null, null,
                null, "id desc");

            if (cursor != null && cursor.moveToFirst()) {


                do {
                    String json = cursor.getString(cursor
                            .getColumnIndex("json"));
                    Homework item = Homework.fromJson(json);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * Inserts when no row has this homework id yet, otherwise overwrites it, so the id stays
     * unique in the table.
     */
    public void insert(Homework item) {
        if (query(item.getHomeworkId()) == null) {
            insert(HomeworkDBInfo.TABLE_NAME, getContentValues(item));
        } else {
            update(item);
        }
    }

    /**
     * Rewrites create_date and json on the row keyed by the item's homework id.
     */
    public void update(Homework item) {
        update(HomeworkDBInfo.TABLE_NAME, getContentValues(item),
                "id=?", new String[] { item.getHomeworkId() +  ""});
    }

}
