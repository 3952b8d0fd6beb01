/*
 * Shared base for Robolectric tests of the SDK. A static initializer starts one PlatformServer for
 * the whole JVM and publishes its base URL in the gamesdk.server property before any SDK class
 * reads it. A @Before method builds a started Activity and registers the SDK on it. Tests then
 * drive the SDK through helpers: await pumps the main looper while background threads finish,
 * loginAs sets a server-issued token and runs login, and webLogin, submit, follow and http walk
 * the server's HTML forms by hand. Calls records the callback each asynchronous SDK call makes, so
 * await can wait on it.
 */
package com.talvetra.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.http.HttpCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in platform server (the SDK's hosts point at it through gamesdk.server) and
 * registers the SDK on a started Activity, as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	public static final String APPID = "6017382672";
	public static final String REDIRECT = "http://gamesdk.example/redirect";
	public static final String SCHEME = "com.pelrotia.game.gmnn";

	/**
	 * Static, so every test class and every test method in the JVM shares one server and its
	 * store; state a test leaves in the store is seen by later tests.
	 */
	protected static final PlatformServer server = PlatformServer.start();
	protected Activity activity;

	static {
		// Runs when the class is initialised, before any test's setup, so SDK code that reads the
		// property on load already sees the server's address.
		System.setProperty("gamesdk.server", server.baseUrl());
	}

	@Before
	public void startSdk() {
		// setup() drives the activity through create, start and resume, so the SDK is registered
		// against a visible activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// MDKMomo is a singleton; registering again in each test rebinds it to this test's new
		// activity.
		MDKMomo.defaultMDKMomo().registerWithAppinfo(APPID, REDIRECT, SCHEME, true, activity);
	}

	/** Runs the main looper until done holds (background tasks run on real threads), at most 10 s. */
	protected static void await(BooleanSupplier done) {
		// 500 rounds of 20 ms make the ten-second limit. Each round first idles the main looper so
		// callbacks posted from worker threads run, then sleeps to let those threads progress. The
		// condition is checked before the first round, so one that already holds returns at once.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps looping rather than abandoning the wait.
				Thread.currentThread().interrupt();
			}
		}
		// Checked once more after the loop, so a condition that became true in the final round
		// still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Logs the user in through MDKMomo.login with a token the server issued for them. */
	protected MDKPersional loginAs(String userId) {
		// The token comes straight from the server's store, so login takes the stored-token path
		// and shows no login screen.
		MDKAuthentication.defaultAuthentication().setAuthToken(server.store().issueToken(userId, "web"), "commom");
		Calls<MDKPersional> login = new Calls<>();
		MDKMomo.defaultMDKMomo().login(activity, login);
		// Returns null if the login failed or was cancelled, since only doSucess sets value.
		return login.await().value;
	}

	/** Whether the app sent the broadcast "<package>.suffix". */
	protected boolean broadcast(String suffix) {
		// For package com.example.game and suffix TOKEN the action looked for is
		// com.example.game.TOKEN.
		String action = activity.getPackageName() + "." + suffix;
		// Looks at every broadcast the application has sent since the test started, not only the
		// latest one.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The user logs in on the web login screen: submits the server's login page (userid null: the one it offers). */
	protected static void webLogin(Activity screen, String redirectUri, String userid) throws IOException {
		// Fetches the login page by a form POST carrying the redirect and the registered app id;
		// index 1 of the reply is the page body.
		String page = http(server.baseUrl() + "/register/?action=loginPageV2", "redirect_uri=" + redirectUri + "&appid="
				+ MDKMomo.defaultMDKMomo().getAppid())[1];
		// Submitting the form yields a redirect. Its Location (index 0) is handed to the screen's
		// WebViewClient as if the WebView had navigated there, and that is what finishes the
		// screen.
		follow(screen, http(submit(page, userid), null)[0]);
		await(screen::isFinishing);
	}

	/** The user's submit of the page's form, with userid typed in (null: as it stands): the GET URL. */
	protected static String submit(String page, String userid) {
		StringBuilder url = new StringBuilder(server.baseUrl() + "/register/?");
		// Only hidden and text inputs whose attributes appear in exactly the order type, name,
		// value are picked up; other inputs or orderings are dropped without notice.
		Matcher m = Pattern.compile("type=\"(?:hidden|text)\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			// &amp; in a value is unescaped so encoded parameters are sent as plain text. Values
			// are appended without URL-encoding, and the URL ends with a trailing & after the last
			// field.
			String value = "userid".equals(m.group(1)) && userid != null ? userid : m.group(2).replace("&amp;", "&");
			url.append(m.group(1)).append('=').append(value).append('&');
		}
		return url.toString();
	}

	/** The screen's WebView loads url: the screen's WebViewClient decides. */
	protected static void follow(Activity screen, String url) {
		// Searches from the content frame only, so a WebView placed in another window is not found
		// and web is null.
		WebView web = find(screen.findViewById(android.R.id.content), WebView.class);
		// Calls the client directly instead of loading the URL, so only the screen's own routing
		// logic runs and no page is fetched.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** The first view of that type in v's tree, or null. */
	protected static <V extends View> V find(View v, Class<V> type) {
		// Depth-first and pre-order: v itself is tested first, then each child subtree in index
		// order, so the first match in layout order wins.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** {Location, body} of a GET (form == null) or form POST, redirects not followed. */
	protected static String[] http(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the caller can read the Location header itself.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			// doOutput turns the request into a POST with the form as its body.
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Makes the request complete before reading, so the headers are available even when
		// reading the body throws.
		c.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// For status codes of 400 and above getInputStream throws as well, so an error reply also
		// comes back with an empty body instead of failing.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		} catch (IOException ignored) {
			// a redirect has no body
		}
		// Location is null for replies that are not redirects.
		return new String[] { c.getHeaderField("Location"), body.toString("UTF-8") };
	}

	/** An HttpCallBack that records its one answer. */
	public static class Calls<T> implements HttpCallBack<T> {
		public T value;
		public String[] more;
		public Exception error;
		public int code;
		/**
		 * Each callback sets only its own flag; a later call would overwrite the fields, so the
		 * last answer wins.
		 */
		public boolean success, failure, cancel;

		@Override
		public void doSucess(T t, String... moreData) {
			value = t;
			more = moreData;
			success = true;
		}

		@Override
		public void doFailure(Exception e, int errorcode) {
			error = e;
			code = errorcode;
			failure = true;
		}

		@Override
		public void doCancel() {
			cancel = true;
		}

		public Calls<T> await() {
			// Waits for any of the three outcomes and does not throw on failure, so callers must
			// check which flag is set.
			SdkTestBase.await(() -> success || failure || cancel);
			return this;
		}
	}
}
