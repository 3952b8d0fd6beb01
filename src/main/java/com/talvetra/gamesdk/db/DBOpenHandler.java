/*
 * Creates and versions the SQLite file named by the string given to the constructor, which
 * DBManager sets to the user id. Version 2 is passed to SQLiteOpenHelper, so a new file runs
 * onCreate and a file at a lower version runs onUpgrade. Both paths build the five log tables with
 * one identical layout. CREATE TABLE IF NOT EXISTS lets that step run again without touching
 * tables that already exist or their rows.
 */
package com.talvetra.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvetra.gamesdk.log.Log4Android;

public class DBOpenHandler extends SQLiteOpenHelper {
	/**
	 * These are the table names that BugService and LogTable receive as tableName; BugService's
	 * SQLiteDatabase constructor uses TABLE_NAME_BUG.
	 */
	public static final String TABLE_NAME_BUG = "table_bug";
	
	public static final String TABLE_NAME_WARING = "table_waring";
	
	public static final String TABLE_NAME_ERROR = "table_error";
	
	public static final String TABLE_NAME_CHECK = "table_check";
	
	public static final String TABLE_NAME_PAGELOADFAIL = "table_pageLoadFail";
	
	public static final int TYPE_BUG = 0;
	public static final int TYPE_WARNING = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_CHECK = 3;
	public static final int TYPE_PAGELOADFAIL = 4;
	
	private String dbPath = null;
	
	private Log4Android logger = new Log4Android(this.getClass().getSimpleName());
	
	/**
	 * dbpath is used as the SQLiteOpenHelper database name and is also kept so getName can return
	 * it.
	 */
	public DBOpenHandler(Context context, String dbpath) {
		super(context, dbpath, null, 2);
		dbPath = dbpath;
	}
	
	public String getName(){
		return dbPath;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		createTables(db);
	}

	/**
	 * Each table gets its own StringBuilder, so no earlier statement is carried into the next
	 * execSQL.
	 */
	private void createTables(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		//bug表
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME_BUG);
		sb.append("(");
		// AUTOINCREMENT stops SQLite from giving a deleted row's _id to a later insert, so the ids
		// that LogTable.update and delete use never refer to a newer row.
		sb.append("_id INTEGER primary key autoincrement,");
		sb.append("field1 VARCHAR(50), ");
		sb.append("field2 VARCHAR(50), ");
		sb.append("field3 VARCHAR(50), ");
		sb.append("field4 VARCHAR(50),");
		// field5 has NUMERIC affinity, so the digit string LogTable writes as the creation time is
		// stored as a number. Ordering by field5 then compares numerically, so "99" sorts before
		// "100".
		sb.append("field5 NUMERIC, ");
		sb.append("field6 INTEGER");
		sb.append(")");
		
		db.execSQL(sb.toString());
		
		//waring表
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME_WARING);
		sb.append("(");
		sb.append("_id INTEGER primary key autoincrement,");
		sb.append("field1 VARCHAR(50), ");
		sb.append("field2 VARCHAR(50), ");
		sb.append("field3 VARCHAR(50), ");
		sb.append("field4 VARCHAR(50),");
		sb.append("field5 NUMERIC, ");
		sb.append("field6 INTEGER");
		sb.append(")");
		
		db.execSQL(sb.toString());
		
		//Error表
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME_ERROR);
		sb.append("(");
		sb.append("_id INTEGER primary key autoincrement,");
		sb.append("field1 VARCHAR(50), ");
		sb.append("field2 VARCHAR(50), ");
		sb.append("field3 VARCHAR(50), ");
		sb.append("field4 VARCHAR(50),");
		sb.append("field5 NUMERIC, ");
		sb.append("field6 INTEGER");
		sb.append(")");
		
		db.execSQL(sb.toString());
		
		//check表
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME_CHECK);
		sb.append("(");
		sb.append("_id INTEGER primary key autoincrement,");
		sb.append("field1 VARCHAR(50), ");
		sb.append("field2 VARCHAR(50), ");
		sb.append("field3 VARCHAR(50), ");
		sb.append("field4 VARCHAR(50),");
		sb.append("field5 NUMERIC, ");
		sb.append("field6 INTEGER");
		sb.append(")");
		
		db.execSQL(sb.toString());
		
		//PageLoadFail表
		sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME_PAGELOADFAIL);
		sb.append("(");
		sb.append("_id INTEGER primary key autoincrement,");
		sb.append("field1 VARCHAR(50), ");
		sb.append("field2 VARCHAR(50), ");
		sb.append("field3 VARCHAR(50), ");
		sb.append("field4 VARCHAR(50),");
		sb.append("field5 NUMERIC, ");
		sb.append("field6 INTEGER");
		sb.append(")");
		
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The first value logged is oldVersion.
		logger.i("" + oldVersion + ", newVersion=" + newVersion);
		// Running creation again only adds tables missing from the older file; existing tables
		// keep their columns and rows.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		logger.i("db opened!");
	}
}
