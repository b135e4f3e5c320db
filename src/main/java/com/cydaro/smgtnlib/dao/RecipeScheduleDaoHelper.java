/*
 * Keeps a single cached RecipeSchedule. getContentValues always writes RECIPE_ID as the row id, so
 * insert either creates that one row or overwrites it, and the schedule saved last is the one
 * stored. queryAll returns every row in the table, which through this class is at most that one
 * schedule; query(long) is the id lookup the base type requires.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.RecipeSchedule;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one RecipeSchedule. Every write uses the fixed RECIPE_ID, so there
 * is only ever one row.
 */
public class RecipeScheduleDaoHelper extends SGBaseDao<RecipeSchedule> {
    // The recipe schedule is stored as a single row under this fixed id.
    private static final int RECIPE_ID = 305419897;

    /**
     * Table description for the schedule cache; it declares no extra columns, since rows written
     * here carry only id and json.
     */
    public static final class RecipeScheduleDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "recipechedule";

        public static final SQLiteTable TABLE = new SGSQLiteTable(
                TABLE_NAME);

        private RecipeScheduleDBInfo() {
        }
    }

    public RecipeScheduleDaoHelper(String tag) {
        super(tag);
    }

    /**
     * Always writes RECIPE_ID as the id, so the item's own identity plays no part in which row it
     * lands in.
     */
    private ContentValues getContentValues(RecipeSchedule item) {
        ContentValues values = new ContentValues();
        values.put("id", RECIPE_ID);
        values.put("json", item.toJson());

        return values;
    }

    /**
     * Returns every row with no ordering; as writes here use a single id, this is an empty list or
     * one schedule.
     */
    public List<RecipeSchedule> queryAll() {
        List<RecipeSchedule> list = new ArrayList<RecipeSchedule>();

        Cursor cursor = null;

        try {
            cursor = query(RecipeScheduleDBInfo.TABLE_NAME,
                    null, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor
                            .getColumnIndex("json"));
                    RecipeSchedule item = RecipeSchedule
                            .fromJson(json);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * Id lookup required by the base type; only RECIPE_ID can match a row written by this class.
     */
    @Override
    public RecipeSchedule query(long id) {
        RecipeSchedule item = null;
        Cursor cursor = null;

        try {
            cursor = query(RecipeScheduleDBInfo.TABLE_NAME, null,
                    "id=?", new String[]{
                            id + ""}, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = RecipeSchedule.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Each item overwrites the same fixed row, so after the loop only the last item in the list is
     * stored.
     */
    @Override
    public void bulkInsert(List<RecipeSchedule> items) {
        for (RecipeSchedule item : items) {
            insert(item);
        }
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * Checks the fixed RECIPE_ID row rather than anything on the item, then inserts or overwrites.
     */
    public void insert(RecipeSchedule item) {
        if (query(RECIPE_ID) == null) {
            insert(RecipeScheduleDBInfo.TABLE_NAME,
                    getContentValues(item));
        } else {
            update(item);
        }
    }

    /**
     * Replaces the JSON of the single RECIPE_ID row; insert's lookup guarantees the row exists
     * before this runs from there.
     */
    public void update(RecipeSchedule item) {
        update(RecipeScheduleDBInfo.TABLE_NAME,
                getContentValues(item), "id=?",
                new String[]{RECIPE_ID + ""});
    }

}
