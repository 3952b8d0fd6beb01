/*
 * Plays the game's messages through GameTestBase.send and checks the native-call text that comes
 * back. It also checks what the server's store recorded. Most tests first log in with loginAs; the
 * login test goes through the web screen instead. The last test drives BaiduLocator directly on a
 * background thread.
 */
package com.dorviria;

import com.baidu.location.LocationClient;
import com.dorviria.util.BaiduLocator;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKLocation;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3, 5, 12, 13, 21 and the host's device calls as the game reaches them: AlertMessage messages in, MomoCallBack natives out. */
public class GameGlueTest extends GameTestBase {

	private static int count(String calls, String prefix) {
		// \Q..\E makes the prefix literal despite its parentheses and quotes. Limit -1 keeps
		// trailing empty pieces, so a match at the very end still counts: "xAyA" split on "A"
		// gives 3 pieces, hence 2 matches.
		return calls.split("\\Q" + prefix + "\\E", -1).length - 1;
	}

	@Test
	public void loginThroughTheWebScreenReachesNativeLoginSuccessWithTheServersUser() throws Exception {
		// With no userid in the message, the web screen submits the first of the server's users.
		String user = server.store().users().get(0).optString("userid");
		String calls = send("login");
		assertTrue(calls, calls.startsWith("MomoCallBack.nativeLoginSuccess(\"" + user + "\", \""
				+ server.store().user(user).optString("name") + "\""));
		assertEquals(user, MDKMomo.defaultMDKMomo().getCurrentUserId());
	}

	@Test
	public void friendsAndWorldRankReachOneNativeUserCallPerUserThenTheEnd() throws Exception {
		loginAs("100001");
		String friends = send("friends");
		// Type 1 is the friend list (102 - 101); the end() helper uses the same numbering.
		assertEquals(server.store().friends("100001").size(), count(friends, "nativeLoadUserData(1, \"\", "));
		for (JSONObject f : server.store().friends("100001")) {
			assertTrue(friends.contains("nativeLoadUserData(1, \"\", \"" + f.optString("userid") + "\""));
		}
		assertTrue(friends.endsWith("MomoCallBack.nativeLoadUserDataSuccessed(1, \"\")\n"));

		String world = send("worldrank:10:1");
		// Type 4 is the world rank (105 - 101); exactly three ranked users must come back, in rank
		// order.
		assertEquals(3, count(world, "nativeLoadUserData(4, \"1\", "));
		assertTrue(world, world.indexOf("\"100003\", \"Chen\"") < world.indexOf("\"100001\", \"Alina\""));
		assertTrue(world.endsWith("MomoCallBack.nativeLoadUserDataSuccessed(4, \"1\")\n"));
	}

	@Test
	public void failedFriendRankReachesTheNativeFailure() throws Exception {
		loginAs("100001");
		String calls = send("friendrank:10:99");
		// Score type 99 must yield the failure call with code 30101 and no success call at all.
		assertTrue(calls, calls.startsWith("MomoCallBack.nativeLoadUserDataFail(3, \"99\", 30101, "));
		assertFalse(calls.contains("Successed"));
	}

	@Test
	public void payWithAnUnpaidAlipayEndsInNativePayFail() throws Exception {
		loginAs("100001");
		assertEquals("MomoCallBack.nativePayFail()\n", send("pay:p100:T1"));
		// the user tapped Alipay, whose stand-in answers unpaid: the order stays open
		List<JSONObject> trades = server.store().records("trade");
		JSONObject trade = trades.get(trades.size() - 1);
		assertEquals("T1 alipay pending", trade.optString("app_trade_no") + " " + trade.optString("channel") + " " + trade.optString("status"));
	}

	@Test
	public void savePhotoStoresAPictureFileAndFailsForAMissingOne() throws Exception {
		File png = File.createTempFile("photo", ".png");
		// A real 4x4 PNG is written because GameTestBase makes undecodable data give no bitmap.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals("MomoCallBack.nativeSavePhotoSuccess()\n", send("savephoto:" + png));
		assertEquals("MomoCallBack.nativeSavePhotoFail()\n", send("savephoto:" + png + ".missing"));
	}

	@Test
	public void deviceTokenIsMadeOnceAndKept() throws Exception {
		String first = send("devicetoken");
		assertTrue(first, first.matches("MomoCallBack.nativeSetDeviceToken\\(\"[^\"]+\"\\)\n"));
		// The second answer, token included, must equal the first.
		assertEquals(first, send("devicetoken"));
	}

	@Test
	public void confirmedLogoutReachesNativeLogoutAndEndsTheSession() throws Exception {
		loginAs("100001");
		assertEquals("MomoCallBack.nativeUserLogout()\n", send("logout"));
		assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
	}

	@Test
	public void aLocateThatTimesOutGivesNoLocationAfterOneThatFoundIt() throws Exception {
		BaiduLocator locator = new BaiduLocator(activity);
		// A short timeout keeps the lookup that finds nothing to about 300 ms.
		locator.setTimeout(300);
		MDKLocation[] found = new MDKLocation[2];
		LocationClient.setLocation(22.5431, 114.0579, 25f);
		try {
			locate(locator, found, 0);
		} finally {
			// Cleared in finally so that the fix never outlives this lookup, even when it fails.
			LocationClient.clearLocation();
		}
		// No fix is set any more, so this lookup can only end by timeout, with null.
		locate(locator, found, 1);
		assertNotNull(found[0]);
		assertNull(found[1]);
	}

	private static void locate(BaiduLocator locator, MDKLocation[] found, int i) {
		// The array lets the lambda store its result, because locals it captures must be
		// effectively final.
		Thread locating = new Thread(() -> found[i] = locator.locate());
		locating.start();
		// Returns only after the thread has finished, so found[i] is set by then.
		await(() -> !locating.isAlive());
	}
}
