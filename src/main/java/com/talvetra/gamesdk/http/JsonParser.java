/*
 * Copies fields from server JSON objects into SDK beans: users, popular users, groups, the
 * signed-in user's profile, unions and game feeds. The user parsers share a pattern: userid is
 * required because getString throws when it is missing, while most other fields fall back to opt
 * defaults. Photo guids are expanded by buildImageUrl into parallel small and large URL arrays,
 * second timestamps become Dates through toDate, and a nested app_feed is handed to json2Feed.
 * json2Persional also writes the name, user type and token variant into the shared
 * MDKAuthentication singleton, so it changes state beyond the bean it fills.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.bean.MDKGameFeed;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUnion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonParser 服务器json数据解析类
 * 
 */
public class JsonParser {

	/**
	 * Missing optional fields get opt defaults: an empty string, 0, or a null date. Keys guarded
	 * by has() leave the bean's field untouched when absent, except app_feed, whose absence
	 * explicitly clears the last feed.
	 */
	protected static void json2User(JSONObject userjson, MDKUser user)
			throws JSONException, MDKException {

		user.setUserId(userjson.getString("userid"));
		user.setName(userjson.optString("name"));
		user.setGenderWithFlag(userjson.optString("sex"));
		// Each photo guid yields a thumbnail URL and a large URL at the same index; with no photo
		// array the bean's photo URLs are not set. Any guid shorter than four characters makes
		// buildImageUrl throw MDKException, aborting the whole parse.
		String[] array = toStringArray(userjson.optJSONArray("photo"));
		if (array.length > 0) {
			String[] smallarray = new String[array.length];
			String[] largearray = new String[array.length];
			for (int i = 0; i < smallarray.length; i++) {

				smallarray[i] = buildImageUrl(array[i], true, 0);
				largearray[i] = buildImageUrl(array[i], false, 0);
			}
			user.setSmallPhotoUrls(smallarray);
			user.setLargePhotoUrls(largearray);
		}
		user.setBig_r(userjson.optInt("big_r"));
		user.setAge(userjson.optInt("age"));
		user.setSign(userjson.optString("sign"));
		user.setDistance(userjson.optString("distance"));
		// loc_timesec is in seconds; a missing key or 0 yields a null date.
		user.setDistanceTime(toDate(userjson.optLong("loc_timesec")));
		user.setConstellationWithFlag(userjson.optInt("constellation"));
		user.setMomoVipLevel(userjson.optInt("vip"));
		// Only exactly 1 counts as authorized; a missing key or any other value means false.
		user.setAuthorized(1 == userjson.optInt("is_auth"));
		user.setCity(userjson.optString("city"));
		// optString returns an empty string when relation is absent, which toRelationType maps to
		// stranger.
		user.setRelation(toRelationType(userjson.optString("relation")));

		if (userjson.has("reg_time")) {
			user.setRegTime(toDate(userjson.optLong("reg_time")));
		}

		if (userjson.has("pversion")) {
			user.setProfileVersion(userjson.optInt("pversion"));
		}

		if (userjson.has("score")) {
			user.setScore(userjson.optString("score"));
		}

		if (userjson.has("app_feed")) {
			JSONObject feedjson = userjson.getJSONObject("app_feed");
			MDKGameFeed feed = new MDKGameFeed();
			json2Feed(feedjson, feed);
			user.setLastFeed(feed);

		} else {
			user.setLastFeed(null);
		}

		// regstate 1, 2 and 3 map to quick login, bound quick login and normal; any other number
		// gives unknown. Without the key, the user type is left unchanged.
		if (userjson.has("regstate")) {
			int regState = userjson.getInt("regstate");
			if (regState == 1) {
				user.setUserType(MDKUserType.MDKUserTypeQuickLogin);

			} else if (regState == 2) {
				user.setUserType(MDKUserType.MDKUserTypeQuickLoginBind);

			} else if (regState == 3) {
				user.setUserType(MDKUserType.MDKUserTypeNormal);

			} else {
				user.setUserType(MDKUserType.MDKUserTypeUnkown);

			}

		}

	}

	/**
	 * Same mapping as json2User plus popular_level, which defaults to 0 when absent.
	 */
	protected static void json2UserPop(JSONObject userjson, MDKUserPop user)
			throws JSONException, MDKException {

		user.setUserId(userjson.getString("userid"));
		user.setName(userjson.optString("name"));
		user.setGenderWithFlag(userjson.optString("sex"));
		String[] array = toStringArray(userjson.optJSONArray("photo"));
		if (array.length > 0) {
			String[] smallarray = new String[array.length];
			String[] largearray = new String[array.length];
			for (int i = 0; i < smallarray.length; i++) {

				smallarray[i] = buildImageUrl(array[i], true, 0);
				largearray[i] = buildImageUrl(array[i], false, 0);
			}
			user.setSmallPhotoUrls(smallarray);
			user.setLargePhotoUrls(largearray);
		}

		user.setAge(userjson.optInt("age"));
		user.setSign(userjson.optString("sign"));
		user.setDistance(userjson.optString("distance"));
		user.setDistanceTime(toDate(userjson.optLong("loc_timesec")));
		user.setConstellationWithFlag(userjson.optInt("constellation"));
		user.setMomoVipLevel(userjson.optInt("vip"));
		user.setAuthorized(1 == userjson.optInt("is_auth"));
		user.setCity(userjson.optString("city"));
		user.setBig_r(userjson.optInt("big_r"));

		user.setRelation(toRelationType(userjson.optString("relation")));

		user.setPopularLevel(userjson.optInt("popular_level"));

		if (userjson.has("reg_time")) {
			user.setRegTime(toDate(userjson.optLong("reg_time")));
		}

		if (userjson.has("pversion")) {
			user.setProfileVersion(userjson.optInt("pversion"));
		}

		if (userjson.has("score")) {
			user.setScore(userjson.optString("score"));
		}

		if (userjson.has("app_feed")) {
			JSONObject feedjson = userjson.getJSONObject("app_feed");
			MDKGameFeed feed = new MDKGameFeed();
			json2Feed(feedjson, feed);
			user.setLastFeed(feed);

		} else {
			user.setLastFeed(null);
		}

		if (userjson.has("regstate")) {
			int regState = userjson.getInt("regstate");
			if (regState == 1) {
				user.setUserType(MDKUserType.MDKUserTypeQuickLogin);

			} else if (regState == 2) {
				user.setUserType(MDKUserType.MDKUserTypeQuickLoginBind);

			} else if (regState == 3) {
				user.setUserType(MDKUserType.MDKUserTypeNormal);

			} else {
				user.setUserType(MDKUserType.MDKUserTypeUnkown);

			}

		}

	}

	/**
	 * Group photos use the album folder, the same as user photos.
	 */
	protected static void json2Group(JSONObject groupjson, MDKGroup group)
			throws JSONException, MDKException {

		group.setGroupId(groupjson.optString("groupid"));
		group.setGroupName(groupjson.optString("name"));
		group.setGroupLevel(groupjson.optInt("level"));
		group.setCreateTime(toDate(groupjson.optLong("create_time")));
		group.setOwnerId(groupjson.optString("owner"));
		group.setMemberCount(groupjson.optInt("member_count"));
		group.setMaxMemberCount(groupjson.optInt("member_max"));
		group.setProfileVersion(groupjson.optInt("group_profile_version"));
		// Distance is stored as text; a missing value becomes -1 and reads "-1.0", while 2.5 reads
		// "2.5".
		group.setDistance(groupjson.optDouble("distance", -1) + "");

		String[] array = toStringArray(groupjson.optJSONArray("photo"));
		if (array.length > 0) {
			String[] smallarray = new String[array.length];
			String[] largearray = new String[array.length];
			for (int i = 0; i < smallarray.length; i++) {

				smallarray[i] = buildImageUrl(array[i], true, 0);
				largearray[i] = buildImageUrl(array[i], false, 0);
			}
			group.setSmallImageUrls(smallarray);
			group.setLargeImageUrls(largearray);
		}

		if (groupjson.has("geoloc")) {

			JSONObject json = groupjson.getJSONObject("geoloc");
			// lat and lng become NaN when absent; the third argument is fixed at 0.
			MDKLocation location = new MDKLocation(json.optDouble("lat"),
					json.optDouble("lng"), 0.0F);
			group.setGroupLocation(location);

		}

		if (groupjson.has("sname")) {

			group.setGroupPlace(groupjson.optString("sname"));

		}

	}

	/**
	 * Fills the signed-in user's profile and also updates the MDKAuthentication singleton's name,
	 * user type and token, so calling it changes session state shared across the SDK.
	 */
	public static void json2Persional(JSONObject userjson, MDKPersional user)
			throws JSONException, MDKException {

		user.setUserId(userjson.getString("userid"));

		// The derived id is the MD5 of the user id with a fixed suffix appended.
		user.setMUserId(StringUtils.md5(user.getUserId() + "1602"));

		user.setName(userjson.optString("name"));

		// Runs right after the name is set, so the singleton and the bean hold the same name.
		MDKAuthentication.defaultAuthentication().setName(user.getName());

		user.setGenderWithFlag(userjson.optString("sex"));
		String[] array = toStringArray(userjson.optJSONArray("photo"));
		Log4Android log = new Log4Android();
		log.i("" + array.length + "    头像数据大小");
		if (array.length > 0) {
			String[] smallarray = new String[array.length];
			String[] largearray = new String[array.length];
			for (int i = 0; i < smallarray.length; i++) {

				smallarray[i] = buildImageUrl(array[i], true, 0);
				largearray[i] = buildImageUrl(array[i], false, 0);
			}
			user.setSmallPhotoUrls(smallarray);
			user.setLargePhotoUrls(largearray);
		}
		user.setAge(userjson.optInt("age"));
		user.setSign(userjson.optString("sign"));
		user.setConstellation(MDKConstellationType
				.getConstellationWidthFlag(userjson.optInt("constellation")));
		user.setMomoVipLevel(userjson.optInt("vip"));
		user.setBirthday(userjson.optString("birthday"));
		user.setCity(userjson.optString("city"));
		// Unlike json2User, pversion is read without a has() check, so a missing key sets 0.
		user.setProfileVersion(userjson.optInt("pversion"));
		user.setBig_r(userjson.optInt("big_r"));

		if (userjson.has("reg_time")) {
			user.setRegTime(toDate(userjson.optLong("reg_time")));
		}

		if (userjson.has("score")) {
			user.setScore(userjson.optString("score"));
		}

		if (userjson.has("app_feed")) {
			JSONObject feedjson = userjson.getJSONObject("app_feed");
			MDKGameFeed feed = new MDKGameFeed();
			log.i("解析开始");
			json2Feed(feedjson, feed);
			user.setLastFeed(feed);

		} else {
			user.setLastFeed(null);
		}

		if (userjson.has("regstate")) {
			int regState = userjson.getInt("regstate");
			log.i("用户的类型=====" + regState);
			// regstate 1 re-labels the current token as quick and also stores it as the quick
			// token; 2 and 3 re-label the same token with the other label; any other value changes
			// only the user type and leaves the token as it was.
			if (regState == 1) {
				MDKAuthentication.defaultAuthentication().setUserType(
						MDKUserType.MDKUserTypeQuickLogin);
				user.setUserType(MDKUserType.MDKUserTypeQuickLogin);
				MDKAuthentication
						.defaultAuthentication()
						.setAuthToken(
								MDKAuthentication.defaultAuthentication()
										.getAuthToken(), "quick");

				MDKAuthentication
						.defaultAuthentication()
						.setAuthTokenQuick(
								MDKAuthentication.defaultAuthentication()
										.getAuthToken());

			} else if (regState == 2) {
				MDKAuthentication.defaultAuthentication().setUserType(
						MDKUserType.MDKUserTypeQuickLoginBind);
				user.setUserType(MDKUserType.MDKUserTypeQuickLoginBind);

				MDKAuthentication
						.defaultAuthentication()
						.setAuthToken(
								MDKAuthentication.defaultAuthentication()
										.getAuthToken(), "commom");
			} else if (regState == 3) {
				MDKAuthentication.defaultAuthentication().setUserType(
						MDKUserType.MDKUserTypeNormal);
				user.setUserType(MDKUserType.MDKUserTypeNormal);

				MDKAuthentication
						.defaultAuthentication()
						.setAuthToken(
								MDKAuthentication.defaultAuthentication()
										.getAuthToken(), "commom");
			} else {
				user.setUserType(MDKUserType.MDKUserTypeUnkown);
				MDKAuthentication.defaultAuthentication().setUserType(
						MDKUserType.MDKUserTypeUnkown);
			}

		}

	}

	/**
	 * All three fields use optString, so none is required and missing ones become empty strings.
	 */
	protected static void json2Union(JSONObject json, MDKUnion union) {

		union.setUnionId(json.optString("unionid"));
		union.setName(json.optString("name"));
		union.setScore(json.optString("score"));
	}

	/**
	 * JSONException from the required userid or content keys is wrapped in MDKException with
	 * CLIENT_JSONFORMAT; buildImageUrl's own MDKException passes through unchanged.
	 */
	static void json2Feed(JSONObject json, MDKGameFeed feed) throws MDKException {

		try {
			// Same rule as groups: a missing distance becomes "-1.0".
			feed.setDistance(json.optDouble("distance", -1) + "");
			feed.setId(json.optString("feedid"));
			feed.setUserid(json.getString("userid"));
			feed.setContent(json.getString("content"));
			String[] array = toStringArray(json.optJSONArray("pics"));
			Log4Android log = new Log4Android();
			log.i("json2Feed====" + array.length);
			if (array.length > 0) {
				String[] smallarray = new String[array.length];
				String[] largearray = new String[array.length];
				for (int i = 0; i < smallarray.length; i++) {
					// Empty guids are skipped, leaving null at that index in both arrays so
					// positions still line up with pics.
					if (!StringUtils.isEmpty(array[i])) {
						log.i("" + array[i] + "  真正的调用");
						// Type 1 selects the feedimage folder.
						smallarray[i] = buildImageUrl(array[i], true, 1);
						largearray[i] = buildImageUrl(array[i], false, 1);

					}
				}
				feed.setSmallImageUrls(smallarray);
				feed.setLargeImageUrls(largearray);

			}

		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}

	}

	/**
	 * Joins base, folder, the guid's first two characters, its next two, the guid and a size
	 * suffix, then .jpg. E.g. guid abcd1234 as a thumbnail with type 1 gives
	 * base/feedimage/ab/cd/abcd1234_S.jpg. The base comes from the gamesdk.server system property,
	 * with a built-in default.
	 */
	static String buildImageUrl(String guid, boolean isThumbnail, int type)
			throws MDKException {

		Log4Android log = new Log4Android();
		log.i("guid=====" + guid);

		// The guid needs at least four characters for the two two-character directory levels; null
		// or shorter input throws CLIENT_PARAMETERS.
		if (guid == null || guid.length() < 4) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "图片地址不合法");
		}

		StringBuilder sb = new StringBuilder();
		String folder = "/album/";

		// Types 0 and any unlisted value use album; 2 and 3 select the chatimage and gchatimage
		// folders.
		switch (type) {
		case 0:
			folder = "/album/";
			break;

		case 1:
			folder = "/feedimage/";

			break;

		case 2:
			folder = "/chatimage/";

			break;

		case 3:
			folder = "/gchatimage/";

			break;

		default:
			folder = "/album/";
			break;
		}
		sb.append(System.getProperty("gamesdk.server", "http://img.photos.example")).append(folder).append(guid.substring(0, 2))
				.append("/").append(guid.substring(2, 4));
		sb.append("/").append(guid);

		if (isThumbnail) {
			sb.append("_S");
		} else {
			sb.append("_L");
		}

		sb.append(".jpg");

		return sb.toString();
	}

	/**
	 * Treats the input as Unix seconds and multiplies by 1000 for milliseconds, e.g. 1500000000
	 * becomes 1500000000000 ms; zero or negative input gives null.
	 */
	private static Date toDate(long time) {
		Date result = null;
		try {
			if (time > 0)
				result = new Date(time * 1000);

		} catch (Exception e) {
			// ignore.
		}
		return result;
	}

	/**
	 * Null input gives an empty array rather than null, so callers can test length directly; each
	 * element goes through optString, so non-string values come back as text.
	 */
	private static String[] toStringArray(final JSONArray jsonarray) {
		String[] array;
		if (jsonarray != null) {
			array = new String[jsonarray.length()];
			for (int i = 0; i < jsonarray.length(); i++) {
				array[i] = jsonarray.optString(i);
			}
		} else {
			array = new String[0];
		}

		return array;
	}

	/**
	 * Unknown or empty strings fall back to stranger, the same as "none"; the input must be
	 * non-null because equals is called on it.
	 */
	private static MDKRelationType toRelationType(String relation) {
		MDKRelationType result;
		if (relation.equals("none")) {
			result = MDKRelationType.MDKRelationTypeStranger;
		} else if (relation.equals("fans")) {
			result = MDKRelationType.MDKRelationTypeFans;
		} else if (relation.equals("follow")) {
			result = MDKRelationType.MDKRelationTypeFollow;
		} else if (relation.equals("both")) {
			result = MDKRelationType.MDKRelationTypeFriend;
		} else if (relation.equals("self")) {
			result = MDKRelationType.MDKRelationTypeSelf;
		} else {
			result = MDKRelationType.MDKRelationTypeStranger;
		}
		return result;
	}

}
