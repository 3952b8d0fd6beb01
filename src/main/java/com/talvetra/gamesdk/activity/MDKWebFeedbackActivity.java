/*
 * Loads the feedback web form with JavaScript on and exposes this activity to the page as the
 * "mdkfeedback" object. The page's call to send(desc, type) starts MDKOperate.feedback; on success
 * the activity finishes with RESULT_OK, while a failure is only logged and the form stays open,
 * and a cancel does nothing.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.Log4Android;

/**
 * The feedback form page. Its JS bridge "mdkfeedback" sends the text through MDKOperate.feedback;
 * a sent feedback returns RESULT_OK.
 */
public class MDKWebFeedbackActivity extends Activity {

	private static final String FEEDBACK_URL = System.getProperty("gamesdk.server", "https://game.talvetra.com")
			+ "/feedback/web";
	private Log4Android log = new Log4Android(this);

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Only methods marked @JavascriptInterface, here send, are reachable from the page's
		// scripts.
		webView.addJavascriptInterface(this, "mdkfeedback");
		setContentView(webView);
		WebViewFullScreenUtils.assistActivity(this);
		webView.loadUrl(FEEDBACK_URL);
	}

	/**
	 * Runs on the WebView's bridge thread rather than the UI thread; the request itself is started
	 * by MDKOperate with this activity as its context.
	 */
	@JavascriptInterface
	public void send(String desc, int type) {
		try {
			new MDKOperate().feedback(this, new HttpCallBack<Object>() {
				@Override
				public void doSucess(Object o, String... moreData) {
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void doFailure(Exception error, int errorcode) {
					log.e(error);
				}

				@Override
				public void doCancel() {
				}
			}, desc, type);
		} catch (MDKException e) {
			// An MDKException thrown before the request starts is only logged, so the page gets no
			// answer.
			log.e(e);
		}
	}
}
