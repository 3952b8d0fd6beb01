/*
 * Tests of MDKOperate against the shared platform server: direct shares of every kind, the share,
 * feed-share and question screens, friend requests and feedback, the update check with its
 * download service, and the ad window. Most tests log a seeded user in, call one operation with a
 * Calls recorder, await it and then read the newest record the server store kept for that kind of
 * request. Screen tests build activities from the intents that MDKOperate or MDKLaunch return and
 * drive their views directly.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.activity.MDKMyQuestionsActivity;
import com.talvetra.gamesdk.activity.MDKQuestionDetailActivity;
import com.talvetra.gamesdk.activity.MDKQuestionsActivity;
import com.talvetra.gamesdk.activity.MDKShareActivity;
import com.talvetra.gamesdk.activity.MDKShareFeedActivity;
import com.talvetra.gamesdk.activity.MDKWebFeedbackActivity;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.service.DownLoadService;
import com.talvetra.gamesdk.util.MDKShareViewType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sharing, friend requests, FAQ and feedback, the update check and the ad window (MDKOperate) against the stand-in. */
public class MDKOperateTest extends SdkTestBase {

	/**
	 * Created anew for each test in createOperate.
	 */
	private MDKOperate operate;

	@Before
	public void createOperate() {
		// after the base class pointed gamesdk.server at the stand-in, which the API base reads on load
		operate = new MDKOperate();
	}

	private List<JSONObject> records(String kind) {
		// The store's list for one kind of request; it grows over the whole run because the server
		// is shared, so tests read from the end or compare sizes.
		return server.store().records(kind);
	}

	private JSONObject lastShare() {
		List<JSONObject> shares = records("share");
		// The newest share record; throws when there is none.
		return shares.get(shares.size() - 1);
	}

	private File pngFile() throws Exception {
		// A real 20x20 PNG in the cache directory, so file shares have an image to upload; every
		// call overwrites the same file.
		File f = new File(activity.getCacheDir(), "share.png");
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		try (FileOutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}

	@Test
	public void everyShareKindReachesTheServerWithItsContent() throws Exception {
		loginAs("100001");
		String pic = server.baseUrl() + "/pic.png";
		// kinds[i] is the record kind expected for case i; each kind is tried once in its plain
		// form and once in its WithUrl form.
		String[] kinds = { "group", "group", "feed", "feed", "friend", "friend", "player", "player", "gzone", "gzone" };
		for (int i = 0; i < kinds.length; i++) {
			Calls<Object> calls = new Calls<>();
			String content = "hello " + i;
			switch (i) {
			case 0: operate.shareToGroup(activity, calls, "200001", content, SCHEME, "cb0", "sum"); break;
			// Only case 0 passes a summary, which is checked after the loop.
			case 1: operate.shareToGroupWithUrl(activity, calls, "200001", content, SCHEME, "cb1", null); break;
			case 2: operate.shareToFeed(activity, calls, content, pngFile(), SCHEME, "cb2", null); break;
			case 3: operate.shareToFeedWithUrl(activity, calls, content, pic, SCHEME, "cb3", null); break;
			case 4: operate.shareToFriend(activity, calls, "100002", content, SCHEME, "cb4", null); break;
			case 5: operate.shareToFriendWithUrl(activity, calls, "100002", content, SCHEME, "cb5", null); break;
			case 6: operate.shareToPlayer(activity, calls, "100004", content, SCHEME, "cb6", null); break;
			case 7: operate.shareToPlayerWithUrl(activity, calls, "100004", content, SCHEME, "cb7", null); break;
			case 8: operate.shareToGZone(activity, calls, "200001", content, pngFile(), SCHEME, "cb8", null); break;
			default: operate.shareToGZoneWithUrl(activity, calls, "200001", content, pic, SCHEME, "cb9", null); break;
			}
			assertTrue("share " + i + " failed: " + calls.await().error, calls.success);
			// Shares answer with no value, so success carries null.
			assertNull(calls.value);
			JSONObject share = lastShare();
			assertEquals(kinds[i], share.getString("kind"));
			assertEquals(content, share.getString("content"));
			// The callback URL is built from the scheme and the backIdentifier passed in, cb0 to
			// cb9.
			assertEquals(SCHEME + "://talvetra.com?client=momo&backIdentifier=cb" + i, share.getString("callbackurl"));
			// files and remote images go through /2/upload/image first; the other shares carry no image
			assertEquals(i == 2 || i == 3 || i == 8 || i == 9, share.has("image"));
		}
		// size - 10 is the first of the ten shares just made, the group share of case 0, which
		// carries summ sum.
		assertEquals("sum", records("share").get(records("share").size() - 10).getString("summ"));
	}

	@Test
	public void shareWithoutContentOrImageFailsBeforeTheServer() throws Exception {
		loginAs("100001");
		int before = records("share").size();
		Calls<Object> calls = new Calls<>();
		// Empty content and no image are refused locally with 40105, so the share count must not
		// change.
		operate.shareToFriend(activity, calls, "100002", "", SCHEME, null, null);
		assertTrue(calls.await().failure);
		assertEquals(40105, ((MDKException) calls.error).getErrorCode());
		assertEquals(before, records("share").size());
	}

	@Test
	public void shareScreenListsFriendsAndSharesToTheTappedOne() throws Exception {
		loginAs("100001");
		Intent it = operate.getShareWithUiItent(MDKShareViewType.MDKShareViewTypeFriend, "from the screen", null,
				SCHEME, "ui", null, activity);
		ActivityController<MDKShareActivity> ctl = Robolectric.buildActivity(MDKShareActivity.class, it).setup();
		// A one-element array lets the lambda keep the list once found, so later rounds skip the
		// search.
		ListView[] friends = { null };
		// Waits until a tab's list shows two rows, which means the friend list has loaded.
		await(() -> friends[0] != null || (friends[0] = listWithRows(ctl.get(), 2)) != null);
		// Clicking row 0 shares to that friend and finishes the screen with RESULT_OK.
		friends[0].performItemClick(null, 0, 0);
		await(() -> ctl.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ctl.get()).getResultCode());
		assertEquals("friend", lastShare().getString("kind"));
		assertEquals("from the screen", lastShare().getString("content"));
	}

	@Test
	public void feedShareScreenSharesARemoteImage() throws Exception {
		loginAs("100001");
		// An image URL on the server, which the feed share must upload first, so the record
		// carries an image.
		Intent it = operate.getShareWithUiItent(MDKShareViewType.MDKShareViewTypeFeed, "my score", server.baseUrl()
				+ "/score.png", SCHEME, "feed", null, activity);
		MDKShareFeedActivity screen = Robolectric.buildActivity(MDKShareFeedActivity.class, it).setup().get();
		// The first Button in the screen's tree is taken as the share button.
		View button = find(screen.getWindow().getDecorView(), Button.class);
		button.performClick();
		await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("feed", lastShare().getString("kind"));
		assertEquals("my score", lastShare().getString("content"));
		assertTrue(lastShare().has("image"));
	}

	@Test
	public void feedShareEditDialogClosesOnLongTextAfterAnEmptyConfirm() throws Exception {
		Intent it = operate.getShareWithUiItent(MDKShareViewType.MDKShareViewTypeFeed, "my score", null, SCHEME, null,
				null, activity);
		MDKShareFeedActivity screen = Robolectric.buildActivity(MDKShareFeedActivity.class, it).setup().get();
		// The first ImageView in the screen opens the edit dialog.
		find(screen.getWindow().getDecorView(), ImageView.class).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText text = find(dialog.getWindow().getDecorView(), EditText.class);
		// Confirming with empty text leaves the dialog's window attached, so the empty value was
		// refused.
		text.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		// Non-empty text is accepted on confirm and the dialog is dismissed.
		text.setText("a score of 1500 points in ten rounds");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
	}

	/** The tab list that shows count rows (100001 has two friends and one group). */
	private static ListView listWithRows(Activity a, int count) {
		// Only direct children of the pager are looked at, so a list nested deeper is not found.
		ViewGroup pager = a.findViewById(MResource.getIdByName(a, "id", "pagertabcontent"));
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// The row count tells the tabs apart: two rows for the friends, one for the groups.
			if (v instanceof ListView && ((ListView) v).getCount() == count) {
				return (ListView) v;
			}
		}
		return null;
	}

	@Test
	public void shareIntentPicksTheScreenByViewTypeAndRejectsEmptyContent() throws Exception {
		Intent feed = operate.getShareWithUiItent(MDKShareViewType.MDKShareViewTypeFeed, "c", null, SCHEME, null, null,
				activity);
		assertEquals(MDKShareFeedActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("c", feed.getStringExtra("share_content"));
		Intent group = operate.getShareWithUiItent(MDKShareViewType.MDKShareViewTypeGroup, "c", null, SCHEME, null,
				null, activity);
		// The group screen carries share_type 1; the default of -1 makes a missing extra fail.
		assertEquals(1, group.getIntExtra("share_type", -1));
		try {
			// Empty content throws MDKException with 40105 at once instead of returning an intent.
			operate.getShareWithUiItent(MDKShareViewType.MDKShareViewTypeFriend, "", null, SCHEME, null, null, activity);
			fail();
		} catch (MDKException e) {
			assertEquals(40105, e.getErrorCode());
		}
	}

	@Test
	public void friendRequestIsRecordedOnceAndRepeatFails() throws Exception {
		loginAs("100002");
		Calls<Object> first = new Calls<>();
		operate.applyBeFriends(activity, first, "100004", "let's play");
		// A successful request also makes the store record 100002 as following 100004.
		assertTrue(first.await().success);
		assertTrue(server.store().follows("100002", "100004"));
		assertEquals("let's play", records("friend_apply").get(records("friend_apply").size() - 1).getString("reason"));
		Calls<Object> again = new Calls<>();
		// A second request for the same pair fails with 30400 from the server.
		operate.applyBeFriends(activity, again, "100004", "again");
		assertTrue(again.await().failure);
		assertEquals(30400, ((MDKException) again.error).getErrorCode());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		loginAs("100001");
		Calls<Object> calls = new Calls<>();
		operate.feedback(activity, calls, "game freezes", 2);
		assertTrue(calls.await().success);
		JSONObject fb = records("feedback").get(records("feedback").size() - 1);
		assertEquals("game freezes", fb.getString("desc"));
		// The numeric type is recorded as the string 2.
		assertEquals("2", fb.getString("type"));
	}

	@Test
	public void myQuestionsScreenShowsTheUsersOwnFeedbackOnly() throws Exception {
		// Three feedback items from two users; each row logs its user in before sending.
		String[][] sent = { { "100001", "A's first" }, { "100001", "A's second" }, { "100002", "B's only" } };
		for (String[] fb : sent) {
			loginAs(fb[0]);
			Calls<Object> calls = new Calls<>();
			operate.feedback(activity, calls, fb[1], 2);
			assertTrue(calls.await().success);
		}
		loginAs("100001");
		String page = http(myQuestionsUrl(), null)[1];
		// The page escapes the apostrophe as &#39;, so the searched strings do too; the other
		// user's item must be absent.
		assertTrue(page, page.contains("A&#39;s first") && page.contains("A&#39;s second") && !page.contains("B&#39;s"));

		// Without a session the same page answers with a JSON error carrying ec 30001 instead of
		// HTML.
		MDKAuthentication.defaultAuthentication().clearAuth();
		assertEquals(30001, new JSONObject(http(myQuestionsUrl(), null)[1]).getInt("ec"));
	}

	/** The page the my questions screen loads, as the personal centre opens it. */
	private String myQuestionsUrl() {
		Intent it = new MDKLaunch().getMyQuestionsActivityIntet(activity);
		Activity screen = Robolectric.buildActivity(MDKMyQuestionsActivity.class, it).setup().get();
		// The URL the screen's WebView last loaded, read through its shadow so the test can fetch
		// it again with http.
		return shadowOf(find(screen.findViewById(android.R.id.content), WebView.class)).getLastLoadedUrl();
	}

	@Test
	public void questionsScreenListsTheServersQuestionsAndOpensDetailAndFeedback() throws Exception {
		loginAs("100001");
		Intent it = operate.getFeedbackActivityIntent(activity);
		MDKQuestionsActivity screen = Robolectric.buildActivity(MDKQuestionsActivity.class, it).setup().get();
		ListView list = screen.findViewById(MResource.getIdByName(screen, "id", "mdk_questions_listView1"));
		// Waits until the server's two questions fill the adapter.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("How do I bind my guest account?", ((MDKQuestion) list.getAdapter().getItem(1)).getTitle());

		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MDKQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the question's id as a string extra.
		assertEquals("2", detail.getStringExtra("id"));

		screen.findViewById(MResource.getIdByName(screen, "id", "mdk_questions_textView1")).performClick();
		ShadowActivity.IntentForResult feedback = shadowOf(screen).getNextStartedActivityForResult();
		// The feedback screen is started for result with request code 890.
		assertEquals(890, feedback.requestCode);
		assertEquals(MDKWebFeedbackActivity.class.getName(), feedback.intent.getComponent().getClassName());
	}

	@Test
	public void olderVersionShowsTheDialogAndDownloadsThePackage() throws Exception {
		// The app's own version is older than the server's, so the update dialog appears.
		operate.checkSDKUpdate(activity, null);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ll_ok confirms the update, which dismisses the dialog and starts DownLoadService.
		dialog.findViewById(MResource.getIdByName(activity, "id", "ll_ok")).performClick();
		assertFalse(dialog.isShowing());

		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
		assertEquals("Dorviria", start.getStringExtra("app_name"));
		File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
		// Deletes any earlier update.apk so the content check reads the file from this download.
		apk.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The service is built from the captured intent and its start command run by hand, since
		// the started service is only recorded, not run.
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		Intent[] view = { null };
		// The finished download opens an ACTION_VIEW activity from the application; the array
		// keeps the intent once taken.
		await(() -> view[0] != null || (view[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("PK update package of Dorviria 1.1.0"));
		// HTTPFINISH is broadcast once the check's request completes.
		assertTrue(broadcast("com.talvetra.com.HTTPFINISH"));
	}

	@Test
	public void currentVersionBroadcastsDontUpdate() throws Exception {
		// Sets the app's own version name to the server's latest, so no update is offered.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.1.0";
		operate.checkSDKUpdate(activity, null);
		await(() -> broadcast("com.talvetra.com.HTTPFINISH"));
		assertTrue(broadcast("com.talvetra.com.DONTUPDATE"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void adWindowOpensForItsSlotAndCloses() throws Exception {
		// Today's date as both start and end, with the day's full time window, so the ad is active
		// whenever the test runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONObject ad = new JSONObject().put("pos", 3).put("id", "ad7").put("type", "center")
				.put("target_url", "http://game.example/event").put("startdate", today).put("enddate", today)
				.put("starttime", "00:00").put("endtime", "23:59").put("interval", 0).put("frequency", 0);
		// The data is edited under the store's monitor, since the server's threads read the same
		// data.
		synchronized (server.store()) {
			// Replaces this app's ad list with one ad for slot 3.
			server.store().data().getJSONObject("ads").put(APPID, new JSONArray().put(ad));
		}
		loginAs("100001");
		File adFile = new File(activity.getFilesDir(), "xxxad");
		// Login makes the SDK fetch the ads and write them to the xxxad file; a non-empty file
		// means they arrived.
		await(() -> adFile.length() > 0);

		// Slot 4 has no ad, so no dialog appears.
		operate.showAdWindow(activity, 4);
		assertNull(ShadowDialog.getLatestDialog());
		operate.showAdWindow(activity, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		operate.dissMissAdWindow(activity);
		assertFalse(dialog.isShowing());

		// the ad page opens an address no app on the device handles
		operate.showAdWindow(activity, 3);
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// checkActivities(true) makes starting an intent that no activity handles throw, as on a
		// device.
		shadowOf(activity.getApplication()).checkActivities(true);
		((AdPopupWindowUtils.JSObject) shadowOf(web).getJavascriptInterface("aobj"))
				.gotoClient("{\"type\":1,\"gotoUrl\":\"othergame://event\"}");
		// The failed launch must close the ad dialog rather than crash.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void downloadServiceRestartedWithoutIntentDoesNotCrash() throws Exception {
		DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
		// A null intent with START_FLAG_RETRY, as the system passes after restarting a killed
		// service; the test passes if nothing throws.
		service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
	}
}
