/*
 * Keeps UserInfo objects in the userinfo table, one JSON row per user id; id and json are the only
 * columns written. queryAll and query parse the json column back into objects. bulkInsert upserts
 * each element by first querying its id.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.UserInfo;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDaoHelper extends SGBaseDao<UserInfo> {

	public UserInfoDaoHelper(String tag) {
		super(tag);
	}

	private ContentValues getContentValues(UserInfo userinfo) {
		ContentValues values = new ContentValues();
		values.put("id", userinfo.getUserId());
		values.put("json", userinfo.toJson());
		return values;
	}

	public static final class UserInfoDBInfo implements SGBaseColumns {
		public static final String TABLE_NAME = "userinfo";

		/**
		 * No extra columns are declared, so lookups can filter only by id.
		 */
		public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME);

		private UserInfoDBInfo() {
		}
	}

	public List<UserInfo> queryAll() {
		List<UserInfo> usersinfo = new ArrayList<UserInfo>();
		Cursor cursor = null;
		try {
			// No ordering is passed, so the list follows whatever order SQLite returns.
			cursor = query(UserInfoDBInfo.TABLE_NAME, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					UserInfo userInfo = UserInfo.fromJson(cursor.getString(cursor.getColumnIndex("json")));
					usersinfo.add(userInfo);
				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return usersinfo;
	}
	@Override
	public UserInfo query(long id) {
		UserInfo userinfo = null;
		Cursor cursor = null;
		try {
			// Null when the id is absent; only the first matching row is parsed.
			cursor = query(UserInfoDBInfo.TABLE_NAME, null, "id=?", new String[] {id + ""}, null);
			if (cursor != null && cursor.moveToFirst()) {
				userinfo = UserInfo.fromJson(cursor.getString(cursor.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userinfo;
	}

	

	@Override
	public void bulkInsert(List<UserInfo> datas) {
		for (UserInfo userinfo : datas) {
			insert(userinfo);
		}
	}
	public void insert(UserInfo userinfo) {
		// An existing row is replaced entirely by the new json.
		if (query(userinfo.getUserId()) == null) {
			insert(UserInfoDBInfo.TABLE_NAME, getContentValues(userinfo));
		} else {
			update(userinfo);
		}
	}
	public void update(UserInfo userinfo) {
		update(UserInfoDBInfo.TABLE_NAME, getContentValues(userinfo), "id=?",
				new String[] {userinfo.getUserId() + ""});
	}

	@Override
	public int deleteAll() {
		return 0;
	}
}
