/*
 * Keeps CourseSchedule records in the "courseschedule" table as JSON keyed by the schedule's class
 * id, via SGBaseDao's query, insert and update helpers. Because the key is the class id, each
 * class holds at most one schedule and saving another for the same class overwrites it. bulkInsert
 * upserts item by item, and reads decode the json column with CourseSchedule.fromJson.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.CourseSchedule;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class CourseScheduleDaoHelper extends SGBaseDao<CourseSchedule> {

	public CourseScheduleDaoHelper(String tag) {
		super(tag);
	}

	private ContentValues getContentValues(CourseSchedule courseschedule) {
		ContentValues cv = new ContentValues();
		// The class id serves as the row key, so schedules are looked up by class rather than by
		// any id of their own.
		cv.put("id", Long.valueOf(courseschedule.getClassId()));
		cv.put("json", courseschedule.toJson());
		return cv;
	}

	/**
	 * Returns an empty list, not null, when nothing is stored; no sort order is requested.
	 */
	public List<CourseSchedule> queryAll() {
		List<CourseSchedule> courseschedulelist = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = query(CourseScheduleDBInfo.TABLE_NAME, null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CourseSchedule courseschedule = CourseSchedule
							.fromJson(cursor.getString(cursor
									.getColumnIndex("json")));
					courseschedulelist.add(courseschedule);

				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return courseschedulelist;
	}

	@Override
	public CourseSchedule query(long classId) {
		CourseSchedule courseschedule = null;
		Cursor cursor = null;
		try {
			cursor = query(CourseScheduleDBInfo.TABLE_NAME, null, "id=?",
					new String[] { classId + "" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				courseschedule = CourseSchedule.fromJson(cursor.getString(cursor
						.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return courseschedule;
	}

	@Override
	public void bulkInsert(List<CourseSchedule> datas) {
		for (CourseSchedule d : datas) {
			insert(d);
		}
	}

	public void insert(CourseSchedule courseschedule) {
		// A schedule whose class already has a row replaces it through update instead of adding a
		// second row.
		if (query(courseschedule.getClassId()) == null) {
			/**
			 * Insert
			 */
			insert(CourseScheduleDBInfo.TABLE_NAME,
					getContentValues(courseschedule));
		} else {
			/**
			 * Update
			 */
			update(courseschedule);
		}
	}

	public void update(CourseSchedule courseschedule) {
		update(CourseScheduleDBInfo.TABLE_NAME,
				getContentValues(courseschedule), "id=?",
				new String[] { courseschedule.getClassId() + "" });

	}

	@Override
	public int deleteAll() {
		return 0;
	}

	/**
	 * 课程表信息表结构
	 */
	public static final class CourseScheduleDBInfo implements SGBaseColumns {
		public static final String TABLE_NAME = "courseschedule";
		public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME);

		private CourseScheduleDBInfo() {
		}
	}
}
