/*
 * Shows one question's detail page in a WebView built in code; the question id comes from the
 * launching Intent's "id" extra and the app key is appended.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.log.Log4Android;

/**
 * Shows the answer page of one FAQ entry; the extra "id" is the question id from the list.
 */
public class MDKQuestionDetailActivity extends Activity {

	private static final String DETAIL_URL = System.getProperty("gamesdk.server", "https://game.talvetra.com")
			+ "/feedback/question?id=";
	private Log4Android log = new Log4Android(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// A missing extra gives null, which string concatenation puts into the URL as the text
		// "null".
		String id = getIntent().getStringExtra("id");
		log.i("question id = " + id);
		webView.loadUrl(DETAIL_URL + id + "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey());
	}
}
