/*
 * Opens and caches one SQLite database in static fields, reopening it when it is closed or the
 * current user id has changed. The insertDBbugLog overloads turn error details into DBLog rows and
 * save them through a BugService. Each row gets the current time in whole seconds as a string and
 * a false uploaded flag.
 */
package com.talvetra.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.DBLog;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.List;

public class DBManager {
    private static Log4Android logger = new Log4Android("DBUtil");
    
    static  SQLiteDatabase database = null;
    private static String databaseUserId = null;

    // one database per user id; null when no user is logged in
    static  synchronized SQLiteDatabase getDatabase(Context mContext) {
        logger.i("getSqliteInstance==="+MDKMomo.defaultMDKMomo().getCurrentUserId());

        if (StringUtils.isEmpty(MDKMomo.defaultMDKMomo().getCurrentUserId())) {
            return null;
        }

        String userId = MDKMomo.defaultMDKMomo().getCurrentUserId();
        // Example: the cache holds user "a" and "b" is now current, so a handler named "b" opens
        // that user's file and replaces the cache. Being static synchronized, the method locks the
        // class, so database and databaseUserId always change together.
        if (null == database || !database.isOpen() || !userId.equals(databaseUserId)) {
        	DBOpenHandler dbOpenHandler = new DBOpenHandler(mContext,userId);
        	database = dbOpenHandler.getWritableDatabase();
        	databaseUserId = userId;
            try {
            	database.execSQL("PRAGMA cache_size=8000;");
			} catch (Exception e) {
				logger.e(e);
			}
        }

        return database;
    }

	public static void insertDBbugLog(String name,int type,String source,String errorCode,String errorMsg){
		BugService bugService = new BugService(name);
		// Each call builds a new BugService, which calls getDatabase again. createTime is
		// milliseconds divided by 1000, so 12345678 becomes "12345".
		DBLog dbLog = new DBLog(type,source,errorCode,errorMsg,System.currentTimeMillis()/1000+"",false);
		bugService.saveLog(dbLog);
	}
	
	public static void insertDBbugLog(BugService bugService,int type,String source,String errorCode,String errorMsg){
		if(bugService != null){
			DBLog dbLog = new DBLog(type,source,errorCode,errorMsg,System.currentTimeMillis()/1000+"",false);
			bugService.saveLog(dbLog);
		}
	}
	
	public static void insertDBbugLog(BugService bugService,int type,String source,String errorCode,Exception e){
		if(bugService != null){
			String errorMsg;
			// An MDKException replaces the errorCode argument with its own code and supplies its
			// message; any other exception is stored as its stack trace text.
			if (e instanceof MDKException){
				MDKException mdkException = (MDKException)e;
				errorCode = mdkException.getErrorCode()+"";
				errorMsg = mdkException.getMessage();
			}else{
				errorMsg = getStringFromException(e);
			}
			
			DBLog dbLog = new DBLog(type,source,errorCode,errorMsg,System.currentTimeMillis()/1000+"",false);
			bugService.saveLog(dbLog);
			// After saving, every row with flag 0 in that table is read back and written to the
			// log.
			List<DBLog> logs = bugService.getLogAll(0);
			for(DBLog savedLog:logs){
				logger.i(savedLog);
			}
		}
	}
	
	public static String getStringFromException(Exception e){
		StringBuilder sb = new StringBuilder();
        // Only the frames are joined, each followed by a newline. The exception message is not
        // included, and an empty trace gives "".
        for (StackTraceElement elem : e.getStackTrace()) {
            sb.append(elem);
            sb.append("\n");
        }
        return sb.toString();
	}
}
