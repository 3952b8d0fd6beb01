/*
 * Drives the SDK's background work against the local server inside Robolectric: heartbeat and
 * client-log uploads, location reports, push registration, crash files, the announcement window,
 * host and device-log refresh, statistics and phone-state handling. Managers keep their periodic
 * task in a private field, which the helpers read by reflection and run directly instead of
 * waiting out the period. Server effects are read from the store's record lists, and each test
 * compares against a count taken before it acted, so records left by earlier tests don't matter.
 * Shared switches such as notices, location and log requests are reset in finally blocks.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.baidu.location.LocationClient;
import com.igexin.base.core.event.EventDispatcher;
import com.igexin.push.http.HttpRequestData;
import com.igexin.push.http.HttpRequestTask;
import com.igexin.sdk.PushManager;
import com.talvetra.gamesdk.GameSdkApplication;
import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.crash.MomoJavaCrashHandler;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.PushHttpManager;
import com.talvetra.gamesdk.log.DBLog;
import com.talvetra.gamesdk.receiver.PhoneReceiver;
import com.talvetra.gamesdk.receiver.PushReceiver;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

import standin.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 4, 20, 23-26: heartbeat and client logs, location, push, crash reports, announcement, hosts, device log, statistics, calls. */
public class BackgroundTest extends SdkTestBase {

	@Test
	public void applicationStartInitialisesTheCarrierSdksFromTheRawPayList() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameSdkApplication);
		// The application class must already have initialised the carrier SDK by the time any test
		// runs.
		assertTrue(Utils.getInstances().isInit());
		// the main process loads the billing SDK's native part
		assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains("libmegjb.so"));
	}

	@Test
	public void heartbeatUploadsTheRequestedTablesAndDeletesThoseAsked() throws Exception {
		loginAs("100003");
		// Each row carries a distinct message, so the upload and the deletion can be traced by
		// message alone.
		DBManager.insertDBbugLog("table_bug", 0, "test", "50132", "bug row");
		DBManager.insertDBbugLog("table_check", 3, "test", "50101", "check row");
		DBManager.insertDBbugLog("table_error", 2, "test", "50000", "error row");
		List<String> uploaded = heartbeatUploads("100003", "1001", "1"); // send bug and check, clear bug
		assertTrue(uploaded.contains("bug row") && uploaded.contains("check row") && !uploaded.contains("error row"));
		// None of the rows named in the reply may remain in these reads, while the error row,
		// which was never requested, stays the newest row of its table.
		List<DBLog> kept = new BugService("table_bug").getLogAll(0);
		kept.addAll(new BugService("table_bug").getLogAll(1));
		kept.addAll(new BugService("table_check").getLogAll(0));
		for (DBLog row : kept) {
			assertTrue(!row.getErrorMsg().equals("bug row") && !row.getErrorMsg().equals("check row"));
		}
		assertEquals("error row", last(new BugService("table_error").getLogAll(0)).getErrorMsg());
		assertTrue(heartbeatUploads("100003", "", "").isEmpty()); // a reply that names no tables
	}

	@Test
	public void afterAUserSwitchTheHeartbeatUploadsOnlyTheNewUsersRows() throws Exception {
		loginAs("100001");
		// This row is written while 100001 is logged in, so after the switch to 100003 it must not
		// be sent.
		DBManager.insertDBbugLog("table_bug", 0, "test", "50132", "Alina's row");
		MDKMomo.defaultMDKMomo().logout();
		loginAs("100003");
		DBManager.insertDBbugLog("table_bug", 0, "test", "50132", "Chen's row");
		List<String> uploaded = heartbeatUploads("100003", "1", "0"); // send bug
		assertTrue(uploaded.contains("Chen's row") && !uploaded.contains("Alina's row"));
	}

	@Test
	public void heartbeatRestartsAfterAClientErrorAndStopsForARejectedToken() throws Exception {
		loginAs("100002");
		HeartBeatManager beat = HeartBeatManager.defaultHeartBeatManager();
		String token = MDKAuthentication.defaultAuthentication().getAuthToken();
		// The first scheduled task runs with no token and gets a client-side error. It must
		// schedule a fresh task, which assertNotSame checks.
		Runnable first = scheduled(beat, "heartBeatTask");
		MDKAuthentication.defaultAuthentication().clearAuth(); // 40102 before sending
		first.run();
		Runnable second = scheduled(beat, "heartBeatTask");
		assertNotSame(first, second);
		MDKAuthentication.defaultAuthentication().setAuthToken(token, MDKMomo.COMMOM);
		// Restoring the token locally but revoking it on the server makes the next beat get a
		// rejection, after which the task field must be null so that beats stop.
		server.store().revoke(token);
		second.run();
		assertNull(field(beat, "heartBeatTask"));
	}

	@Test
	public void theDevicesLocationReachesNearbyUpdate() throws Exception {
		LocationClient.setLocation(22.5431, 114.0579, 25f);
		try {
			loginAs("100004");
			// Runs one tick of the auto-location task on its own thread and waits until that
			// thread ends.
			Thread tick = new Thread(scheduled(LocationManager.defaultLocationManager(activity.getApplicationContext()), "autoLocTask"));
			tick.start();
			await(() -> !tick.isAlive());
		} finally {
			LocationClient.clearLocation();
		}
		// The server stores the reported fix, whose latitude and accuracy must equal what the
		// location client was given.
		JSONObject location = server.store().user("100004").getJSONObject("location");
		assertEquals(22.5431, location.getDouble("lat"), 1e-6);
		assertEquals(25, location.getDouble("acc"), 1e-6);
	}

	@Test
	public void aLocateThatTimesOutReleasesItsLockAndStartsNoClientLater() throws Exception {
		LocationClient.setLocation(22.5431, 114.0579, 25f);
		try {
			BaiduLocator locator = new BaiduLocator(activity.getApplicationContext());
			Field timeout = BaiduLocator.class.getDeclaredField("timeoutMillis");
			timeout.setAccessible(true);
			// A 200 ms timeout makes locate give up quickly, since locate runs on another thread
			// and is joined, so nothing posted to the main looper runs until idle() below.
			timeout.setInt(locator, 200);
			Thread locate = new Thread(locator::locate); // the main looper stays busy meanwhile
			locate.start();
			locate.join();
			Lock lock = (Lock) field(locator, "lock");
			// If locate still held the lock after timing out, tryLock from this thread would fail.
			assertTrue("lock kept", lock.tryLock());
			lock.unlock();
			// Draining the main looper runs any work that locate posted, and the client must still
			// be null afterwards.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(locator.client);
		} finally {
			LocationClient.clearLocation();
		}
	}

	@Test
	public void pushReceiverRegistersTheClientIdAndBindsTheAlias() throws Exception {
		loginAs("100001");
		// Clearing the alias means the wait below can only succeed through the binding this
		// broadcast triggers.
		PushManager.getInstance().alias = null;
		new PushReceiver().onReceive(activity, new Intent("com.igexin.sdk.action.gmnnpushappid")
				.putExtra("action", 10002).putExtra("clientid", "cid-100001"));
		await(() -> "100001".equals(PushManager.getInstance().alias));
		// The newest push_clients record must carry the client id from the intent, the logged-in
		// user and APPID.
		JSONObject client = last(records("push_clients"));
		assertEquals("cid-100001 100001 " + APPID, client.getString("client_id") + " " + client.getString("userid") + " "
				+ client.getString("appid"));
		// An empty client id is rejected with code 40105.
		MDKException empty = assertThrows(MDKException.class, () -> new PushHttpManager().registerPush("", true));
		assertEquals(40105, empty.getErrorCode());
	}

	@Test
	public void httpRequestTaskReportsTheBodyOrTheRefusedConnection() throws Exception {
		Request ok = new Request();
		ok.url = server.baseUrl() + "/config";
		// The task runs on this thread, so when it returns the body has already reached onResponse
		// and the request has reached the event dispatcher.
		new HttpRequestTask(ok).run();
		assertTrue(new JSONObject(ok.response).has("idc"));
		assertTrue(EventDispatcher.getInstance().dispatched.contains(ok));

		Request refused = new Request();
		// Closing the freshly bound socket leaves a local port that refuses the connection.
		try (ServerSocket s = new ServerSocket(0)) {
			refused.url = "http://127.0.0.1:" + s.getLocalPort() + "/config";
		}
		refused.body = "x=1".getBytes();
		// The refused connection both reaches onError and is rethrown from run.
		assertThrows(ConnectException.class, new HttpRequestTask(refused)::run);
		assertTrue(refused.error instanceof ConnectException);
	}

	@Test
	public void anUncaughtExceptionLeavesACrashFileThatTheNextLoginUploads() throws Exception {
		// The crash folder is emptied so that exactly one new file can be counted after the crash.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(MomoJavaCrashHandler.CRASH_PATH);
		for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
			f.delete();
		}
		// The unparsable string throws NumberFormatException uncaught on this thread, and the test
		// expects the installed handler to write a JSON file whose Reason is that exception's
		// text.
		Thread game = new Thread(() -> Integer.parseInt("boom in a game thread"));
		game.start();
		game.join();
		assertEquals(1, dir.listFiles().length);
		String saved = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8");
		assertEquals("java.lang.NumberFormatException: For input string: \"boom in a game thread\"",
				new JSONObject(saved).getString("Reason"));
		File big = new File(dir, "big.txt"); // older, and alone over the 1.88 MB batch cap
		// 2 * 1048576 bytes is 2 MiB, about 2.10 MB, which is above the cap, and back-dating the
		// file by a minute makes it the older one.
		Files.write(big.toPath(), new byte[2 * 1048576]);
		big.setLastModified(System.currentTimeMillis() - 60000);

		// a day after the last upload, on Wi-Fi
		SharedPreferencesUtil.saveValueTOFile(activity, "crash_log_file", String.valueOf(System.currentTimeMillis() - 2 * 86400000L),
				"crash_SharedPreferences");
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The count taken before login lets the assertions index exactly the new uploads: first
		// the big file alone, then the crash file.
		int sent = records("crash_logs").size();
		loginAs("100002");
		// The upload is finished once the folder is empty.
		await(() -> dir.listFiles().length == 0);
		assertEquals("big.txt", records("crash_logs").get(sent).getString("filename"));
		assertTrue(records("crash_logs").get(sent + 1).getString("content").contains("boom in a game thread"));
	}

	@Test
	public void foregroundAndBackgroundShowAndHideTheNoticeRefreshHostsAndSendTheDeviceLog() throws Exception {
		JSONObject notices = server.store().data().getJSONObject("notices");
		notices.put(APPID, Json.obj("notice_switch", 1, "notice_type", "tip"));
		int logs = records("device_logs").size();
		try {
			loginAs("100001");
			assertEquals(1, announcements()); // a "tip" notice shows and the login goes on
			// The ActivityManager shadow reports this process in the given state before the SDK is
			// told about the change.
			foreground(false);
			MDKMomo.defaultMDKMomo().appBecomeBackgroud();
			assertEquals(0, announcements());
			foreground(true);
			MDKMomo.defaultMDKMomo().appBecomeActive();
			assertEquals(1, announcements());
		} finally {
			notices.remove(APPID);
			AnnouncementWebWindowManeger.defaultPopupWindow().dismissAnnouncementWebWindow();
			AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeSwitch(0);
		}
		// Both files written by the host refresh must exist before the device log is checked.
		await(() -> new File(activity.getFilesDir(), "445999").exists() && new File(activity.getFilesDir(), "VendorRootCA.der").exists());
		await(() -> records("device_logs").size() > logs);
		// The newest device log must carry the logged-in user and the SDK version string "292".
		assertEquals("100001 292", last(records("device_logs")).getString("userid") + " " + last(records("device_logs")).getString("sdk_version"));
	}

	@Test
	public void loginSendsItsStatisticsEvent() throws Exception {
		int sent = records("functionlog").size();
		loginAs("100004");
		await(() -> records("functionlog").size() > sent);
		// The first record added after login must be the login event, with these event id, type id
		// and info.
		JSONObject event = records("functionlog").get(sent);
		assertEquals("3 1 {\"login_type\":\"1\"}", event.getString("eventid") + " " + event.getString("typeid") + " "
				+ event.getString("eventinfo"));
	}

	@Test
	public void ringingHidesTheNoticeAndIdleShowsItAgain() {
		AnnouncementWebWindowManeger window = AnnouncementWebWindowManeger.defaultPopupWindow();
		window.setNoticeSwitch(1);
		window.setNoticeDestory(false);
		Context app = activity.getApplicationContext();
		try {
			window.showAnnouncementWebWindow(activity);
			// The same broadcast is sent twice, and exactly one ringing log line below shows that
			// the repeat does not double the reaction.
			new PhoneReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			new PhoneReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			// While the phone is ringing no announcement view remains, and returning to idle
			// brings one back.
			shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
			assertEquals(0, announcements());
			assertEquals(1, ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.startsWith("CALL IN RINGING")).count());
			shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
			assertEquals(1, announcements());
		} finally {
			window.dismissAnnouncementWebWindow();
			window.setNoticeSwitch(0);
		}
	}

	/** Push SDK request data that keeps what the task reports. */
	private static class Request extends HttpRequestData {
		String response;
		Exception error;

		@Override
		public void onResponse(byte[] data) {
			response = new String(data);
		}

		@Override
		public void onError(Exception e) {
			error = e;
		}
	}

	/** Runs one heartbeat while the server asks the user for uploadType's tables; the messages of the rows sent. */
	private static List<String> heartbeatUploads(String userid, String uploadType, String delType) throws Exception {
		// Sets the server's reply for this user; the finally block resets it to "0","0" so that
		// later heartbeats request nothing.
		server.store().setLogRequest(userid, uploadType, delType);
		int sent = records("client_logs").size();
		try {
			scheduled(HeartBeatManager.defaultHeartBeatManager(), "heartBeatTask").run();
		} finally {
			server.store().setLogRequest(userid, "0", "0");
		}
		List<String> uploaded = new ArrayList<>();
		// Only the records added after the count are this beat's uploads.
		for (JSONObject row : records("client_logs").subList(sent, records("client_logs").size())) {
			uploaded.add(row.getString("errorMsg"));
		}
		return uploaded;
	}

	private static List<JSONObject> records(String kind) {
		// The copy is made under the list's own monitor, so server threads adding records cannot
		// change it mid-copy.
		synchronized (server.store().records(kind)) {
			return new ArrayList<>(server.store().records(kind));
		}
	}

	private static <T> T last(List<T> list) {
		// Throws on an empty list, so every caller relies on at least one record existing.
		return list.get(list.size() - 1);
	}

	/** The task a manager scheduled (its period is minutes, so the test runs it). */
	private static Runnable scheduled(Object manager, String name) throws Exception {
		// A null field means the manager never scheduled the task, and the failure message names
		// the field.
		Runnable r = (Runnable) field(manager, name);
		assertTrue(name + " not scheduled", r != null);
		return r;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared there
		// and not inherited.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private int announcements() {
		// Counts views in the window manager whose class is AnnouncementView, which is how a
		// showing notice is detected.
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getApplicationContext().getSystemService(WindowManager.class));
		int n = 0;
		for (View v : wm.getViews()) {
			n += v.getClass().getSimpleName().equals("AnnouncementView") ? 1 : 0;
		}
		return n;
	}

	private void foreground(boolean on) {
		// A single entry for this app, with foreground or background importance, replaces the
		// shadow's process list.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(),
				android.os.Process.myPid(), null);
		p.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
	}
}
