/*
 * Gives each table's DAO shared query, insert, update and delete helpers over the current user's
 * database. Writes are serialized on SGDbBuilder.DBLock, while reads go straight to the readable
 * database. Subclasses supply lookup by id, bulk insert and delete-all.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * Base of the DAOs. Every call takes the helper of the user currently logged in from SGDbBuilder,
 * so a DAO kept by a screen follows a change of user. The tag only names the caller.
 */
public abstract class SGBaseDao<T> {
	protected final String mTag;

	public SGBaseDao(String tag) {
		mTag = tag;
	}

	public abstract T query(long id);

	public abstract void bulkInsert(List<T> datas);

	public abstract int deleteAll();

	/**
	 * The caller closes the cursor.
	 */
	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		// Not taken under DBLock; grouping and having are always null.
		return SGDbBuilder.getDBHelper().getReadableDatabase()
				.query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	protected long insert(String table, ContentValues values) {
		// Every write helper here takes the same lock, so writes made through them never overlap.
		synchronized (SGDbBuilder.DBLock) {
			return SGDbBuilder.getDBHelper().getWritableDatabase().insert(table, null, values);
		}
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		synchronized (SGDbBuilder.DBLock) {
			return SGDbBuilder.getDBHelper().getWritableDatabase()
					.update(table, values, whereClause, whereArgs);
		}
	}

	/**
	 * Matches the id column against id as decimal text, so 42 becomes "42"; returns the number of
	 * rows removed, widened to long.
	 */
	protected long delete(String table, long id) {
		return delete(table, "id=?", new String[] { id + "" });
	}

	protected int delete(String table, String whereClause, String[] whereArgs) {
		synchronized (SGDbBuilder.DBLock) {
			return SGDbBuilder.getDBHelper().getWritableDatabase().delete(table, whereClause, whereArgs);
		}
	}
}
