/*
 * Stores and reads DBLog rows of one table through a LogTable, using either a given database or
 * the current user's database from DBManager. Reads filter on the uploaded flag and order by
 * creation time. updateLog and deleteLog each run a whole batch in one transaction, and they are
 * synchronized so two batches on one instance do not interleave.
 */
package com.talvetra.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.DBLog;

import java.util.List;

public class BugService extends BaseDbService {
	private LogTable table = null;
    
	public BugService(SQLiteDatabase db) {
        this.db = db;
        this.table = new LogTable(db,DBOpenHandler.TABLE_NAME_BUG);
	}
	
	/**
	 * tableName goes straight to LogTable and is normally one of the DBOpenHandler table names; db
	 * is null here when DBManager finds no current user id.
	 */
	public BugService(String tableName) {
		Context context = SDKKit.defaultkit().getContext();
        this.db = DBManager.getDatabase(context);
        
        this.table = new LogTable(db,tableName);
	}

	protected void saveLog(DBLog dbLog) {
		table.insert(dbLog);
	}

	// field6 holds the uploaded flag, field5 the creation time
	public List<DBLog> getLog(int isUpdate, int count) {
		return table
				.query(new String[] { "field6" },
						new String[] { isUpdate + "" },
						"field5", true, 0, count);
	}

	public List<DBLog> getLogAll(int isUpdate) {
		return table
				.query(new String[] { "field6" },
						new String[] { isUpdate + "" },
						"field5", true);
	}

	public synchronized void updateLog(List<DBLog> dbLogs) {

		if (null == dbLogs || dbLogs.size() <= 0) {
			return;
		}

		// If any update throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// every row of the batch, but the DBLog objects in the list keep their true flag.
		try {
			db.beginTransaction();

			for (DBLog dbLog : dbLogs) {
				dbLog.setIsUpdate(true);
				table.update(dbLog);

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			 log.e(e);
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void deleteLog(List<DBLog> dbLogs) {

		// A null list fails inside the try and is only logged, and a failure on any row rolls back
		// all the deletions.
		try {
			db.beginTransaction();

			for (DBLog dbLog : dbLogs) {
				table.delete(dbLog);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			 log.e(e);
		} finally {
			db.endTransaction();
		}
	}

}
