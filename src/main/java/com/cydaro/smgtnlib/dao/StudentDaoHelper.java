/*
 * Stores Student objects as JSON rows in the student table, keyed by student id, with the class id
 * kept in its own column for filtering. Reads go through the inherited query helpers, and each
 * row's json column is parsed back with Student.fromJson. Writes are upserts that look up the
 * existing row first. When a row exists, its last comment time is copied into the incoming object
 * before the update.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Student;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class StudentDaoHelper extends SGBaseDao<Student> {

	public StudentDaoHelper(String tag) {
		super(tag);
	}

	/**
	 * Row layout: the student id, the class id, and the whole object serialized into the json
	 * column, which is what every read parses.
	 */
	private ContentValues getContentValues(Student student) {
		ContentValues values = new ContentValues();
		values.put("id", student.getStudentId());
		values.put(StudentDBInfo.CLASS_ID, student.getClassId());
		values.put("json", student.toJson());
		return values;
	}

	public static final class StudentDBInfo implements SGBaseColumns {
		public static final String TABLE_NAME = "student";

		public static final String CLASS_ID = "class_id";
		

		/**
		 * Schema object that SGDbBuilder uses to create, drop and clear this table; class_id is
		 * declared INTEGER for queryByClassId to filter on.
		 */
		public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME).addColumn(CLASS_ID, Column.DataType.INTEGER)
				;

		private StudentDBInfo() {
		}
	}

	@Override
	public Student query(long id) {
		Student student = null;
		Cursor cursor = null;
		try {
			// The id is bound as a string argument; only the first matching row is parsed, and
			// null is returned when none matches.
			cursor = query(StudentDBInfo.TABLE_NAME, null, "id=?", new String[] {id + ""}, null);
			if (cursor != null && cursor.moveToFirst()) {
				student = Student.fromJson(cursor.getString(cursor.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return student;
	}

	public List<Student> queryAll() {
		List<Student> students = new ArrayList<Student>();
		Cursor cursor = null;
		try {
			// Newest first by id descending; an empty table gives an empty list, not null.
			cursor = query(StudentDBInfo.TABLE_NAME, null, null, null, "id desc");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Student student = Student.fromJson(cursor.getString(cursor.getColumnIndex("json")));
					students.add(student);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return students;
	}

	public List<Student> queryByClassId(long classid) {
		// Unlike queryAll, this returns null rather than an empty list when no student has the
		// given class id.
		List<Student> students = null;
		Cursor cursor = null;
		try {
			cursor = query(StudentDBInfo.TABLE_NAME, null, StudentDBInfo.CLASS_ID + "=?", new String[] {classid + ""}, null);
			if (cursor != null && cursor.moveToFirst()) {
				students = new ArrayList<Student>();
				do {
					Student student = Student.fromJson(cursor.getString(cursor.getColumnIndex("json")));
					students.add(student);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return students;
	}
	
	@Override
	public void bulkInsert(List<Student> datas) {
		for (Student student : datas) {
			insert(student);
		}
	}

	public void insert(Student student) {
		// The lookup decides between insert and update, so calling insert twice with one student
		// id leaves a single row.
		Student old = query(student.getStudentId());
		if (old == null) {
			insert(StudentDBInfo.TABLE_NAME, getContentValues(student));
		} else {
			// Copies the stored last comment time onto the caller's object, mutating it, so the
			// update does not replace that value with what the incoming object carries.
			student.setLastCommentTime(old.getLastCommentTime());
			update(student);
		}
	}

	public void update(Student student) {
		update(StudentDBInfo.TABLE_NAME, getContentValues(student), "id=?", new String[] {student.getStudentId() + ""});
	}

	@Override
	public int deleteAll() {
		return delete(StudentDBInfo.TABLE_NAME, null, null);
	}
}
