/*
 * Maps DBLog objects to rows of the single table named at construction, using the database and
 * helpers from TableAccessor. The fromCursor override turns each cursor row into a new DBLog by
 * reading columns by name. insert and update share execute, which binds the same six values in the
 * same order as their column lists, and delete goes by _id.
 */
package com.talvetra.gamesdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetra.gamesdk.log.DBLog;
import com.talvetra.gamesdk.log.Log4Android;

class LogTable extends TableAccessor<DBLog> {

	private Log4Android logger = new Log4Android("");
	@Override
	protected DBLog fromCursor(Cursor cursor) {
		return createLog(cursor);
	}

	public LogTable(SQLiteDatabase db,String tableName) {
		super(db,tableName);
	}

	protected DBLog createLog(Cursor cursor) {
		logger.i("assemble cursor ");
		DBLog dbLog = new DBLog();
		fillFromCursor(dbLog, cursor);
		return dbLog;
	}

	// columns: field1 type, field2 source, field3 error code, field4 error message, field5 create time, field6 uploaded flag
	protected void fillFromCursor(DBLog dbLog, Cursor cursor) {
		logger.i("assemble dbLog  cursor ");
		dbLog.setId(getInt(cursor, "_id"));
		dbLog.setType(getInt(cursor, "field1"));
		dbLog.setSource(getString(cursor, "field2"));
		dbLog.setErrorCode(getString(cursor, "field3"));
		dbLog.setErrorMsg(getString(cursor, "field4"));
		dbLog.setCreateTime(getString(cursor, "field5"));
		dbLog.setIsUpdate(getBoolean(cursor, "field6"));
	}

	/**
	 * _id is left out so that SQLite assigns it.
	 */
	protected void insert(DBLog dbLog) {
		logger.i("insert=====");
		StringBuilder sql = new StringBuilder();
		sql.append("insert into " + tableName+" (");
		sql.append("field1, ");
		sql.append("field2, ");
		sql.append("field3,");
		sql.append("field4,");
		sql.append("field5,");
		sql.append("field6");
		sql.append(") values(");
		sql.append("?,?,?,?,?,?");
		sql.append(")");

		execute(sql.toString(), dbLog);
	}

	protected void update(DBLog dbLog) {
		StringBuilder sql = new StringBuilder();
		sql.append("update " + tableName+" set ");
		sql.append("field1=?, ");
		sql.append("field2=?, ");
		sql.append("field3=?, ");
		sql.append("field4=?, ");
		sql.append("field5=?, ");
		sql.append("field6=?");

		// The id is written into the SQL text after the six placeholders, so the bind array stays
		// at six values; id 7 gives "... field6=? where _id=7".
		sql.append(" where _id=" + dbLog.getId());

		execute(sql.toString(), dbLog);
	}

	private void execute(String sql, DBLog dbLog) {
		// This order must match field1 to field6 in both insert and update, so adding a column
		// means changing both statements and this array.
		executeSql(sql, new Object[] { dbLog.getType(),dbLog.getSource(),
				dbLog.getErrorCode(),dbLog.getErrorMsg(),
				dbLog.getCreateTime(),dbLog.getIsUpdate()});
	}

	protected void delete(DBLog dbLog) {
		logger.i("delete=====");
		deleteById(dbLog.getId());
	}
}
