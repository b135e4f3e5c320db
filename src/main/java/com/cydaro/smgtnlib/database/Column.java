/*
 * Holds one column's name and SQLite type; SQLiteTable reads both fields when it builds CREATE
 * TABLE.
 */
package com.cydaro.smgtnlib.database;

/**
 * One column of a table: its name and SQLite type.
 */
public class Column {

	/**
	 * The name of each constant is the type written into CREATE TABLE.
	 */
	public enum DataType {
		INTEGER, TEXT
	}

	final String name;
	final DataType type;

	Column(String name, DataType type) {
		this.name = name;
		this.type = type;
	}
}
