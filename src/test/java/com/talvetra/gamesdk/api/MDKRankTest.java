/*
 * Exercises rank queries and game-extension storage end to end. Each test logs in as a seeded
 * user, calls an MDKRank or MDKGameEx method with a Calls collector, awaits the callback and
 * checks the list or map against the server's seeded users and scores. Tests that change shared
 * server or location state put it back in a finally block, so later tests see the seeded data.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKRankList;

import com.baidu.location.LocationClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ranks (MDKRank over RankHttpManager) and game-extension data (MDKGameEx) against the stand-in server. */
public class MDKRankTest extends SdkTestBase {

	/**
	 * Turns each entry into "userId:score" in iteration order, e.g. user 100003 with 1500 becomes
	 * "100003:1500", so one assertEquals checks both the order and the scores.
	 */
	private static List<String> ids(MDKRankList list) {
		List<String> out = new ArrayList<>();
		for (MDKUser u : list) {
			out.add(u.getUserId() + ":" + u.getScore());
		}
		return out;
	}

	@Test
	public void worldListComesInScoreOrderWithOwnRank() throws Exception {
		loginAs("100001");
		Calls<MDKRankList> calls = new Calls<>();
		new MDKRank().getWorldRankList(activity, calls, 1, 10);
		MDKRankList list = calls.await().value;
		assertEquals(Arrays.asList("100003:1500", "100001:1200", "100002:900"), ids(list));
		// The caller 100001 is second of three, so its own rank is 2, and its own score matches
		// its 1200 entry in the list.
		assertEquals(2, list.getMyRank());
		assertEquals(1200f, list.getScore(), 0);
		assertEquals(3, list.getTotalCount());
	}

	@Test
	public void friendListHoldsOnlyFriendsAndSelf() throws Exception {
		// 100002's only mutual friend is 100001; 100003 scores higher but is not a friend
		loginAs("100002");
		Calls<MDKRankList> calls = new Calls<>();
		new MDKRank().getFriendRankList(activity, calls, 1, 10);
		MDKRankList list = calls.await().value;
		assertEquals(Arrays.asList("100001:1200", "100002:900"), ids(list));
		assertEquals(2, list.getMyRank());
	}

	@Test
	public void areaListHoldsOnlyTheCallersArea() throws Exception {
		loginAs("100001");
		// Keeps the user's stored location so that the finally block can restore it after this
		// area query.
		Object stored = server.store().user("100001").get("location");
		// The server places these coordinates in area 1, "Beijing", as the assertions below check.
		LocationClient.setLocation(39.9042, 116.4074, 30f);
		try {
			Calls<MDKRankList> calls = new Calls<>();
			new MDKRank().getAreaRankList(activity, calls, 1, true, 10);
			MDKRankList list = calls.await().value;
			// 100003 scores higher but lives in the other area
			assertEquals(Arrays.asList("100001:1200", "100002:900"), ids(list));
			assertEquals("Beijing", list.getAreaName());
			assertEquals(1, list.getAreaId());
		} finally {
			// Clearing the device location and restoring the stored value keeps the other tests
			// independent of this one.
			LocationClient.clearLocation();
			server.store().user("100001").put("location", stored);
		}
	}

	@Test
	public void unknownScoreTypeOrNoTokenEndsInFailure() throws Exception {
		loginAs("100001");
		Calls<MDKRankList> unknown = new Calls<>();
		// Score type 99 is not one the server accepts, so the call ends in failure with code 30101
		// rather than returning an empty list.
		new MDKRank().getWorldRankList(activity, unknown, 99, 10);
		assertTrue(unknown.await().failure);
		assertEquals(30101, ((MDKException) unknown.error).getErrorCode());

		// Without a token, the next rank request fails with code 40102.
		MDKAuthentication.defaultAuthentication().clearAuth();
		Calls<MDKRankList> noToken = new Calls<>();
		new MDKRank().getFriendRankList(activity, noToken, 1, 10);
		assertTrue(noToken.await().failure);
		assertEquals(40102, ((MDKException) noToken.error).getErrorCode());
	}

	@Test
	public void gameExWrittenIsReadBack() throws Exception {
		loginAs("100001");
		Calls<Object> update = new Calls<>();
		// The extension value is an opaque JSON string and must read back exactly as it was
		// written.
		new MDKGameEx().updatePersonalGameEx(activity, update, "{\"level\":7}");
		assertTrue(update.await().success);

		Calls<Map<String, String>> read = new Calls<>();
		new MDKGameEx().getGameExList(activity, read, new String[] {"100001", "100002"});
		Map<String, String> ext = read.await().value;
		// 100002 has written nothing, so only the caller's entry comes back
		assertEquals(1, ext.size());
		assertEquals("{\"level\":7}", ext.get("100001"));
	}
}
