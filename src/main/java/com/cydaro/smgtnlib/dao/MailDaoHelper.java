/*
 * Caches Mail items by mail id, storing JSON plus the create date in create_date so queryAll can
 * return the newest mail first. bulkInsert deletes mails whose status is set and not ONLINE and
 * upserts the rest through insert, which checks for an existing row with query before choosing
 * between inserting and updating. Each mail id therefore keeps at most one row, holding the last
 * version written.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Mail;
import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches Mail items, keyed by mail id. The create date is stored beside the JSON
 * so the list can be sorted.
 */
public class MailDaoHelper extends SGBaseDao<Mail> {
    public static final class MailDBInfo implements SGBaseColumns {
        public static final String TABLE_NAME = "mail";
        public static final String CREATE_DATE = "create_date";

        /**
         * Table description for the mail cache; create_date is declared INTEGER so sorting on it
         * is numeric.
         */
        public static final SQLiteTable TABLE = new SGSQLiteTable(
                TABLE_NAME).addColumn(CREATE_DATE, Column.DataType.INTEGER);

        private MailDBInfo() {}
    }

    public MailDaoHelper(String tag) {
        super(tag);
    }

    /**
     * Row for one mail: id from getMailId, create_date from getCreateDate and the full object as
     * JSON.
     */
    private ContentValues getContentValues(Mail item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getMailId());
        values.put(MailDBInfo.CREATE_DATE, item.getCreateDate());
        values.put("json", item.toJson());

        return values;
    }

    /**
     * Returns every cached mail with the newest create_date first; an empty table gives an empty
     * list.
     */
    public List<Mail> queryAll() {
        List<Mail> list = new ArrayList<Mail>();

        Cursor cursor = null;

        try {
            cursor = query(MailDBInfo.TABLE_NAME, null, null,
                    null, MailDBInfo.CREATE_DATE + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor
                            .getColumnIndex("json"));
                    Mail item = Mail.fromJson(json);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return list;
    }

    /**
     * Returns the mail stored under this id, parsed from the first matching row, or null when
     * absent.
     */
    @Override
    public Mail query(long id) {
        Mail item = null;
        Cursor cursor = null;

        try {
            cursor = query(MailDBInfo.TABLE_NAME, null,
                    "id=?", new String[] {
                            id + "" }, null);

            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("json"));
                item = Mail.fromJson(json);
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Removes the row with this mail id and returns the base delete's result; bulkInsert uses it
     * for mails that are no longer ONLINE.
     */
    public long delete(long id) {
        return delete(MailDBInfo.TABLE_NAME, id);
    }

    /**
     * A status that is set and not ONLINE deletes the cached mail and skips the write; a null
     * status is treated as online. Example: a mail that arrives first as ONLINE and later with
     * another status ends up absent from the cache.
     */
    @Override
    public void bulkInsert(List<Mail> items) {
        for (Mail item : items) {
            if(item.getStatusCode() != null &&
                    item.getStatusCode() != SGBaseType.StatusCode.ONLINE) {
                delete(item.getMailId());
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
     * Inserts when the mail id has no row yet, otherwise overwrites it through update.
     */
    public void insert(Mail item) {
        if (query(item.getMailId()) == null) {
            insert(MailDBInfo.TABLE_NAME, getContentValues(item));
        } else {
            update(item);
        }
    }

    /**
     * Rewrites create_date and json on the row keyed by the item's mail id.
     */
    public void update(Mail item) {
        update(MailDBInfo.TABLE_NAME, getContentValues(item),
                "id=?", new String[] { item.getMailId() +  ""});
    }

}
