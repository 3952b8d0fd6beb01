/*
 * Posts the current session's tokens to the server bind page in a JavaScript-enabled WebView and
 * watches every navigation. A navigation that starts with the authentication's redirect URL and
 * carries action=bind_success is intercepted: its query values become a result Intent through
 * WebUtil.getBindSuccess, the shared user type is switched to the quick-login-bind value and the
 * activity finishes. Every other navigation loads normally inside the WebView.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;

/**
 * Binds the logged-in guest to an account on the web bind page. When the page redirects to the
 * redirect URL with action=bind_success the activity returns RESULT_OK with WebUtil.getBindSuccess's
 * extras (token, sex, icon, profile).
 */
public class MDKWebBindActivity extends Activity {

	private static final String BIND_URL = System.getProperty("gamesdk.server", "https://game.talvetra.com")
			+ "/register/?action=bindPage";
	private Log4Android log = new Log4Android(this);
	private WebView webView = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				log.i("override url loading, url = " + url);
				// Only URLs under the redirect URL are examined; a redirect with any other action
				// falls through and loads like a normal page.
				if (url != null && url.startsWith(MDKAuthentication.defaultAuthentication().getRedirectUrl())) {
					Uri uri = Uri.parse(url);
					if ("bind_success".equals(uri.getQueryParameter("action"))) {
						bindSuccess(uri);
						// Returning true stops the WebView from loading the redirect URL itself.
						return true;
					}
				}
				return false;
			}
		});
		setContentView(webView);
		// Must come after setContentView, because the helper attaches to the content view's first
		// child and does nothing when there is none.
		WebViewFullScreenUtils.assistActivity(this);

		MDKAuthentication auth = MDKAuthentication.defaultAuthentication();
		// The quick-login token is preferred for fast_token; when it is null or empty the regular
		// auth token is used, so both fields then carry the same value.
		String fastToken = auth.getAuthTokenQuick();
		if (StringUtils.isEmpty(fastToken)) {
			fastToken = auth.getAuthToken();
		}
		String postData = "redirect_uri=" + auth.getRedirectUrl() + "&token=" + auth.getAuthToken() + "&fast_token="
				+ fastToken + "&appid=" + auth.getAppKey() + "&client=android";
		webView.postUrl(BIND_URL, EncodingUtils.getBytes(postData, "base64"));
	}

	private void bindSuccess(Uri uri) {
		String profile = uri.getQueryParameter("profile");
		try {
			// If decoding throws, the exception is logged and profile keeps the raw query value.
			profile = URLDecoder.decode(profile, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.e(e);
		}
		log.i("mProfile=" + profile);
		// The gender, icon and decoded profile query values go to WebUtil.getBindSuccess, which
		// builds the Intent returned to the caller.
		Intent data = WebUtil.getBindSuccess(uri.getQueryParameter("gender"), uri.getQueryParameter("icon"), profile);
		// The shared authentication object records the bound user type before the result is set
		// and the activity finishes.
		MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
		setResult(RESULT_OK, data);
		finish();
	}
}
