/*
 * Keeps Evaluate records in the "evaluate" table as JSON keyed by evaluation id, with an extra
 * create_date column used only for sorting. bulkInsert treats the server list as authoritative per
 * item: entries whose status is null or ONLINE are upserted, and any other status removes the
 * local copy. Reads decode the json column with Evaluate.fromJson.
 */
package com.cydaro.smgtnlib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydaro.smgtnlib.data.Evaluate;
import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.database.Column;
import com.cydaro.smgtnlib.database.SGBaseColumns;
import com.cydaro.smgtnlib.database.SGSQLiteTable;
import com.cydaro.smgtnlib.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDaoHelper extends SGBaseDao<Evaluate> {

	public EvaluateDaoHelper(String tag) {
		super(tag);
	}

	private ContentValues getContentValues(Evaluate evaluate) {
		ContentValues cv = new ContentValues();
		cv.put("id", Long.valueOf(evaluate.getEvaluateId()));
		// The creation time is copied into its own integer column so queryAll can sort in SQL
		// without parsing the JSON.
		cv.put(EvaluateDBInfo.CREATE_DATE, Long.valueOf(evaluate.getCreateTime()));
		cv.put("json", evaluate.toJson());
		return cv;
	}

	public List<Evaluate> queryAll() {
		List<Evaluate> evaluatelist = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = query(EvaluateDBInfo.TABLE_NAME, null, null, null,
					EvaluateDBInfo.CREATE_DATE + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					evaluatelist.add(Evaluate.fromJson(cursor.getString(cursor
							.getColumnIndex("json"))));

				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return evaluatelist;
	}


	@Override
	public Evaluate query(long evaluationId) {
		Evaluate evaluate = null;
		Cursor cursor = null;
		try {
			cursor = query(EvaluateDBInfo.TABLE_NAME, null, "id=?",
					new String[] { evaluationId + "" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				evaluate = Evaluate.fromJson(cursor.getString(cursor
						.getColumnIndex("json")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return evaluate;
	}

	/**
	 * 本地删除数据
	 * */
	public long delete(long evaluateId) {
		// Deletes by the evaluation id through SGBaseDao's id-based delete and returns that
		// helper's result.
		return delete(EvaluateDBInfo.TABLE_NAME, evaluateId);
	}

	/**
	 * 非上线状态的评论从本地删除，其余的插入或更新
	 * */
	@Override
	public void bulkInsert(List<Evaluate> datas) {
		for (Evaluate d : datas) {
			// A null status counts as online, so entries without a status are kept; e.g. a
			// non-ONLINE status deletes the row, whether or not one existed.
			if (d.getStatusCode() == null
					|| d.getStatusCode() == SGBaseType.StatusCode.ONLINE) {
				insert(d);
			} else {
				delete(d.getEvaluateId());
			}
		}
	}

	// 向评论表中插入评论（已存在则更新）
	public void insert(Evaluate e) {
		// Upsert by evaluation id: an existing row is rewritten, including its create_date, so
		// re-saving can change its place in queryAll's order.
		if (query(e.getEvaluateId()) == null) {
			insert(EvaluateDBInfo.TABLE_NAME, getContentValues(e));
		} else {
			update(e);
		}
	}

	// 更新
	public void update(Evaluate e) {
		update(EvaluateDBInfo.TABLE_NAME, getContentValues(e), "id=?",
				new String[] { e.getEvaluateId() + "" });

	}

	@Override
	public int deleteAll() {
		return 0;
	}

	/**
	 * 评论表结构
	 */
	public static final class EvaluateDBInfo implements SGBaseColumns {
		public static final String TABLE_NAME = "evaluate";
		public static final String CREATE_DATE = "create_date";
		/**
		 * Adds create_date as an INTEGER column to the base table definition from SGSQLiteTable.
		 */
		public static final SQLiteTable TABLE = new SGSQLiteTable(TABLE_NAME)
				.addColumn(CREATE_DATE, Column.DataType.INTEGER);

		private EvaluateDBInfo() {
		}
	}
}
