/*
 * Keeps a single cached Introduction. Every write targets the constant INTRODUCTION_ID, so insert
 * either creates that one row or overwrites it, and the introduction saved last is what
 * getIntroduction returns. getIntroduction reads the first row with no filter, while query(long)
 * is the id lookup the base type requires.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Introduction;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.List;

/**
 * Holds at most one Introduction. Every write uses the fixed INTRODUCTION_ID, so
 * there is only ever one row.
 */
public class IntroductionDaoHelper extends SGBaseDao<Introduction> {
    // The introduction is stored as a single row under this fixed id.
    private static final int INTRODUCTION_ID = -1546188223;

    public static final class IntroductionDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "introduction";

        public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME);

        private IntroductionDBInfo() {
        }
    }

    public IntroductionDaoHelper(String tag) {
        super(tag);
    }

    /**
     * The id is written as the decimal string of INTRODUCTION_ID, and insert and update pass that
     * same string as their bound argument, so reads and writes target the same row.
     */
    private ContentValues getContentValues(Introduction item) {
        ContentValues values = new ContentValues();
        values.put("id", INTRODUCTION_ID + "");
        values.put("json", item.toJson());

        return values;
    }

    /**
     * Reads whichever row the unfiltered query returns first; as writes here use only
     * INTRODUCTION_ID, that is the one stored introduction, or null if nothing has been saved.
     */
    public Introduction getIntroduction() {
        Introduction item = null;
        Cursor cursor = null;

        try {
            cursor = query(IntroductionDBInfo.TABLE_NAME, null, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = Introduction.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Id lookup required by the base type; only INTRODUCTION_ID can match a row written by this
     * class.
     */
    @Override
    public Introduction query(long id) {
        Introduction item = null;
        Cursor cursor = null;

        try {
            cursor = query(IntroductionDBInfo.TABLE_NAME, null,
                    "id=?", new String[] {
                            id + "" }, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = Introduction.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Every item overwrites the same fixed row, so after a list of three only the third remains.
     */
    @Override
    public void bulkInsert(List<Introduction> items) {
        for (Introduction item : items) {
            insert(item);
        }
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * Checks the fixed row rather than any id carried by the item, then inserts it or overwrites
     * it.
     */
    public void insert(Introduction item) {
        if (query(INTRODUCTION_ID) == null) {
            insert(IntroductionDBInfo.TABLE_NAME, getContentValues(item));
        } else {
            update(item);
        }
    }

    /**
     * Replaces the JSON of the single INTRODUCTION_ID row.
     */
    public void update(Introduction item) {
        update(IntroductionDBInfo.TABLE_NAME, getContentValues(item),
                "id=?", new String[] { INTRODUCTION_ID +  ""});
    }

}
