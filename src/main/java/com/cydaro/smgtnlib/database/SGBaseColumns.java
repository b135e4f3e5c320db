/*
 * Names the two columns that SGSQLiteTable puts first in every table.
 */
package com.cydaro.smgtnlib.database;

/**
 * The columns every table of the app has: the item's id and the item itself as JSON.
 */
public interface SGBaseColumns {
	String ID = "id";
	String JSON = "json";
}
