/*
 * Shows, in a WebView from a named layout, the server page that lists the user's questions, with
 * the current auth token and app key appended to the URL.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetra.gamesdk.api.MDKAuthentication;

/**
 * 我的问题页面（个人中心的"我的问题"入口）: the platform's page of the questions the user has sent.
 */
public class MDKMyQuestionsActivity extends Activity {

	/**
	 * The server base comes from the gamesdk.server system property, or the built-in default when
	 * it is unset; the token is appended when the page loads.
	 */
	private static final String MY_QUESTIONS_URL = System.getProperty("gamesdk.server", "https://game.talvetra.com")
			+ "/feedback/my?token=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and WebView ids are resolved by name through MResource, so renaming either
		// resource in the app breaks this lookup.
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_my_question"));
		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "mdk_activity_my_questions_webview_pay"));
		webView.setWebViewClient(new WebViewClient());
		MDKAuthentication auth = MDKAuthentication.defaultAuthentication();
		webView.loadUrl(MY_QUESTIONS_URL + auth.getAuthToken() + "&appid=" + auth.getAppKey());
	}
}
