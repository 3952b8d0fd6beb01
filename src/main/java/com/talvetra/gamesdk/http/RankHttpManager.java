/*
 * Fetches leaderboards from the game server and turns the JSON replies into rank list objects.
 * Each public method delegates to a private fetch method that builds a string parameter map, posts
 * it through doPostWithToken, then reads the reply's "data" object: its "list" array becomes
 * MDKUser or MDKUnion entries, and its summary fields become totals, own rank, score or area
 * details. The nearby and area player boards first obtain a location from LocationManager, either
 * a fresh fix or the last known one, and send coordinates only when one exists. A JSON parse
 * failure is rethrown as MDKException with CLIENT_JSONFORMAT.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKUnion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.util.MDKRankUnionList;
import com.talvetra.gamesdk.util.MDKUnionRankTypeType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; the logger, GAMEAPIURL and doPostWithToken all come from BaseAPI,
 * so every call is independent of the others.
 */
public class RankHttpManager extends BaseAPI{

	/**
	 * 获取附近排名列表
	 * 
	 * @param scoreType
	 *            排行榜id
	 * @param needLoc
	 *            是否需要重新定位
	 * @param count
	 *            需要请求的个数
	 * @param context
	 *            定位使用的上下文
	 * @throws MDKException
	 */
	public  MDKRankList getNearbyRankList(int scoreType,boolean needLoc,int count,Context context) throws MDKException {
		// Thin public entry point; all request building and parsing happens in fetchNearbyRanks.
		return fetchNearbyRanks(scoreType, needLoc, count,context);
	}
	
	/**
	 * 请求附近排行榜接口
	 * 
	 * @param scoreType
	 * @param needLoc
	 * @param count
	 * @param context
	 * @return 排行榜列表
	 * @throws MDKException
	 */
	private  MDKRankList fetchNearbyRanks(int scoreType,boolean needLoc,int count,Context context) throws MDKException {
		// needLoc picks between Locate() and getLastLocation(); either may yield null, which the
		// null check below handles by sending no coordinates at all.
		MDKLocation location=null;
		if (needLoc) {
			location=LocationManager.defaultLocationManager(context).Locate();
        } else {
        	location=LocationManager.defaultLocationManager(context).getLastLocation();
        }
		log.d("附近排名location="+location);
		Map<String, String> params = new HashMap<String, String>();
		// Numbers are sent as strings by appending "", e.g. scoreType 3 becomes "3" and count 20
		// becomes "20".
		params.put("score_type", scoreType + "");// 分数类型
		params.put("count", count + "");// 显示数量

		// Without a location the request carries only score_type and count.
		if(location!=null){
			// loctype is "1" when isCorrected() is true and "0" otherwise, telling the server
			// which coordinate system lat and lng use.
			if (location.isCorrected()) {
				params.put("loctype", "1");//谷歌坐标系
			} else {
				params.put("loctype", "0");//非谷歌系统
			}
			params.put("lat", location.getLatitude() + "");
			params.put("lng", location.getLongitude() + "");
			params.put("acc", location.getAccuracy() + "");// 精度
		}
		log.i(params);
		String url = GAMEAPIURL +"/2/rank/nearby";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			// getJSONObject and getJSONArray throw JSONException when "data" or "list" is absent,
			// so such a reply fails the whole call, while a present but empty list gives an empty
			// rank list.
			json = new JSONObject(resultString);
			MDKRankList rankingList = new MDKRankList();
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject userjson = list.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(userjson, user);
				rankingList.add(user);
			}
			// The opt getters never throw: a missing "total" or "rank" becomes 0, and a missing
			// "score" becomes NaN, which stays NaN after the float cast.
			rankingList.setTotalCount(data.optInt("total"));
			rankingList.setMyRank(data.optInt("rank"));
			rankingList.setScore((float) data.optDouble("score"));
			return rankingList;
		} 
		catch (JSONException e) {
			// The original JSONException is kept as the cause so the parse error detail is not
			// lost.
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}

	/**
	 * 排行榜-所在地区
	 * 
	 * @param scoreType
	 *            分数类型
	 * @param needLoc
	 *            是否重新定位
	 * @param count
	 *            需要显示的条数
	 * @param context
	 *            定位使用的上下文
	 */
	public  MDKRankList getAreaRankList(int scoreType,boolean needLoc,int count,Context context) throws MDKException {
		// Thin public entry point; the work happens in fetchAreaRanks.
		return fetchAreaRanks(scoreType, needLoc, count,context);
	}
	/**
	 * Same location lookup and parameters as fetchNearbyRanks, but posts to the area endpoint and
	 * also reads the area's name and id from the reply.
	 */
	private  MDKRankList fetchAreaRanks(int scoreType,boolean needLoc,int count,Context context) throws MDKException {
		MDKLocation location = null;
		if (needLoc) {
			location=LocationManager.defaultLocationManager(context).Locate();
		} else {
        	location=LocationManager.defaultLocationManager(context).getLastLocation();
		}
	
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", scoreType + "");// 分数类型
		params.put("count", count + "");// 显示数量
		
		if(location!=null){
	        if (location.isCorrected()) {
				params.put("loctype", "1");//谷歌坐标系
			} else {
				params.put("loctype", "0");//非谷歌系统
			}
			params.put("lat", location.getLatitude() + "");
			params.put("lng", location.getLongitude() + "");
			params.put("acc", location.getAccuracy() + "");// 精度
		}
		log.i(params);
		String url = GAMEAPIURL +"/2/rank/area";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			json = new JSONObject(resultString);
			MDKRankList rankingList = new MDKRankList();
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject userjson = list.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(userjson, user);
				rankingList.add(user);
			}
			rankingList.setTotalCount(data.optInt("total"));
			rankingList.setMyRank(data.optInt("rank"));
			rankingList.setScore((float) data.optDouble("score"));
			// A missing "area_name" gives an empty string and a missing "areaid" gives 0, so
			// callers cannot tell an absent area from id 0.
			rankingList.setAreaName(data.optString("area_name"));
			rankingList.setAreaId(data.optInt("areaid"));
			log.i(rankingList.getAreaName()+"    名字城市====="+rankingList.getAreaId());
			return rankingList;
		} 
		catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}

	/**
	 * 好友排行榜
	 * 
	 * @param scoreType
	 *            分数类型
	 * @param count
	 *            需要显示的条数
	 */
	public MDKRankList getFriendRankList(int scoreType,int count) throws MDKException {
		// Thin public entry point; the work happens in fetchFriendRanks.
		return fetchFriendRanks(scoreType,count);
	}
	
	
	/**
	 * Needs no location: only score_type and count are posted, and the reply is parsed exactly
	 * like the nearby board.
	 */
	private  MDKRankList fetchFriendRanks(int scoreType,int count) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", scoreType + "");// 分数类型
		params.put("count", count + "");// 显示数量

		String url = GAMEAPIURL +"/2/rank/friend";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			json = new JSONObject(resultString);
			MDKRankList rankingList = new MDKRankList();
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.getJSONArray("list");

			for (int i = 0; i < list.length(); i++) {
				JSONObject userjson = list.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(userjson, user);
				rankingList.add(user);
			}
			rankingList.setTotalCount(data.optInt("total"));
			rankingList.setMyRank(data.optInt("rank"));
			rankingList.setScore((float) data.optDouble("score"));
			return rankingList;
		} 
		catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}
	/**
	 * Thin public entry point for the overall board; the work happens in fetchWorldRanks.
	 */
	public MDKRankList getWorldRankList(int scoreType,int count) throws MDKException {
		return fetchWorldRanks(scoreType, count);
	}

	/**
	 * 总榜
	 * 
	 * @param scoreType
	 *            分数类型
	 * @param count
	 *            需要显示的条数
	 */
	
	private  MDKRankList fetchWorldRanks(int scoreType,int count) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", scoreType + "");// 分数类型
		params.put("count", count + "");// 显示数量
		
		String url = GAMEAPIURL +"/2/rank/total";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			json = new JSONObject(resultString);
			MDKRankList rankingList = new MDKRankList();
			JSONObject data = json.getJSONObject("data");

			JSONArray list = data.getJSONArray("list");

			for (int i = 0; i < list.length(); i++) {
				JSONObject userjson = list.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(userjson, user);
				// Unlike the other player boards, this one also copies "is_auth" into each user;
				// optBoolean gives false when the key is missing.
				user.setAuthorized(userjson.optBoolean("is_auth"));
				rankingList.add(user);
			}
			rankingList.setTotalCount(data.optInt("total"));
			rankingList.setMyRank(data.optInt("rank"));
			rankingList.setScore((float) data.optDouble("score"));
			return rankingList;
		} 
		catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}

	/**
	 * 部落排行榜
	 * 
	 * @param scoreType
	 *            分数类型
	 * @param count
	 *            需要显示的条数
	 * @param type
	 *            部落排行榜类型
	 */
	public  MDKRankUnionList getRankUnionList(int scoreType,int count,MDKUnionRankTypeType type) throws MDKException {
		// Any type other than the three handled ones, including null, returns null instead of
		// throwing, so callers must check the result.
		if(type==MDKUnionRankTypeType.MDKUnionRankTypeArea){
			return fetchUnionAreaRanks(scoreType, count);
		}else if(type==MDKUnionRankTypeType.MDKUnionRankTypeNearby){
			return fetchUnionNearbyRanks(scoreType, count);
		}else if(type==MDKUnionRankTypeType.MDKUnionRankTypeTotal){
			return fetchUnionTotalRanks(scoreType, count);
		}else{
			return null;
		}
	}

	/**
	 * Union boards hold MDKUnion entries and record no own rank or score; only this area variant
	 * also stores the area name and id.
	 */
	private  MDKRankUnionList fetchUnionAreaRanks(int scoreType,int count) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", scoreType + "");// 分数类型
		params.put("count", count + "");// 显示数量

		String url = GAMEAPIURL +"/2/rank/uarea";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			json = new JSONObject(resultString);
			MDKRankUnionList rankingList = new MDKRankUnionList();
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject unionjson = list.getJSONObject(i);
				MDKUnion union = new MDKUnion();
				JsonParser.json2Union(unionjson, union);
				rankingList.add(union);
			}
			rankingList.setTotalCount(data.optInt("total"));
			rankingList.setAreaName(data.optString("area_name"));
			rankingList.setAreaId(data.optInt("areaid"));
			return rankingList;
		} 
		catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}

	/**
	 * Same request and parsing as the union area board, without area fields.
	 */
	private  MDKRankUnionList fetchUnionTotalRanks(int scoreType,int count) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", scoreType + "");// 分数类型
		params.put("count", count + "");// 显示数量

		String url = GAMEAPIURL +"/2/rank/utotal";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			json = new JSONObject(resultString);
			MDKRankUnionList rankingList = new MDKRankUnionList();
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject unionjson = list.getJSONObject(i);
				MDKUnion union = new MDKUnion();
				JsonParser.json2Union(unionjson, union);
				rankingList.add(union);
			}
			rankingList.setTotalCount(data.optInt("total"));
			return rankingList;
		} 
		catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}

	/**
	 * Same request and parsing as the union total board, but posted to the union nearby endpoint;
	 * no location is sent.
	 */
	private  MDKRankUnionList fetchUnionNearbyRanks(int scoreType,int count) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", scoreType + "");// 分数类型
		params.put("count", count + "");// 显示数量

		String url = GAMEAPIURL +"/2/rank/unearby";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			json = new JSONObject(resultString);
			MDKRankUnionList rankingList = new MDKRankUnionList();
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject unionjson = list.getJSONObject(i);
				MDKUnion union = new MDKUnion();
				JsonParser.json2Union(unionjson, union);
				rankingList.add(union);
			}
			rankingList.setTotalCount(data.optInt("total"));
			return rankingList;
		} 
		catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}

	/**
	 * 查询玩家分数接口
	 * 
	 * @param pCurrentUserID
	 *            用户id
	 * @param pScoreType
	 *            排行榜id
	 */
	public  Map<String, String> getScoreListWithUserID(String pCurrentUserID,String[] pScoreType) throws MDKException {
		// Thin public entry point; the work happens in fetchScoresByUser.
		return fetchScoresByUser(pCurrentUserID, pScoreType);
	}
	/**
	 * Returns one entry per key of the reply's "data" object, mapping each key to its value as a
	 * string.
	 */
	private  Map<String, String> fetchScoresByUser(String pCurrentUserID,String[] pScoreType) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		// The comparator keeps natural String order, so keys iterate lexicographically, e.g. "10"
		// comes before "9".
		Map<String, String> mapResult = new TreeMap<String, String>(
				new Comparator<String>() {

					@Override
					public int compare(String obj1, String obj2) {
						return obj1.compareTo(obj2);
					}
				});
		// Joins the score types with commas and no trailing comma, e.g. {"3","7","12"} becomes
		// "3,7,12"; a null or empty array leaves "".
		String scoreTypes="";
		if (pScoreType != null && pScoreType.length > 0) {
			for (int i = 0; i < pScoreType.length; i++) {
				if(i!=pScoreType.length-1){
					scoreTypes=scoreTypes+pScoreType[i]+",";
				}else{
					scoreTypes=scoreTypes+pScoreType[i];
				}
			}
		}
		params.put("score_type", scoreTypes);
		params.put("userid", pCurrentUserID);
		String url = GAMEAPIURL +"/2/rank/score";
		String resultString = doPostWithToken(url, params);
		JSONObject json;
		try {
			json = new JSONObject(resultString);
			JSONObject data = json.getJSONObject("data");
			// With no score types the request is still sent, but "data" is not read and an empty
			// map is returned.
			if (pScoreType != null && pScoreType.length > 0) {
				Iterator<?> keys = data.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = data.getString(key);
					mapResult.put(key, value);
				}
				return mapResult;
			} else {
				return mapResult;
			}
		} 
		catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败",
					e);
		}
	}
}
