// Stand-in for the game platform server (not available): user info, relations, groups, nearby, ranks, game-ex data,
// ads and the login-time logs.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class InfoRoutes {
	static void register(PlatformServer s) {
		s.route("/2/user/me", req -> {
			String me = req.userId();
			return Json.put(req.store().profileJson(me), "mmid", req.store().user(me).optString("mmid", me));
		});
		s.route("/2/user/other", req -> {
			String me = req.userId();
			String other = req.require("userid");
			req.store().requireUser(other);
			return req.store().userJson(other, me);
		});
		s.route("/2/user/other_batch", req -> {
			String me = req.userId();
			JSONArray out = new JSONArray();
			for (String id : req.require("userids").split(",")) {
				if (req.store().user(id.trim()) != null) {
					out.put(req.store().userJson(id.trim(), me));
				}
			}
			return out;
		});
		s.route("/2/user/center/switch", req -> {
			req.userId();
			Object sw = req.store().appSetting("center_switch", req.get("appid"));
			return sw instanceof JSONObject ? Json.copy((JSONObject) sw) : Json.obj("edit", 1, "discuss", 1);
		});
		s.route("/2/relation/friend", req -> {
			String me = req.userId();
			JSONArray friends = new JSONArray();
			for (JSONObject f : req.store().friends(me)) {
				friends.put(req.store().userJson(f.optString("userid"), me));
			}
			return Json.obj("friends", friends, "remain", false, "total", friends.length());
		});
		s.route("/2/group/show", req -> {
			String me = req.userId();
			JSONObject g = req.store().group(req.require("remoteid"));
			if (g == null) {
				throw new ApiError(30101, "unknown group");
			}
			return req.store().groupJson(g, me);
		});
		s.route("/2/group/list", req -> {
			String me = req.userId();
			JSONArray out = new JSONArray();
			for (JSONObject g : req.store().groupsOf(me)) {
				out.put(req.store().groupJson(g, me));
			}
			return out;
		});
		s.route("/2/nearby/update", req -> {
			String me = req.userId();
			setLocation(req.store(), me, req.getDouble("lat", Double.NaN), req.getDouble("lng", Double.NaN),
					req.getDouble("acc", 0));
			return null;
		});
		s.route("/2/nearby/player", req -> nearby(req, false));
		s.route("/2/nearby/users", req -> nearby(req, true));
		s.route("/2/rank/total", req -> rank(req, "total"));
		s.route("/2/rank/friend", req -> rank(req, "friend"));
		s.route("/2/rank/nearby", req -> rank(req, "nearby"));
		s.route("/2/rank/area", req -> rank(req, "area"));
		s.route("/2/rank/utotal", req -> unionRank(req, "total"));
		s.route("/2/rank/uarea", req -> unionRank(req, "area"));
		s.route("/2/rank/unearby", req -> unionRank(req, "nearby"));
		s.route("/2/rank/score", req -> {
			req.userId();
			JSONObject u = req.store().requireUser(req.require("userid"));
			JSONObject scores = u.optJSONObject("scores");
			JSONObject out = new JSONObject();
			for (String type : req.get("score_type", "").split(",")) {
				if (type.isEmpty()) {
					continue;
				}
				checkScoreType(req.store(), type);
				if (scores != null && scores.has(type)) {
					Json.put(out, type, scores.opt(type));
				}
			}
			return out;
		});
		s.route("/2/ext/update", req -> {
			String me = req.userId();
			Json.put(req.store().user(me), "extinfo", req.get("extinfo", ""));
			return null;
		});
		s.route("/2/ext/lists", req -> {
			String me = req.userId();
			JSONArray list = new JSONArray();
			for (String id : req.get("userids", "").split(",")) {
				JSONObject u = req.store().user(id.trim());
				if (u != null && u.has("extinfo")) {
					list.put(Json.obj("userid", id.trim(), "ext", u.optString("extinfo")));
				}
			}
			return Json.obj("list", list);
		});
		s.route("/2/gamead/ad", req -> {
			Object ads = req.store().appSetting("ads", req.get("appid"));
			return ads instanceof JSONArray ? new JSONArray(ads.toString()) : new JSONArray();
		});
		s.route("/2/dc/fake_verify", req -> {
			String me = req.userId();
			req.store().records("fake_verify").add(Json.obj("userid", me, "appid", req.get("appid"), "time", AuthRoutes.now()));
			return null;
		});
		s.route("/2/functionlog/log", req -> {
			// sent with a token once logged in, without one before
			String user = req.get("token") == null ? null : req.userId();
			req.store().records("functionlog").add(Json.obj("appid", req.get("appid"), "typeid", req.get("typeid"),
					"eventid", req.get("eventid"), "eventinfo", req.get("eventinfo"), "userid", user, "time", AuthRoutes.now()));
			return null;
		});
		// avatars and group photos: each photo guid of the data answers at the path JsonParser.buildImageUrl builds
		List<JSONObject> owners = s.store().users();
		JSONArray gs = s.store().data().optJSONArray("groups");
		for (int i = 0; gs != null && i < gs.length(); i++) {
			owners.add(gs.optJSONObject(i));
		}
		for (JSONObject o : owners) {
			JSONArray photos = o.optJSONArray("photo");
			for (int i = 0; photos != null && i < photos.length(); i++) {
				String g = photos.optString(i);
				for (String size : new String[] {"_S", "_L"}) {
					s.route("/album/" + g.substring(0, 2) + "/" + g.substring(2, 4) + "/" + g + size + ".jpg",
							req -> Page.bytes(photo(g), "image/png"));
				}
			}
		}
	}

	/** A small one-colour PNG, its colour taken from the guid. */
	private static byte[] photo(String guid) throws IOException {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				img.setRGB(x, y, guid.hashCode() & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void setLocation(Store store, String userid, double lat, double lng, double acc) throws ApiError {
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw new ApiError(30101, "lat/lng missing");
		}
		synchronized (store) {
			Json.put(store.requireUser(userid), "location", Json.obj("lat", lat, "lng", lng, "acc", acc, "time", AuthRoutes.now()));
		}
	}

	/** The caller's location: the lat/lng the request carries (which are stored), else the stored one; null if none. */
	private static JSONObject origin(Request req, String me) throws ApiError {
		if (req.get("lat") != null && req.get("lng") != null) {
			setLocation(req.store(), me, req.getDouble("lat", Double.NaN), req.getDouble("lng", Double.NaN),
					req.getDouble("acc", 0));
		}
		return req.store().user(me).optJSONObject("location");
	}

	private static double radius(Store store) {
		return store.data().optDouble("nearby_radius_m", 50000);
	}

	/** nearby/player (User) and nearby/users (UserPop, with age, popularity and constellation filters). */
	private static JSONObject nearby(Request req, boolean pop) throws ApiError {
		String me = req.userId();
		Store store = req.store();
		JSONObject loc = origin(req, me);
		int index = Math.max(0, req.getInt("index", 0));
		int count = req.getInt("count", 20);
		String sex = req.get("sex", "");
		long activeDays = req.getInt("active_time", 0);
		int ageMin = req.getInt("age_min", 0), ageMax = req.getInt("age_max", 0);
		int popMin = req.getInt("popular_min", 0), popMax = req.getInt("popular_max", 0);
		int constellation = req.getInt("constellation", 0);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject u : loc == null ? new ArrayList<JSONObject>() : store.users()) {
			String id = u.optString("userid");
			JSONObject l = u.optJSONObject("location");
			double d = id.equals(me) || l == null ? -1 : store.distance(me, id);
			if (d < 0 || d > radius(store)
					|| activeDays > 0 && AuthRoutes.now() - l.optLong("time") > activeDays * 86400
					// sex flags: "F" female, "M" male; other flags (unknown) do not filter
					|| ("F".equals(sex) || "M".equals(sex)) && !sex.equals(u.optString("sex"))
					|| pop && (ageMin > 0 && u.optInt("age") < ageMin || ageMax > 0 && u.optInt("age") > ageMax
							|| popMin > 0 && u.optInt("popular_level") < popMin
							|| popMax > 0 && u.optInt("popular_level") > popMax
							|| constellation > 0 && u.optInt("constellation") != constellation)) {
				continue;
			}
			found.add(u);
		}
		found.sort(Comparator.comparingDouble(u -> store.distance(me, u.optString("userid"))));
		JSONArray players = new JSONArray();
		for (int i = index; i < found.size() && i < index + count; i++) {
			JSONObject j = store.userJson(found.get(i).optString("userid"), me);
			if (pop) {
				Json.put(j, "popular_level", found.get(i).optInt("popular_level"));
			}
			players.put(j);
		}
		return Json.obj("players", players, "remain", index + count < found.size(), "total", found.size());
	}

	private static void checkScoreType(Store store, String type) throws ApiError {
		JSONArray types = store.data().optJSONArray("score_types");
		for (int i = 0; types != null && i < types.length(); i++) {
			if (type.equals(types.optString(i))) {
				return;
			}
		}
		throw new ApiError(30101, "unknown score type " + type);
	}

	/** The area nearest to a location (from the data file's "areas"), or null. */
	private static JSONObject area(Store store, JSONObject loc) {
		JSONArray areas = store.data().optJSONArray("areas");
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; loc != null && areas != null && i < areas.length(); i++) {
			JSONObject a = areas.optJSONObject(i);
			double d = Store.metres(loc.optDouble("lat"), loc.optDouble("lng"), a.optDouble("lat"), a.optDouble("lng"));
			if (d < bestD) {
				bestD = d;
				best = a;
			}
		}
		return best;
	}

	/** rank/total|friend|nearby|area: users with a score of score_type in the scope, best first. */
	private static JSONObject rank(Request req, String scope) throws ApiError {
		String me = req.userId();
		Store store = req.store();
		String type = req.require("score_type");
		checkScoreType(store, type);
		int count = req.getInt("count", 20);
		JSONObject loc = "nearby".equals(scope) || "area".equals(scope) ? origin(req, me) : null;
		JSONObject myArea = "area".equals(scope) ? area(store, loc) : null;
		if (("nearby".equals(scope) || "area".equals(scope)) && (loc == null || "area".equals(scope) && myArea == null)) {
			throw new ApiError(30101, "location unknown");
		}
		List<JSONObject> inScope = "friend".equals(scope) ? store.friends(me) : store.users();
		if ("friend".equals(scope)) {
			inScope.add(store.user(me));
		}
		List<JSONObject> ranked = new ArrayList<>();
		for (JSONObject u : inScope) {
			JSONObject sc = u.optJSONObject("scores");
			String id = u.optString("userid");
			if (sc == null || !sc.has(type)
					|| "nearby".equals(scope) && !id.equals(me) && !(store.distance(me, id) >= 0 && store.distance(me, id) <= radius(store))
					|| "area".equals(scope) && area(store, u.optJSONObject("location")) != myArea) {
				continue;
			}
			ranked.add(u);
		}
		sortByScore(ranked, type);
		JSONArray list = new JSONArray();
		int myRank = 0;
		for (int i = 0; i < ranked.size(); i++) {
			String id = ranked.get(i).optString("userid");
			if (id.equals(me)) {
				myRank = i + 1;
			}
			if (i < count) {
				JSONObject j = store.userJson(id, me);
				Json.put(j, "score", ranked.get(i).optJSONObject("scores").optString(type));
				if ("total".equals(scope)) {
					// rank/total re-reads is_auth with optBoolean
					Json.put(j, "is_auth", j.optInt("is_auth") == 1);
				}
				list.put(j);
			}
		}
		JSONObject out = Json.obj("list", list, "total", ranked.size(), "rank", myRank);
		JSONObject myScores = store.user(me).optJSONObject("scores");
		if (myScores != null && myScores.has(type)) {
			Json.put(out, "score", myScores.optDouble(type));
		}
		if (myArea != null) {
			Json.put(out, "area_name", myArea.optString("area_name"));
			Json.put(out, "areaid", myArea.optInt("areaid"));
		}
		return out;
	}

	private static void sortByScore(List<JSONObject> users, String type) {
		users.sort((a, b) -> {
			int c = Double.compare(b.optJSONObject("scores").optDouble(type), a.optJSONObject("scores").optDouble(type));
			return c != 0 ? c : a.optString("userid").compareTo(b.optString("userid"));
		});
	}

	/** rank/utotal|uarea|unearby: unions scored by the sum of their members' scores of score_type. */
	private static JSONObject unionRank(Request req, String scope) throws ApiError {
		String me = req.userId();
		Store store = req.store();
		String type = req.require("score_type");
		checkScoreType(store, type);
		int count = req.getInt("count", 20);
		JSONObject loc = "total".equals(scope) ? null : store.user(me).optJSONObject("location");
		JSONObject myArea = "area".equals(scope) ? area(store, loc) : null;
		if (!"total".equals(scope) && (loc == null || "area".equals(scope) && myArea == null)) {
			throw new ApiError(30101, "location unknown");
		}
		Map<String, Double> sums = new LinkedHashMap<>();
		// for unearby, only unions with a member near the caller take part
		Set<String> near = new HashSet<>();
		for (JSONObject u : store.users()) {
			JSONObject sc = u.optJSONObject("scores");
			String union = u.optString("union");
			String id = u.optString("userid");
			if (union.isEmpty() || sc == null || !sc.has(type)) {
				continue;
			}
			sums.put(union, sums.getOrDefault(union, 0.0) + sc.optDouble(type));
			if (!"nearby".equals(scope) || id.equals(me) || store.distance(me, id) >= 0 && store.distance(me, id) <= radius(store)) {
				near.add(union);
			}
		}
		List<JSONObject> unions = new ArrayList<>();
		JSONArray all = store.data().optJSONArray("unions");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject un = all.optJSONObject(i);
			String id = un.optString("unionid");
			if (sums.containsKey(id) && near.contains(id) && (myArea == null || un.optInt("areaid") == myArea.optInt("areaid"))) {
				unions.add(Json.obj("unionid", id, "name", un.optString("name"), "score", sums.get(id)));
			}
		}
		unions.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
		JSONArray list = new JSONArray();
		for (int i = 0; i < unions.size() && i < count; i++) {
			JSONObject un = unions.get(i);
			Json.put(un, "score", String.valueOf(Math.round(un.optDouble("score"))));
			list.put(un);
		}
		JSONObject out = Json.obj("list", list, "total", unions.size());
		if (myArea != null) {
			Json.put(out, "area_name", myArea.optString("area_name"));
			Json.put(out, "areaid", myArea.optInt("areaid"));
		}
		return out;
	}
}
