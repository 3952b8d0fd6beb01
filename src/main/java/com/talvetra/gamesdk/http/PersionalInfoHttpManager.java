/*
 * Fetches profile, user, group, friend and nearby-player data from the game server and turns the
 * JSON replies into SDK beans. Each public method hands off to a private fetch method. That method
 * builds a parameter map, posts it with doPostWithToken from BaseAPI, reads the reply's "data"
 * object or array, and fills beans through JsonParser. Any JSONException during parsing is
 * rethrown as an MDKException with CLIENT_JSONFORMAT. The two nearby queries first get a position
 * from LocationManager and attach it only when one is available.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKMMAuditSwitch;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.util.MDKArrayList;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKZodiacType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersionalInfoHttpManager extends BaseAPI {

	public MDKPersional getPersonalInfo() throws MDKException {
		return fetchPersonalInfo(0);
	}

	/**
	 * pVersion is the profile version the caller already holds. When it is above zero, it is sent
	 * as "pversion", and a reply carrying the same version returns null instead of a bean to
	 * signal no change. For example, pVersion 5 with reply pversion 5 gives null, while reply
	 * pversion 6 gives a parsed bean. getPersonalInfo passes 0, so pversion is left out and the
	 * reply is always parsed.
	 */
	private MDKPersional fetchPersonalInfo(int pVersion) throws MDKException {
		MDKPersional persional = new MDKPersional();
		Map<String, String> map = new HashMap<String, String>();
		if (pVersion > 0) {
			map.put("pversion", String.valueOf(pVersion));
		}
		String resultString = doPostWithToken(GAMEAPIURL + "/2/user/me", map);
		try {
			JSONObject json = new JSONObject(resultString);
			JSONObject profileJson = json.getJSONObject("data");
			// If the reply has no pversion field, optInt falls back to pVersion itself, so a
			// missing field counts as unchanged whenever pVersion is above zero.
			int newProfileVersion = profileJson.optInt("pversion", pVersion);

			if (pVersion > 0 && newProfileVersion == pVersion) {
				// 已经拉取到最新版本的profile
				persional = null;
			} else {
				JsonParser.json2Persional(profileJson, persional);
			}
		} catch (JSONException e) {
			log.d("getPersonalInfo=40104");
			log.d("getPersonalInfo服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}
		return persional;
	}

	public MDKUser getUserInfo(String userId) throws MDKException {
		return fetchUserInfo(userId, 0);
	}

	/**
	 * Uses the same version rule as fetchPersonalInfo. userId is set on the bean before parsing
	 * and is also sent as "userid". getUserInfo passes 0, so the reply is always parsed.
	 */
	private MDKUser fetchUserInfo(String userId, int pVersion) throws MDKException {
		MDKUser user = new MDKUser();
		user.setUserId(userId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		if (pVersion > 0) {
			map.put("pversion", String.valueOf(pVersion));
		}
		String resultString = doPostWithToken(GAMEAPIURL + "/2/user/other", map);
		try {
			JSONObject json = new JSONObject(resultString);
			JSONObject profileJson = json.getJSONObject("data");
			int newProfileVersion = profileJson.optInt("pversion", pVersion);

			if (pVersion > 0 && newProfileVersion == pVersion) {
				// 已经拉取到最新版本的profile
				user = null;
			} else {
				JsonParser.json2User(profileJson, user);
			}
		} catch (JSONException e) {
			log.d("getUserInfo=40104");
			log.d("getUserInfo=服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}
		return user;
	}

	public MDKGroup getGroupInfo(String groupId) throws MDKException {
		return fetchGroupInfo(groupId, 0);
	}

	/**
	 * Unlike the other fetches, gVersion is never sent to the server; it is only compared with the
	 * reply's pversion. getGroupInfo passes 0, so the group is always parsed.
	 */
	private MDKGroup fetchGroupInfo(String groupId, int gVersion) throws MDKException {

		MDKGroup groupInfo = new MDKGroup();
		groupInfo.setGroupId(groupId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("remoteid", groupId);
		String resultString = doPostWithToken(GAMEAPIURL + "/2/group/show", map);
		try {
			JSONObject json = new JSONObject(resultString);
			JSONObject profileJson = json.getJSONObject("data");
			int newProfileVersion = profileJson.optInt("pversion", gVersion);

			if (gVersion > 0 && newProfileVersion == gVersion) {
				// 已经拉取到最新版本的profile
				groupInfo = null;
			} else {
				JsonParser.json2Group(profileJson, groupInfo);
			}
		} catch (JSONException e) {
			log.d("getGroupInfo40104");
			log.d("getGroupInfo服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}
		return groupInfo;
	}

	public MDKArrayList<MDKGroup> getGroupList() throws MDKException {
		return fetchGroupList();
	}

	private MDKArrayList<MDKGroup> fetchGroupList() throws MDKException {

		// The group list request sends no parameter map.
		String resultString = doPostWithToken(GAMEAPIURL + "/2/group/list", null);

		try {
			MDKArrayList<MDKGroup> list = new MDKArrayList<MDKGroup>();

			JSONObject json = new JSONObject(resultString);
			JSONArray groupJsonList = json.getJSONArray("data");

			// Each array element becomes a new MDKGroup in reply order, and an empty array yields
			// an empty list.
			for (int i = 0; i < groupJsonList.length(); i++) {
				JSONObject groupjson = groupJsonList.getJSONObject(i);
				MDKGroup group = new MDKGroup();
				JsonParser.json2Group(groupjson, group);

				list.add(group);
			}
			return list;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}
	}

	public MDKArrayList<MDKUser> getFriendList(MDKAuthType authType) throws MDKException {
		return fetchFriendList(authType, 0);
	}

	/**
	 * getFriendList passes 0 for pVersion. Any positive value that matches the reply's pversion
	 * makes the method return null before the friends array is read.
	 */
	private MDKArrayList<MDKUser> fetchFriendList(MDKAuthType authType, int pVersion) throws MDKException {

		Map<String, String> map = new HashMap<String, String>();
		map.put("type", authType.getFlag() + "");

		String resultString = doPostWithToken(GAMEAPIURL + "/2/relation/friend", map);
		try {
			MDKArrayList<MDKUser> list = new MDKArrayList<MDKUser>();

			JSONObject json = new JSONObject(resultString);
			JSONObject dataJson = json.getJSONObject("data");
			int newProfileVersion = dataJson.optInt("pversion", pVersion);

			if (pVersion > 0 && newProfileVersion == pVersion) {
				// 已经更新到最新的profileversion
				return null;
			}
			// getJSONArray throws when "friends" is absent, and that surfaces as an MDKException.
			JSONArray playerJsonList = dataJson.getJSONArray("friends");

			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(userjson, user);

				list.add(user);
			}
			// Missing remain, total or pversion fields fall back to false, 0 and 0 in these
			// setters.
			list.setRemain(dataJson.optBoolean("remain"));
			list.setTotalCount(dataJson.optInt("total"));
			list.setProfileVersion(dataJson.optInt("pversion"));
			return list;
		} catch (JSONException e) {
			log.d("getFriendList40104");
			log.d("getFriendList服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}

	}

	public MDKArrayList<MDKUser> getNearbyPlayerList(MDKSexType sexType, MDKTimeType time, boolean needLoc, int index, int count, Context context)
			throws MDKException {

		return fetchNearbyPlayerList(sexType, time, needLoc, index, count, context);

	}

	private MDKArrayList<MDKUser> fetchNearbyPlayerList(MDKSexType sexType, MDKTimeType time, boolean needLoc, int index, int count, Context context)
			throws MDKException {
		// A null sex defaults to Unknown and a null time defaults to DAY_3, so only this nearby
		// query accepts nulls for these arguments.
		if (sexType == null) {
			sexType = MDKSexType.Unknown;
		}
		if (time == null) {
			time = MDKTimeType.DAY_3;
		}

		MDKLocation location;
		// When needLoc is true, Locate() obtains a fresh position; when false, the last known one
		// is reused. Either call may yield null, in which case lat, lng, acc and loctype are all
		// omitted and the search goes out without a position.
		if (needLoc) {
			log.d("重新定位");
			location = LocationManager.defaultLocationManager(context).Locate();
		} else {
			log.d("获取位置信息");
			location = LocationManager.defaultLocationManager(context).getLastLocation();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("index", index + "");
		map.put("count", count + "");

		if (location != null) {
			log.d("Android端位置信息不为空");
			// loctype "1" marks a location reported as corrected, and "0" marks all other
			// locations.
			if (location.isCorrected()) {
				map.put("loctype", "1");
			} else {
				map.put("loctype", "0");
			}
			map.put("lat", location.getLatitude() + "");
			map.put("lng", location.getLongitude() + "");
			map.put("acc", location.getAccuracy() + "");
		} else {
			log.d("Android端位置信息为空");
		}
		map.put("sex", sexType.getSexFlag());
		map.put("active_time", time.value() + "");
		log.i(map);
		String resultString = doPostWithToken(GAMEAPIURL + "/2/nearby/player", map);
		try {
			MDKArrayList<MDKUser> list = new MDKArrayList<MDKUser>();

			JSONObject json = new JSONObject(resultString);
			JSONObject dataJson = json.getJSONObject("data");

			JSONArray playerJsonList = dataJson.getJSONArray("players");

			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(userjson, user);

				list.add(user);
			}
			// Only remain is copied here; unlike the other lists, this reply sets no total or
			// profile version.
			list.setRemain(dataJson.optBoolean("remain"));
			return list;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}

	}

	public MDKArrayList<MDKUserPop> getNearbyUserList(MDKSexType sexType, MDKZodiacType zodiacType, MDKConstellationType constellationType,
			int minAge, int maxAge, int minPopularLevel, int maxPopularLevel, int index, int count, boolean needLoc, Context context) throws MDKException {
		return fetchNearbyUserList(sexType, zodiacType, constellationType, minAge, maxAge, minPopularLevel, maxPopularLevel, index, count, needLoc, context);

	}

	/**
	 * sexType, zodiacType and constellationType are dereferenced without defaults, so callers must
	 * pass non-null values. The age and popularity bounds are sent exactly as given.
	 */
	private MDKArrayList<MDKUserPop> fetchNearbyUserList(MDKSexType sexType, MDKZodiacType zodiacType, MDKConstellationType constellationType,
			int minAge, int maxAge, int minPopularLevel, int maxPopularLevel, int index, int count, boolean needLoc, Context context)
			throws MDKException {
		Map<String, String> map = new HashMap<String, String>();

		MDKLocation location;
		if (needLoc) {
			log.d("重新定位");
			location = LocationManager.defaultLocationManager(context).Locate();
		} else {
			log.d("获取位置信息");
			location = LocationManager.defaultLocationManager(context).getLastLocation();
		}

		if (location != null) {
			log.d("Android端位置信息不为空");
			if (location.isCorrected()) {
				map.put("loctype", "1");
			} else {
				map.put("loctype", "0");
			}
			map.put("lat", location.getLatitude() + "");
			map.put("lng", location.getLongitude() + "");
			map.put("acc", location.getAccuracy() + "");
		} else {
			log.d("Android端位置信息为空");
		}

		map.put("index", index + "");
		map.put("sex", sexType.getSexFlag());
		map.put("age_min", minAge + "");
		map.put("age_max", maxAge + "");
		map.put("popular_min", minPopularLevel + "");
		map.put("popular_max", maxPopularLevel + "");
		map.put("zodiac", zodiacType.getFlag() + "");
		map.put("constellation", constellationType.getFlag() + "");
		map.put("count", count + "");

		String resultString = doPostWithToken(GAMEAPIURL + "/2/nearby/users", map);
		try {
			MDKArrayList<MDKUserPop> list = new MDKArrayList<MDKUserPop>();

			JSONObject json = new JSONObject(resultString);
			JSONObject dataJson = json.getJSONObject("data");

			JSONArray playerJsonList = dataJson.getJSONArray("players");

			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUserPop user = new MDKUserPop();
				JsonParser.json2UserPop(userjson, user);

				list.add(user);
			}
			// Both remain and total are copied, defaulting to false and 0 when absent.
			list.setRemain(dataJson.optBoolean("remain"));
            list.setTotalCount(dataJson.optInt("total"));
			return list;
		} catch (JSONException e) {
			log.d("getFriendList40104");
			log.d("getFriendList服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}

	}

	public MDKArrayList<MDKUser> getUserList(String[] userIds) throws MDKException {
		return fetchUserList(userIds);
	}

	/**
	 * A null array returns null rather than an empty list. Users come back in the server's reply
	 * order, one MDKUser per element of "data".
	 */
	private MDKArrayList<MDKUser> fetchUserList(String[] userIds) throws MDKException {
		if (userIds == null) {
			return null;
		}
		MDKArrayList<MDKUser> userList = new MDKArrayList<MDKUser>();

		String ids;
		// Up to MAX_NUM ids are sent as they are. For a longer array only a leading slice is
		// joined, and the remaining ids get no result.
		if (userIds.length <= MAX_NUM) {
			ids = StringUtils.join(userIds, ",");
		} else {
			ids = StringUtils.join(userIds, ",", null, 0, MAX_NUM - 1);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userids", ids);
		String resultString = doPostWithToken(GAMEAPIURL + "/2/user/other_batch", map);
		try {

			JSONObject json = new JSONObject(resultString);

			JSONArray dataJsons = json.getJSONArray("data");

			for (int i = 0; i < dataJsons.length(); i++) {
				JSONObject userjson = dataJsons.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(userjson, user);
				userList.add(user);
			}
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}
		return userList;
	}
	
	// 获取用户的momoid
	public String getPersonMomoId() throws MDKException{
		return fetchPersonMomoId();
	}

	/**
	 * Posts to the same endpoint as fetchPersonalInfo without pversion and reads only "mmid".
	 * getString throws when that field is missing, which turns into an MDKException rather than a
	 * null result.
	 */
	private String fetchPersonMomoId() throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		String resultString = doPostWithToken(GAMEAPIURL + "/2/user/me", map);
		String momoId = null;
		try {
			JSONObject json = new JSONObject(resultString);
			JSONObject profileJson = json.getJSONObject("data");
			profileJson.optInt("pversion", 0);
			momoId = profileJson.getString("mmid");

		} catch (JSONException e) {
			log.d("getPersonalInfo=40104");
			log.d("getPersonalInfo服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}
		return momoId;
	}

	/**
	 * Cap on how many user ids fetchUserList joins into one other_batch request.
	 */
	public static final int MAX_NUM = 30;

	/**
	 * 获取审核开关的状态（edit、discuss）
	 */
	public MDKMMAuditSwitch getMMAuditSwitchState() throws MDKException {
		return fetchMMAuditSwitchState();
	}

	/**
	 * getInt requires both "edit" and "discuss" to be present and numeric. If either is missing,
	 * an MDKException is thrown instead of a partly filled switch.
	 */
	private MDKMMAuditSwitch fetchMMAuditSwitchState() throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		String result = doPostWithToken(GAMEAPIURL + "/2/user/center/switch", map);
		MDKMMAuditSwitch auditSwitch = new MDKMMAuditSwitch();
		try {
			JSONObject json = new JSONObject(result);
			JSONObject dataJson = json.getJSONObject("data");
			log.i("MMAuditSwitc = " + dataJson);
			auditSwitch.setEditState(dataJson.getInt("edit"));
			auditSwitch.setDiscussState(dataJson.getInt("discuss"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",e);
		}
		return auditSwitch;
	}

}
