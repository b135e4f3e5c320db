/*
 * Describes a table by its name and ordered columns. Against a given database it can create the
 * table, drop it, or empty it.
 */
package com.cydaro.smgtnlib.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A table described by its name and columns, in the order they were added.
 */
public class SQLiteTable {
	private final String mTableName;
	private final List<Column> mColumns = new ArrayList<Column>();

	public SQLiteTable(String tableName) {
		mTableName = tableName;
	}

	public SQLiteTable addColumn(String name, Column.DataType type) {
		mColumns.add(new Column(name, type));
		// Returns this so calls chain, e.g. new SQLiteTable("t").addColumn(...).addColumn(...).
		return this;
	}

	public void create(SQLiteDatabase db) {
		// IF NOT EXISTS lets create run again without failing. With columns id INTEGER and json
		// TEXT it builds CREATE TABLE t (id INTEGER, json TEXT).
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName).append(" (");
		for (int i = 0; i < mColumns.size(); i++) {
			Column column = mColumns.get(i);
			// A comma goes before every column except the first.
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(column.name).append(' ').append(column.type.name());
		}
		db.execSQL(sql.append(')').toString());
	}

	public void delete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + mTableName);
	}

	/**
	 * Removes every row and keeps the table.
	 */
	public void clear(SQLiteDatabase db) {
		db.delete(mTableName, null, null);
	}
}
