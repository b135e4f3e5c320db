/*
 * Keeps FamilyMember records in the "familyMember" table as JSON plus a member_name column. Unlike
 * the other helpers here, writes are matched by member name: insert looks the name up and then
 * inserts or updates the row with that name, and bulkInsert applies this per item. Two members
 * sharing a name therefore end up in one row holding the later write. Reads decode the json column
 * with FamilyMember.fromJson, either all rows, one by id, or one by name.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.FamilyMember;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberDaoHelper extends SGBaseDao<FamilyMember> {
	public FamilyMemberDaoHelper(String tag) {
		super(tag);
	}

	private ContentValues getContentValues(FamilyMember familyMember) {
		ContentValues cv = new ContentValues();
		// Only the name and JSON are written; the name is the value that insert and update match
		// rows on.
		cv.put(FamilyMemberDBInfo.NAME, familyMember.getName());
		cv.put("json", familyMember.toJson());
		return cv;
	}

	/**
	 * Returns an empty list, not null, when no members are stored; no sort order is requested.
	 */
	public List<FamilyMember> queryAll() {
		List<FamilyMember> familyMemberList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = query(FamilyMemberDBInfo.TABLE_NAME, null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					FamilyMember familyMember = FamilyMember.fromJson(cursor
							.getString(cursor
									.getColumnIndex("json")));
					familyMemberList.add(familyMember);

				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return familyMemberList;
	}
	@Override
	public FamilyMember query(long familyMemberId) {
		FamilyMember familyMember = null;
		Cursor cursor = null;
		try {
			cursor = query(FamilyMemberDBInfo.TABLE_NAME, null, "id=?",
					new String[] { familyMemberId + "" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				familyMember = FamilyMember.fromJson(cursor.getString(cursor
						.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return familyMember;
	}

	/**
	 * Returns the first row whose member_name equals the given name, or null when none does.
	 */
	public FamilyMember query(String name) {
		FamilyMember familyMember = null;
		Cursor cursor = null;
		try {
			cursor = query(FamilyMemberDBInfo.TABLE_NAME, null,
					FamilyMemberDBInfo.NAME + "=?", new String[] { name }, null);
			if (cursor != null && cursor.moveToFirst()) {
				familyMember = FamilyMember.fromJson(cursor.getString(cursor
						.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return familyMember;
	}

	@Override
	public void bulkInsert(List<FamilyMember> datas) {
		for (FamilyMember d : datas) {
			insert(d);
		}
	}

	public void insert(FamilyMember familyMember) {
		// Decides insert versus update by name, so a member renamed in the data is stored as a new
		// row and the old name's row stays.
		if (query(familyMember.getName()) == null) {
			/**
			 * Insert
			 */
			insert(FamilyMemberDBInfo.TABLE_NAME,
					getContentValues(familyMember));
		} else {
			/**
			 * Update
			 */
			update(familyMember);
		}
	}

	public void update(FamilyMember familyMember) {
		update(FamilyMemberDBInfo.TABLE_NAME,
				getContentValues(familyMember), FamilyMemberDBInfo.NAME
				+ "=?", new String[] { familyMember.getName() + "" });

	}

	@Override
	public int deleteAll() {
		return 0;
	}

	/**
	 * 家庭成员表结构
	 */

	public static final class FamilyMemberDBInfo implements SGBaseColumns {
		public static final String TABLE_NAME = "familyMember";
		public static final String NAME = "member_name";
		/**
		 * Adds member_name as a TEXT column to the base table definition from SGSQLiteTable.
		 */
		public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME)
				.addColumn(NAME, Column.DataType.TEXT);

		private FamilyMemberDBInfo() {
		}
	}
}
