/*
 * Keeps Baby records in the "baby" table as one JSON column keyed by student id, using the generic
 * query, insert and update helpers of SGBaseDao. insert is an upsert: it looks the id up first and
 * then inserts or updates, and bulkInsert applies it item by item. Reads decode the json column
 * back with Baby.fromJson.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Baby;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.List;

public class BabyDaoHelper extends SGBaseDao<Baby> {

    public BabyDaoHelper(String tag) {
        super(tag);
    }
    private ContentValues getContentValues(Baby baby) {
        ContentValues cv = new ContentValues();
        cv.put("id", Long.valueOf(baby.getStudentId()));
        cv.put("json", baby.toJson());
        return cv;
    }

    /**
     * Returns the first row of the table whatever its id, or null when the table is empty; with
     * several rows stored, no ordering is requested, so which one comes first is left to the
     * database.
     */
    public Baby getMyBabyInfo() {
        Baby baby = null;
        Cursor cursor = null;
        try {
            cursor = query(BabyDBInfo.TABLE_NAME, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                baby = Baby.fromJson(cursor.getString(cursor.getColumnIndex("json")));
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return baby;
    }

    @Override
    public Baby query(long studentId) {
        Baby baby = null;
        Cursor cursor = null;
        try {
            // The id is bound as text by concatenation, e.g. 42 becomes "42"; null is returned
            // when no row matches.
            cursor = query(BabyDBInfo.TABLE_NAME, null, "id=?", new String[] { studentId + "" }, null);
            if (cursor != null && cursor.moveToFirst()) {
                baby = Baby.fromJson(cursor.getString(cursor.getColumnIndex("json")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return baby;
    }

    @Override
    public void bulkInsert(List<Baby> datas) {
        for (Baby b : datas) {
            insert(b);
        }
    }
    
    public void insert(Baby b) {
        // Costs one lookup per item; a duplicate student id within one batch updates the row
        // written earlier in that batch.
        if (query(b.getStudentId()) == null) {
            /**
             * Insert
             */
            insert(BabyDBInfo.TABLE_NAME, getContentValues(b));
        } else {
            /**
             * Update
             */
            update(b);
        }
    }
    
    public void update(Baby b) {
        update(BabyDBInfo.TABLE_NAME, getContentValues(b), "id=?",
                new String[] { b.getStudentId() + "" });

    }

    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * 用户Baby信息表结构
     */
    public static final class BabyDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "baby";
        public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME);
        private BabyDBInfo() {
        }
    }

}
