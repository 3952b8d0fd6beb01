/*
 * Gives every log-table service a logger tagged with the subclass name and a database handle. The
 * handle is fetched once, when the service is constructed.
 */
package com.talvetra.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;

/**
 * Base of the log-table services. db starts as the current user's database (see
 * DBManager.getDatabase); it is null while no user is logged in or the SDK has no context yet.
 */
public abstract class BaseDbService {

	protected SQLiteDatabase db = null;

	protected Log4Android log = new Log4Android(this);

	/**
	 * The handle is taken only here. A service built before login keeps a null db even after a
	 * user logs in.
	 */
	public BaseDbService() {
		Context context = SDKKit.defaultkit().getContext();
		if (context != null) {
			db = DBManager.getDatabase(context);
		}
	}
}
