/*
 * Caches one Comments object per ref id, storing its JSON and its latest update time in
 * refresh_date. insert checks with query whether the ref id already has a row and then inserts or
 * updates, so each ref id keeps a single row holding the most recent write. delete removes a row
 * by id through the base helper.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.List;

/**
 * Stores one Comments object per ref id. The latest update time goes in
 * refresh_date beside the JSON.
 */
public class HomeworkCommentDaoHelper extends SGBaseDao<Comments> {
    public static final class HomeworkCommentDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "homework_comments";
        public static final String REFRESH_DATE = "refresh_date";

        public static final SQLiteTable TABLE = new SGSQLiteTable(
                TABLE_NAME).addColumn(REFRESH_DATE, Column.DataType.INTEGER);

        private HomeworkCommentDBInfo() {
        }
    }

    public HomeworkCommentDaoHelper(String tag) {
        super(tag);
    }

    /**
     * Row values: id is the ref id the comments belong to, refresh_date is getLatestUpdateTime and
     * json is the full object.
     */
    private ContentValues getContentValues(Comments item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getRefId());
        values.put(HomeworkCommentDBInfo.REFRESH_DATE, item.getLatestUpdateTime());
        values.put("json", item.toJson());

        return values;
    }

    public long delete(long id) {
        return delete(HomeworkCommentDBInfo.TABLE_NAME, id);
    }

    /**
     * Returns the comments stored under this ref id, parsed from the first matching row, or null
     * if none exists.
     */
    @Override
    public Comments query(long id) {
        Comments item = null;
        Cursor cursor = null;

        try {
            cursor = query(HomeworkCommentDBInfo.TABLE_NAME,
                    null, "id=?",
                    new String[]{id + ""}, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = Comments.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Upserts each Comments object in order; a ref id that appears twice ends with the later
     * object stored.
     */
    @Override
    public void bulkInsert(List<Comments> items) {
        for (Comments item : items) {
            insert(item);
        }
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * Adds a row when the ref id is new, otherwise overwrites it through update; the lookup must
     * run first because update alone never creates a row.
     */
    public void insert(Comments item) {
        if (query(item.getRefId()) == null) {
            insert(HomeworkCommentDBInfo.TABLE_NAME, getContentValues(item));
        } else {
            update(item);
        }
    }

    /**
     * Rewrites refresh_date and json on the row keyed by the item's ref id.
     */
    public void update(Comments item) {
        update(HomeworkCommentDBInfo.TABLE_NAME, getContentValues(item),
                "id=?", new String[]{item.getRefId() + ""});
    }


}
