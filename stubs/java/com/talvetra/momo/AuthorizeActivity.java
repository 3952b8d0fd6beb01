// Stand-in for the Momo client app's SSO authorise screen (action com.talvetra.momo.action.AUTHORIZE, package
// com.talvetra.momo; the app is not available): it answers with the token a test set from the stand-in server,
// or cancels when none is set.
package com.talvetra.momo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthorizeActivity extends Activity {
	/** The token the user "authorises" with; a test sets it (e.g. from server.store().issueToken). */
	public static String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (token == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("token", token));
		}
		finish();
	}
}
