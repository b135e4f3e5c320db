/*
 * Starts every app table with the id and json columns, so any columns a caller adds afterwards
 * come after these two.
 */
package com.cydaro.smgtnlib.database;

/**
 * A table that starts with the base columns: id (INTEGER, so "id=?" matches the id passed as text
 * and "id desc" sorts by number) and json.
 */
public class SGSQLiteTable extends SQLiteTable {

	public SGSQLiteTable(String tableName) {
		super(tableName);
		addColumn(SGBaseColumns.ID, Column.DataType.INTEGER);
		addColumn(SGBaseColumns.JSON, Column.DataType.TEXT);
	}
}
