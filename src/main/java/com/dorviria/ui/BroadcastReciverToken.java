/*
 * Handles broadcasts whose action is the app's package name plus a suffix, and acts on three
 * suffixes. The token action is only printed and the logout action is forwarded to
 * MomoCallBack.onUserLogout. The bind-success action prints the package name and shows a toast
 * with empty text.
 */
package com.dorviria.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorviria.MomoCallBack;

public class BroadcastReciverToken extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(context.getPackageName() + "." + "com.talvetra.com.TOKEN")) {
			System.out.println(context.getPackageName() + "TOKEN");
		}else if (intent.getAction().equals(context.getPackageName() + "." + "com.talvetra.com.LOGOUT")) {
			MomoCallBack.onUserLogout();
		}else if (intent.getAction().equals(context.getPackageName() + "." + "com.talvetra.com.bind.SUCCESS")){
			System.out.println(context.getPackageName());
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
		
	}

}
