/*
 * Callback with exactly one of three outcomes for a pay-page request: the Intent, the error, or a
 * cancel.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;

/**
 * Receives the pay page Intent that MDKTrade.getIntent fetches from the server.
 */
interface IntentListener {
	public void onSuccess(Intent intent);
	public void onFial(Exception e);
	public void onCancel();
}
