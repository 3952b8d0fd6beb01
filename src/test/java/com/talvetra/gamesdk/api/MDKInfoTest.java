/*
 * Tests of MDKInfo's query calls. Each test logs a user from the server's seeded store in, issues
 * an asynchronous request with a Calls recorder, waits for the answer and checks the mapped beans.
 * The expected names, ids, counts and relations all come from the seeded data, so these tests rely
 * on other tests leaving it unchanged. The error tests check the numeric code passed to doFailure,
 * and the nearby test sets a fixed device location that it must clear afterwards.
 */
package com.talvetra.gamesdk.api;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKArrayList;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKZodiacType;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MDKInfoTest extends SdkTestBase {

	/**
	 * A new MDKInfo per test instance; the session it uses comes from the SDK singletons that the
	 * base class and loginAs set up.
	 */
	private final MDKInfo info = new MDKInfo();

	@Test
	public void personalInfoAndMomoIdComeFromUserMe() throws Exception {
		loginAs("100002");
		Calls<MDKPersional> me = new Calls<>();
		// Both requests start before either is awaited, so they run at the same time and each
		// Calls collects its own answer.
		info.getPersonalInfo(activity, me);
		Calls<String> mmid = new Calls<>();
		info.getPersonMomoId(activity, mmid);
		MDKPersional p = me.await().value;
		assertEquals("Boris", p.getName());
		assertEquals(30, p.getAge());
		assertEquals(MDKSexType.Male, p.getSexType());
		// The photo URL is built on the server's base address, so it follows whichever port the
		// server was started on.
		assertEquals(server.baseUrl() + "/album/b7/c8/b7c8d9e0f1_S.jpg", p.getSmallPhotoUrls()[0]);
		// The id call answers with the plain user id string.
		assertEquals("100002", mmid.await().value);
	}

	@Test
	public void userInfoAndBatchSkipUnknownIds() throws Exception {
		loginAs("100001");
		Calls<MDKUser> one = new Calls<>();
		info.getUserInfo(activity, one, "100004");
		assertEquals("Dana", one.await().value.getName());
		// The relation is seen from the logged-in user toward the requested one.
		assertEquals(MDKRelationType.MDKRelationTypeFans, one.value.getRelation());

		Calls<List<MDKUser>> batch = new Calls<>();
		// 999 is not in the store; the batch answer leaves it out instead of failing, and the
		// other users keep the requested order.
		info.getUserList(activity, batch, new String[] {"100002", "999", "100003"});
		List<MDKUser> users = batch.await().value;
		assertEquals(2, users.size());
		assertEquals("Boris", users.get(0).getName());
		assertEquals("Chen", users.get(1).getName());
	}

	@Test
	public void friendListHoldsMutualFollows() throws Exception {
		loginAs("100001");
		Calls<List<MDKUser>> friends = new Calls<>();
		info.getFriendList(activity, friends, MDKAuthType.All);
		// The cast relies on the SDK answering with its MDKArrayList, which also carries the
		// server's total count.
		MDKArrayList<MDKUser> list = (MDKArrayList<MDKUser>) friends.await().value;
		assertEquals(2, list.size());
		assertEquals(2, list.getTotalCount());
		assertEquals("100002", list.get(0).getUserId());
		// With two mutual follows, entries come back in ascending user id order.
		assertEquals("100003", list.get(1).getUserId());
		assertEquals(MDKRelationType.MDKRelationTypeFriend, list.get(1).getRelation());
	}

	@Test
	public void groupInfoAndGroupList() throws Exception {
		loginAs("100002");
		Calls<MDKGroup> group = new Calls<>();
		info.getGroupInfo(activity, group, "200001");
		MDKGroup g = group.await().value;
		assertEquals("Dorviria fans", g.getGroupName());
		assertEquals(3, g.getMemberCount());
		assertEquals("100001", g.getOwnerId());
		// Compared with a tolerance of 1e-9 because the coordinate is a parsed double.
		assertEquals(39.91, g.getGroupLocation().getLatitude(), 1e-9);

		Calls<List<MDKGroup>> groups = new Calls<>();
		info.getGroupList(activity, groups);
		assertEquals("200001", groups.await().value.get(0).getGroupId());
	}

	/** The fix from the location device goes with the request, so the lists are measured from there. */
	@Test
	public void nearbyListsAreSortedByDistanceAndFiltered() throws Exception {
		loginAs("100004");
		// Sets a static fix (latitude, longitude, accuracy) that the SDK reads; because it is
		// static, the finally block must clear it.
		LocationClient.setLocation(39.9000, 116.4000, 25f);
		try {
			Calls<List<MDKUser>> players = new Calls<>();
			info.getNearbyPlayerList(activity, players, MDKSexType.Unknown, MDKTimeType.DAY_3, true, 0, 10);
			// With no sex filter two players come back, nearest first.
			List<MDKUser> near = players.await().value;
			assertEquals(2, near.size());
			assertEquals("100001", near.get(0).getUserId());
			assertEquals("100002", near.get(1).getUserId());
			// Distance arrives as a string and is compared as a number.
			assertTrue(Long.parseLong(near.get(0).getDistance()) < Long.parseLong(near.get(1).getDistance()));

			Calls<List<MDKUserPop>> pops = new Calls<>();
			info.getNearbyUserList(activity, pops, MDKSexType.Female, MDKZodiacType.UNKONW, MDKConstellationType.UNKONW,
					20, 30, 0, 0, 0, 10, true);
			// The female filter with the other arguments as given leaves exactly one seeded user.
			List<MDKUserPop> women = pops.await().value;
			assertEquals(1, women.size());
			assertEquals("Alina", women.get(0).getName());
			assertEquals(3, women.get(0).getPopularLevel());
		} finally {
			LocationClient.clearLocation();
			// Removes the location that the request left on the user's record in the shared store,
			// so later nearby queries do not depend on this test.
			server.store().user("100004").remove("location");
		}
	}

	@Test
	public void callWithoutTokenFailsBeforeSending() throws Exception {
		// With no token the SDK fails locally: doFailure gets code 40102 and nothing reaches the
		// server.
		MDKAuthentication.defaultAuthentication().clearAuth();
		Calls<List<MDKUser>> friends = new Calls<>();
		info.getFriendList(activity, friends, MDKAuthType.All);
		assertTrue(friends.await().failure);
		assertEquals(40102, friends.code);
	}

	@Test
	public void serverErrorEndsInFailure() throws Exception {
		loginAs("100001");
		Calls<MDKUser> unknown = new Calls<>();
		// 999 has no record, so the server's error code 30101 is passed through to doFailure.
		info.getUserInfo(activity, unknown, "999");
		assertTrue(unknown.await().failure);
		assertEquals(30101, unknown.code);
	}

	@Test
	public void welcomeTipForAUserWithoutName() throws Exception {
		// A null message must not throw; idling the looper runs whatever the manager posted, so a
		// crash there surfaces in this test.
		MsgManager.getDefaultMsgManager(activity).showMsg(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test(expected = MDKException.class)
	public void nullCallbackIsRejected() throws Exception {
		// The callback is checked up front, and the call throws instead of calling back.
		info.getGroupList(activity, null);
	}
}
