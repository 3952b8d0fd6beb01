/*
 * Matches actions prefixed with the package name that SDKKit reports, not the receiving context's
 * own package name. The don't-update action shows an empty toast, and the HTTP-finish action does
 * nothing.
 */
package com.dorviria.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;

public class CheckUpdateReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(SDKKit.defaultkit().getPackageName() + "." + "com.talvetra.com.DONTUPDATE")) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}else if (action.equals(SDKKit.defaultkit().getPackageName() + "." + "com.talvetra.com.HTTPFINISH")) {
			
		}
	}

}
