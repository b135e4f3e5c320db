/*
 * Caches Friend records locally, one row per friend user id, storing the serialized object plus
 * its state value in a separate text column. insert checks for an existing row with query and then
 * adds or rewrites it, and bulkInsert applies that to each item. queryByState filters on the
 * stored state string, so a friend is found by state only through what getContentValues wrote for
 * it.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Friend;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches Friend records, keyed by the friend's user id. The state is kept in its
 * own text column so queryByState can filter without parsing JSON.
 */
public class FriendDaoHelper extends SGBaseDao<Friend> {
    /**
     * Table description for the friend cache; state is declared TEXT because it holds the string
     * value of a FriendState.
     */
    public static final class FriendDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "friend";
        public static final String FRIEND_STATE = "state";

        public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME)
                .addColumn(FRIEND_STATE, Column.DataType.TEXT);

        private FriendDBInfo() {
        }
    }

    public FriendDaoHelper(String tag) {
        super(tag);
    }

    /**
     * Row for one friend: id is the friend's user id, state is getFriendStatCd().getValue() and
     * json is the whole object. The state code must not be null, or this throws before anything is
     * written.
     */
    private ContentValues getContentValues(Friend item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getFriendUserId());
        values.put(FriendDBInfo.FRIEND_STATE, item.getFriendStatCd().getValue());
        values.put("json", item.toJson());

        return values;
    }

    /**
     * Looks up by friend user id and parses the first matching row's JSON, or returns null when
     * there is none.
     */
    @Override
    public Friend query(long id) {
        Friend item = null;
        Cursor cursor = null;

        try {
            cursor = query(FriendDBInfo.TABLE_NAME,
                    null, "id=?",
                    new String[]{id + ""}, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = Friend.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Returns every friend whose stored state equals state.getValue(); no sort order is given, and
     * no match gives an empty list. state must be non-null since getValue is called on it.
     */
    public List<Friend> queryByState (Friend.FriendState state) {
        List<Friend> list = new ArrayList<Friend>();
        Cursor cursor = null;

        try {
            cursor = query(FriendDBInfo.TABLE_NAME,
                    null, FriendDBInfo.FRIEND_STATE + "=?",
                    new String[]{state.getValue()}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex("json"));
                    Friend item = Friend.fromJson(json);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * Upserts each friend in list order; a repeated user id ends with the later copy stored.
     */
    @Override
    public void bulkInsert(List<Friend> items) {
        for (Friend item : items) {
            insert(item);
        }
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    public void delete(long uid) {
    }

    /**
     * Replaces the state and JSON of the row keyed by this friend's user id, and adds nothing if
     * that row is absent.
     */
    public void update(Friend item) {
        update(FriendDBInfo.TABLE_NAME, getContentValues(item), "id=?",
                new String[]{item.getFriendUserId() + ""});
    }

    /**
     * A null lookup result means a new row is inserted; otherwise update overwrites the existing
     * one, so each user id keeps one row.
     */
    public void insert(Friend item) {
        if (query(item.getFriendUserId()) == null) {
            insert(FriendDBInfo.TABLE_NAME, getContentValues(item));
        } else {
            update(item);
        }
    }

}
