/*
 * Keeps Clazz records in the "sgclasses" table as JSON keyed by class id, through SGBaseDao's
 * query, insert and update helpers. Writes are upserts that look up the id first, and bulkInsert
 * applies them per item. Reads decode the json column with Clazz.fromJson, one object per row or a
 * list of all rows.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Clazz;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class ClassDaoHelper extends SGBaseDao<Clazz> {

    public ClassDaoHelper(String tag) {
        super(tag);
    }

    private ContentValues getContentValues(Clazz sgClz) {
        ContentValues cv = new ContentValues();
        cv.put("id", Long.valueOf(sgClz.getClassId()));
        cv.put("json", sgClz.toJson());
        return cv;
    }

    /**
     * Returns an empty list rather than null when the table has no rows; rows come back in
     * database order because no sort is given.
     */
    public List<Clazz> queryAll() {
        List<Clazz> classList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query(ClassDBInfo.TABLE_NAME, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // do-while because moveToFirst has already placed the cursor on the first row,
                // which must be read before advancing.
                do {
                    Clazz sgClz = Clazz.fromJson(cursor.getString(cursor.getColumnIndex("json")));
                    classList.add(sgClz);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return classList;
    }

    @Override
    public Clazz query(long classId) {
    	Clazz clz = null;
        Cursor cursor = null;
        try {
            // Null is returned when no row has this class id.
            cursor = query(ClassDBInfo.TABLE_NAME, null, "id=?", new String[] { classId + "" }, null);
            if (cursor != null && cursor.moveToFirst()) {
            	clz = Clazz.fromJson(cursor.getString(cursor.getColumnIndex("json")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return clz;
    }

    @Override
    public void bulkInsert(List<Clazz> datas) {
        for (Clazz sgClz : datas) {
            insert(sgClz);
        }
    }

    public void insert(Clazz sgClazz) {
        // An existing id is updated in place, so storing the same class twice leaves a single row
        // holding the later JSON.
        if (query(sgClazz.getClassId()) == null) {
            /**
             * Insert
             */
            insert(ClassDBInfo.TABLE_NAME, getContentValues(sgClazz));
        } else {
            /**
             * Update
             */
            update(sgClazz);
        }
    }
    public void update(Clazz sgClazz) {
        // Matches on the id column written by getContentValues, so the row's id and json are both
        // rewritten.
        update(ClassDBInfo.TABLE_NAME, getContentValues(sgClazz), "id=?",
                new String[] { sgClazz.getClassId() + "" });

    }
    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * 用户Clazz信息表结构
     */
    public static final class ClassDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "sgclasses";
        public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME);

        private ClassDBInfo() {
        }
    }
    

}
