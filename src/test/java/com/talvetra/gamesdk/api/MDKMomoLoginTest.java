/*
 * Tests of the SDK's login flows against the shared platform server: web login through the login
 * screen, stored-token login, single sign-on through an installed client app, guest accounts and
 * binding them, logout and expired tokens, and the game-server report and player data. A test
 * starts a flow on MDKMomo, builds whatever screen the SDK started for result, drives it by hand,
 * then feeds the screen's result back through loginWithAuth as the game's onActivityResult would.
 * MDKAuthentication, MDKMomo and AuthorizeActivity.token persist across tests, so clearSession
 * resets them before each one. The server's login records show which path ran.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;

import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MDKWebBindActivity;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.momo.AuthorizeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import standin.ApiError;
import standin.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 5-8: login (web, stored token, SSO), logout, binding and the token-expiry paths. */
public class MDKMomoLoginTest extends SdkTestBase {
	/**
	 * The MDKMomo singleton, taken after the base class has registered it.
	 */
	private MDKMomo momo;

	@Before
	public void clearSession() {
		// Runs after the base class's @Before, since JUnit runs superclass @Before methods first.
		momo = MDKMomo.defaultMDKMomo();
		// the quick token file lives on external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the SDK's singletons outlive a test; start each one logged out
		MDKAuthentication auth = MDKAuthentication.defaultAuthentication();
		// Both the normal and the quick token are cleared and the user type is reset, so no test
		// inherits a session.
		auth.clearAuth();
		auth.clearAuthTokenQuick();
		auth.setUserType(MDKUserType.MDKUserTypeUnkown);
		// Tests that go through AuthorizeActivity set this token before the activity starts.
		AuthorizeActivity.token = null;
	}

	@Test
	public void webLoginEndsInDoSucessWithTheServersUser() throws Exception {
		Calls<MDKPersional> login = new Calls<>();
		momo.login(activity, login);
		// startedForResult waits for the login screen's intent and builds the screen from it.
		MDKQuickWebLoginActivity screen = startedForResult(MDKQuickWebLoginActivity.class);
		webLogin(screen, REDIRECT, "100001");
		// The screen's result code and data are passed on unchanged, as onActivityResult would
		// pass them.
		momo.loginWithAuth(MDKMomo.REQUEST_AUHT, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent(), login, activity);
		assertEquals("Alina", login.await().value.getName());
		assertEquals("100001", login.value.getUserId());
		// The server logs every login with its type; the newest record shows which login path ran.
		assertEquals("web", lastLogin().optString("logintype"));
	}

	@Test
	public void storedTokenLoginGoesThroughVerifyAndIsKept() {
		assertEquals("Boris", loginAs("100002").getName());
		assertEquals("auto", lastLogin().optString("logintype"));
		// The token in use must also be kept under key_token in the auth_token preferences.
		assertEquals(momo.getToken(), activity.getSharedPreferences("auth_token", 0).getString("key_token", null));
		assertEquals("100002", momo.getCurrentUserId());
	}

	@Test
	public void ssoLoginThroughTheMomoClient() {
		assertEquals("Chen", ssoLogin("100003").getName());
		assertEquals("client", lastLogin().optString("logintype"));
	}

	@Test
	public void ssoLoginAfterAGuestLogsOutKeepsNoQuickToken() {
		// no external storage: the guest's quick token is kept in the prefs alone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		guestLogin("then-sso");
		// After logout, the SSO login must leave no quick token from the earlier guest.
		momo.logout();
		assertEquals("Chen", ssoLogin("100003").getName());
		assertTrue(StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick()));
	}

	@Test
	public void screenClosedOrBadCodeDoesNotLogIn() {
		Calls<MDKPersional> closed = new Calls<>();
		momo.login(activity, closed);
		MDKQuickWebLoginActivity screen = startedForResult(MDKQuickWebLoginActivity.class);
		// The close action on the redirect URL makes the screen finish with a result that
		// loginWithAuth turns into doCancel.
		follow(screen, REDIRECT + "?action=close");
		momo.loginWithAuth(MDKMomo.REQUEST_AUHT, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent(), closed, activity);
		assertTrue(closed.cancel);

		Calls<MDKPersional> bad = new Calls<>();
		momo.login(activity, bad);
		screen = startedForResult(MDKQuickWebLoginActivity.class);
		follow(screen, REDIRECT + "?action=login&code=unknown");
		await(screen::isFinishing);
		// An unknown code ends the screen with result code 9999, which loginWithAuth turns into a
		// failure with code 40100 and no session.
		assertEquals(9999, shadowOf(screen).getResultCode());
		momo.loginWithAuth(MDKMomo.REQUEST_AUHT, 9999, shadowOf(screen).getResultIntent(), bad, activity);
		assertEquals(40100, bad.code);
		assertFalse(momo.isAuthorized());

		// back before the login page has an address; a redirect page without an action finishes first
		Calls<MDKPersional> back = new Calls<>();
		momo.login(activity, back);
		screen = startedForResult(MDKQuickWebLoginActivity.class);
		WebView web = find(screen.findViewById(android.R.id.content), WebView.class);
		// onPageFinished for the redirect URL is called directly, without any page having loaded
		// first.
		shadowOf(web).getWebViewClient().onPageFinished(web, REDIRECT);
		// Back must finish the screen at once, and the result it leaves is read as a cancel.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		momo.loginWithAuth(MDKMomo.REQUEST_AUHT, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent(), back, activity);
		assertTrue(back.cancel);
	}

	@Test
	public void loginWithoutAListenerStillLogsIn() {
		String id = newAccount("Gil");
		// A freshly created account with a server-issued token, so the stored-token path needs no
		// screen.
		MDKAuthentication.defaultAuthentication().setAuthToken(server.store().issueToken(id, "web"), MDKMomo.COMMOM);
		// A null listener is allowed; completion can be seen only through getCurrentUserId.
		momo.login(activity, null);
		await(() -> id.equals(momo.getCurrentUserId()));
	}

	@Test
	public void unreadableVerifyReplyFailsOnceOnTheMainThread() {
		// The account is created with app_feed set to none, and its login is expected to fail in
		// the verify step with 40201.
		String id = server.store().addUser(Json.obj("name", "Hal", "app_feed", "none")).optString("userid");
		MDKAuthentication.defaultAuthentication().setAuthToken(server.store().issueToken(id, "web"), MDKMomo.COMMOM);
		List<Thread> threads = new ArrayList<>();
		// The anonymous subclass records the thread of each doFailure call before recording the
		// failure itself.
		Calls<MDKPersional> login = new Calls<MDKPersional>() {
			@Override
			public void doFailure(Exception e, int errorcode) {
				threads.add(Thread.currentThread());
				super.doFailure(e, errorcode);
			}
		};
		momo.login(activity, login);
		assertEquals(40201, login.await().code);
		// A single entry equal to the test thread proves doFailure ran exactly once and on the
		// main looper, which the test thread drives inside await.
		assertEquals(List.of(Thread.currentThread()), threads);
	}

	@Test
	public void logoutRevokesTheTokenAndTheOldTokenEndsInTheTokenBroadcast() {
		loginAs("100001");
		String old = momo.getToken();
		// logout drops the local session at once; the revocation on the server is awaited
		// separately.
		momo.logout();
		assertFalse(momo.isAuthorized());
		// Once revoked, the store rejects the old token with 30007.
		await(() -> serverAnswers(old) == 30007);
		// Putting the revoked token back makes the next login try it and fail.
		MDKAuthentication.defaultAuthentication().setAuthToken(old, MDKMomo.COMMOM);
		Calls<MDKPersional> again = new Calls<>();
		momo.login(activity, again);
		assertEquals(40201, again.await().code);
		// The rejected token makes the SDK send its TOKEN broadcast and drop the session.
		assertTrue(broadcast("com.talvetra.com.TOKEN"));
		assertFalse(momo.isAuthorized());
	}

	@Test
	public void gameBindGuestAccountLogsTheGuestIn() {
		MDKPersional guest = guestLogin("game-session");
		assertEquals(MDKUserType.MDKUserTypeQuickLogin, momo.getUserType());
		assertEquals("quick", lastLogin().optString("logintype"));
		// the quick token is kept in its file as well as in the prefs
		assertEquals(0, serverAnswers(QuickSaveAndGetFromFileUtil.getTokenFromFile()));
		assertEquals(guest.getUserId(), lastLogin().optString("userid"));
	}

	@Test
	public void goBindAuthBindsTheGuestOnTheWebBindScreen() throws Exception {
		guestLogin("web-bind");
		String account = newAccount("Eve");
		// The guest's quick token is read before goBindAuth so it can be sent as fast_token to the
		// bind page.
		String fastToken = MDKAuthentication.defaultAuthentication().getAuthTokenQuick();
		momo.goBindAuth(activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		MDKWebBindActivity screen = Robolectric.buildActivity(MDKWebBindActivity.class, started).setup().get();
		// The bind page is fetched straight from the server, and its form is then submitted with
		// the new account's id in the userid field.
		String page = http(server.baseUrl() + "/register/?action=bindPage",
				"redirect_uri=" + REDIRECT + "&appid=" + APPID + "&fast_token=" + fastToken)[1];
		// The redirect target goes to the bind screen's WebViewClient, which finishes with
		// RESULT_OK and the bound profile.
		follow(screen, http(submit(page, account), null)[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(account, new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("profile")).getString("userid"));
		assertEquals(MDKUserType.MDKUserTypeQuickLoginBind, momo.getUserType());
		assertTrue(broadcast("com.talvetra.com.bind.SUCCESS"));
	}

	@Test
	public void goBindAuthBindsTheGuestThroughTheMomoClient() {
		guestLogin("sso-bind");
		installMomoClient();
		String account = newAccount("Fay");
		// The client hands back this SSO token of the new account, so the guest is bound to that
		// account.
		AuthorizeActivity.token = server.store().issueToken(account, "sso");
		momo.goBindAuth(activity);
		AuthorizeActivity client = startedForResult(AuthorizeActivity.class);
		// With a null listener, success is seen only through the bind broadcast and the
		// bound_guest mark on the account.
		momo.loginWithAuth(MDKMomo.REQUEST_AUHT, shadowOf(client).getResultCode(), shadowOf(client).getResultIntent(), null, activity);
		await(() -> broadcast("com.talvetra.com.bind.SUCCESS"));
		assertTrue(server.store().user(account).has("bound_guest"));
	}

	@Test
	public void expiredQuickTokenClearsTheAuthAndTheQuickFile() {
		guestLogin("expiring");
		// Expires the token on the server side, so the next request the SDK makes with it is
		// refused.
		server.store().expire(momo.getToken(), 0);
		// setGameServer sends a request with the token, and the refusal of that request starts the
		// expiry handling.
		momo.setGameServer(() -> "s1");
		await(() -> broadcast("com.talvetra.com.TOKEN"));
		assertFalse(momo.isAuthorized());
		assertTrue(StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getTokenFromFile()));
	}

	@Test
	public void setGameServerReportsAndPlayerDataIsNormalised() throws Exception {
		String me = loginAs("100004").getUserId();
		// Counts the reports before the call, so the new record sits at index before.
		List<JSONObject> reports = server.store().records("fake_verify");
		int before = reports.size();
		momo.setGameServer(() -> "s1");
		await(() -> server.store().records("fake_verify").size() > before);
		assertEquals(me, server.store().records("fake_verify").get(before).optString("userid"));

		// Unquoted keys and single quotes are accepted. The stored values show the defaults:
		// roleLevel 0 becomes 1, the empty zoneId becomes all_1, the non-numeric balance x becomes
		// 0 and the empty partyName gets the default party name.
		momo.submitPlayerDataWithDic("{roleId:'7',roleName:'R',roleLevel:'0',zoneId:'',zoneName:'Z',balance:'x',vip:'3',partyName:'',_id:'levelUp'}");
		JSONObject info = new JSONObject(momo.getPlayerInfo());
		assertEquals("7", info.getString("roleId"));
		assertEquals(1, info.getInt("roleLevel"));
		assertEquals("all_1", info.getString("zoneId"));
		assertEquals(0, info.getInt("balance"));
		assertEquals("无帮派", info.getString("partyName"));
		// keys left out take the same defaults as empty ones
		momo.submitPlayerDataWithDic("{roleId:'8',roleName:'S',_id:'enterServer'}");
		info = new JSONObject(momo.getPlayerInfo());
		assertEquals("8", info.getString("roleId"));
		assertEquals("all_1", info.getString("zoneId"));
		assertEquals("无帮派", info.getString("partyName"));
	}

	// ---- helpers ----

	private MDKPersional guestLogin(String session) {
		Calls<MDKPersional> bind = new Calls<>();
		// System.nanoTime is appended so each call uses a new session key and so gets a new guest.
		momo.gameBindGuestAccount(activity, session + System.nanoTime(), bind);
		return bind.await().value;
	}

	/** The user logs in through the Momo client, which hands back an SSO token of theirs. */
	private MDKPersional ssoLogin(String userid) {
		installMomoClient();
		// Issued before login so that the client activity can hand it back.
		AuthorizeActivity.token = server.store().issueToken(userid, "sso");
		Calls<MDKPersional> login = new Calls<>();
		momo.login(activity, login);
		AuthorizeActivity client = startedForResult(AuthorizeActivity.class);
		momo.loginWithAuth(MDKMomo.REQUEST_AUHT, shadowOf(client).getResultCode(), shadowOf(client).getResultIntent(), login, activity);
		return login.await().value;
	}

	private String newAccount(String name) {
		// Adds an account to the shared store and returns the id the store assigned to it.
		return server.store().addUser(Json.obj("name", name, "sex", "F", "regstate", 3))
				.optString("userid");
	}

	private void installMomoClient() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.talvetra.momo";
		info.versionCode = 80;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// Installs the package and registers AuthorizeActivity for the AUTHORIZE action in the
		// default category, so an implicit intent for that action resolves to it.
		pm.installPackage(info);
		ComponentName c = new ComponentName(info.packageName, AuthorizeActivity.class.getName());
		pm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter("com.talvetra.momo.action.AUTHORIZE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(c, filter);
	}

	/** Builds the activity the SDK started for result from the game's activity. */
	private <A extends Activity> A startedForResult(Class<A> type) {
		// Peeks first so the intent is not consumed before it exists, then takes it.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Every flow here must start its screen with REQUEST_AUHT, the code later passed to
		// loginWithAuth.
		assertEquals(MDKMomo.REQUEST_AUHT, started.requestCode);
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static JSONObject lastLogin() {
		List<JSONObject> logins = server.store().records("logins");
		// Throws if no login has been recorded at all.
		return logins.get(logins.size() - 1);
	}

	/** 0 if the server accepts the token, else its error code. */
	private static int serverAnswers(String token) {
		try {
			// tokenUser throws ApiError for a token the store does not accept, and its ec is
			// returned.
			server.store().tokenUser(token);
			return 0;
		} catch (ApiError e) {
			return e.ec;
		}
	}
}
