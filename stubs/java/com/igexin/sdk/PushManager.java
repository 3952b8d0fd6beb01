// Stand-in for the Getui push SDK's PushManager: not rebuilt; it records the calls and hands out a
// client id once initialized.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

	private static PushManager instance;

	private String clientId;
	/** The alias last bound, or null. */
	public String alias;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			// Here the id is a random local value, whereas Getui's SDK gets the client id from its
			// service.
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** The client id, or null before initialize. */
	public synchronized String getClientid(Context context) {
		return clientId;
	}

	public boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}
}
