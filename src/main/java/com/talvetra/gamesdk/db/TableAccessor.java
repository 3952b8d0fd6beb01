/*
 * Gives generic access to one table. Subclasses turn rows into objects in fromCursor and read
 * columns by name with the getInt, getString and getBoolean helpers. query builds an equality
 * WHERE clause and collects every matching row. Writes go through executeSql or deleteById. All
 * three paths check db for null first.
 */
package com.talvetra.gamesdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetra.gamesdk.log.Log4Android;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table; subclasses turn a row into an object. Values always go in as
 * SQL parameters. With no database (no user logged in) writes are skipped and queries return
 * an empty list.
 */
public abstract class TableAccessor<T> {

	protected SQLiteDatabase db;

	protected String tableName;

	private Log4Android log = new Log4Android(this);

	public TableAccessor(SQLiteDatabase db, String tableName) {
		this.db = db;
		this.tableName = tableName;
	}

	protected abstract T fromCursor(Cursor cursor);

	protected void executeSql(String sql, Object[] bindArgs) {
		if (db == null) {
			log.w("no database, skipped: " + sql);
			return;
		}
		db.execSQL(sql, bindArgs);
	}

	/**
	 * The id is bound as a string parameter against the _id column.
	 */
	protected void deleteById(Integer id) {
		if (db == null) {
			log.w("no database, delete skipped");
			return;
		}
		db.delete(tableName, "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Rows where each column in cols equals the value at the same index in vals, sorted by
	 * orderBy (descending if desc).
	 */
	public List<T> query(String[] cols, String[] vals, String orderBy, boolean desc) {
		return query(cols, vals, orderBy, desc, null);
	}

	/**
	 * As above, skipping offset rows and returning at most limit rows.
	 */
	public List<T> query(String[] cols, String[] vals, String orderBy, boolean desc, int offset, int limit) {
		// The limit uses SQLite's "offset,count" form: offset 20 with limit 10 gives "20,10",
		// which returns rows 21 to 30.
		return query(cols, vals, orderBy, desc, offset + "," + limit);
	}

	private List<T> query(String[] cols, String[] vals, String orderBy, boolean desc, String limit) {
		List<T> list = new ArrayList<T>();
		if (db == null) {
			log.w("no database, query skipped");
			return list;
		}
		StringBuilder where = new StringBuilder();
		// Each column adds "col=?", so cols {uid, type} give "uid=? and type=?". Column names and
		// orderBy are pasted into the SQL text and only vals are bound, so vals must line up one
		// to one with cols.
		for (int i = 0; cols != null && i < cols.length; i++) {
			if (i > 0) {
				where.append(" and ");
			}
			where.append(cols[i]).append("=?");
		}
		String order = orderBy == null ? null : orderBy + (desc ? " desc" : " asc");
		// With no cols, both the WHERE clause and its args are null, so every row is returned. A
		// null orderBy leaves the order to SQLite, and a null limit returns all rows.
		Cursor cursor = db.query(tableName, null, where.length() == 0 ? null : where.toString(),
				where.length() == 0 ? null : vals, null, null, order, limit);
		// The cursor is closed in finally, even when fromCursor throws.
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * getColumnIndexOrThrow throws when the column is not in the result instead of returning -1.
	 */
	protected int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	protected String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * Any non-zero integer reads as true.
	 */
	protected boolean getBoolean(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0;
	}
}
