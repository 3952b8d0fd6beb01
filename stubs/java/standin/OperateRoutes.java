// Stand-in for the game platform server (not available): shares, image upload, friend apply, feedback and the user's
// questions page, FAQ, app update and the ad page.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OperateRoutes {
	static void register(PlatformServer s) {
		s.route("/2/share/feed", req -> share(req, "feed", null));
		s.route("/2/share/friend", req -> share(req, "friend", "userid"));
		s.route("/2/share/player", req -> share(req, "player", "userid"));
		s.route("/2/share/group", req -> share(req, "group", "remoteid"));
		s.route("/2/share/gzone", req -> share(req, "gzone", "remoteid"));

		s.route("/2/upload/image", req -> {
			String uid = req.userId();
			String guid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			List<Request.Upload> parts = req.files.get("file_upload");
			if (parts != null && !parts.isEmpty()) {
				Request.Upload f = parts.get(0);
				int type = req.getInt("type", -1);
				if (type < 0 || type > 2 || f.bytes.length == 0) {
					throw new ApiError(30101, "bad upload (type " + req.get("type") + ", " + f.bytes.length + " bytes)");
				}
				record(req, "upload", uid, "type").put("guid", guid).put("filename", f.filename)
						.put("content_type", f.type == null ? "image/jpeg" : f.type).put("size", f.bytes.length)
						.put("bytes", Base64.getEncoder().encodeToString(f.bytes));
			} else {
				String url = req.require("file_url");
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					throw new ApiError(30101, "bad file_url " + url);
				}
				record(req, "upload", uid, "file_url").put("guid", guid);
			}
			return Json.obj("url", imageUrl(req, guid), "guid", guid);
		});
		// the uploaded bytes, or a redirect to the recorded remote image
		s.route("/upload/file", req -> {
			JSONObject up = upload(req.store(), req.get("guid"));
			if (up == null) {
				return new Page(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8), null);
			}
			return up.has("file_url") ? Page.redirect(up.getString("file_url"))
					: Page.bytes(Base64.getDecoder().decode(up.getString("bytes")), up.getString("content_type"));
		});

		s.route("/2/relation/friend/apply", req -> {
			String uid = req.userId();
			String to = req.require("userid");
			Store st = req.store();
			synchronized (st) {
				if (to.equals(uid) || st.user(to) == null) {
					throw new ApiError(30101, "cannot apply to " + to);
				}
				if (st.follows(uid, to)) {
					throw new ApiError(30400, "already applied to " + to);
				}
				st.follow(uid, to);
				return record(req, "friend_apply", uid, "reason").put("to", to).put("relation", st.relation(uid, to));
			}
		});

		s.route("/2/feedback/send", req -> {
			String uid = req.userId();
			req.require("desc");
			if (req.getInt("type", -1) < 0) {
				throw new ApiError(30101, "bad feedback type " + req.get("type"));
			}
			return record(req, "feedback", uid, "desc", "type", "role_id", "role_name", "level");
		});
		s.route("/2/feedback/issue", req -> {
			req.userId();
			Object faq = req.store().appSetting("faq", req.get("appid"));
			return faq instanceof JSONArray ? faq : new JSONArray();
		});

		// the FAQ answer page (MDKQuestionDetailActivity, GET id) and the feedback form page (MDKWebFeedbackActivity),
		// whose button sends through the client's JS bridge mdkfeedback.send(desc, type)
		s.route("/feedback/question", req -> {
			Object faq = req.store().appSetting("faq", req.get("appid"));
			for (int i = 0; faq instanceof JSONArray && i < ((JSONArray) faq).length(); i++) {
				JSONObject q = ((JSONArray) faq).optJSONObject(i);
				if (q != null && q.optString("id").equals(req.get("id"))) {
					return html(q.optString("title"), "<h3>" + esc(q.optString("title")) + "</h3><p>"
							+ esc(q.optString("answer", "Please contact customer service.")) + "</p>");
				}
			}
			return new Page(404, "text/plain", ("no question " + req.get("id")).getBytes(StandardCharsets.UTF_8), null);
		});
		// the user's own questions page (MDKMyQuestionsActivity, GET token and appid): what that user sent
		s.route("/feedback/my", req -> {
			String uid = req.userId();
			StringBuilder items = new StringBuilder();
			for (JSONObject f : req.store().records("feedback").toArray(new JSONObject[0])) {
				if (uid.equals(f.optString("userid"))) {
					items.append("<li>").append(esc(f.optString("desc"))).append(" (type ").append(esc(f.optString("type")))
							.append(", ").append(Instant.ofEpochSecond(f.optLong("time"))).append(")</li>");
				}
			}
			return html("My questions", "<ul>" + items + "</ul>");
		});
		s.route("/feedback/web", req -> html("Feedback", "<textarea id=\"desc\"></textarea>"
				+ "<button onclick=\"mdkfeedback.send(document.getElementById('desc').value, 4)\">Send</button>"));

		s.route("/2/appupdate/check", req -> {
			Matcher m = Pattern.compile("game/(\\S+)").matcher(req.get("ua", ""));
			if (!m.find()) {
				throw new ApiError(30101, "no game version in ua");
			}
			JSONObject latest = (JSONObject) req.store().appSetting("latest_version", req.require("appid"));
			record(req, "update_check", null, "appid", "ua").put("client_version", m.group(1));
			if (latest == null || compareVersions(m.group(1), latest.getString("version")) >= 0) {
				return Json.obj("update", "1");
			}
			return Json.obj("update", "2", "must", latest.optString("must"), "version", latest.getString("version"),
					"link", abs(req, latest.optString("link")), "app_name", latest.optString("app_name"),
					"content", latest.optJSONArray("content"));
		});
		// the update packages named by relative links in the data file
		JSONObject versions = s.store().data().optJSONObject("latest_version");
		for (java.util.Iterator<String> it = versions == null ? null : versions.keys(); it != null && it.hasNext(); ) {
			JSONObject v = versions.optJSONObject(it.next());
			if (v.optString("link").startsWith("/")) {
				s.route(v.optString("link"), req -> Page.bytes(("PK update package of " + v.optString("app_name") + " "
						+ v.optString("version") + "\n").getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
			}
		}

		// the ad popup: POST token, appid, ua, id; the page shows the ad slot of that id
		s.route("/activity/2015/adsdk/index", req -> {
			Object ads = req.store().appSetting("ads", req.get("appid"));
			JSONObject ad = null;
			for (int i = 0; ads instanceof JSONArray && i < ((JSONArray) ads).length(); i++) {
				JSONObject a = ((JSONArray) ads).optJSONObject(i);
				if (a != null && a.optString("id").equals(req.get("id"))) {
					ad = a;
				}
			}
			if (ad == null) {
				return html("No ad", "<p>No ad " + esc(req.get("id")) + ".</p>"
						+ "<button onclick=\"aobj.onWindowClose('')\">Close</button>");
			}
			String uid = null;
			try {
				uid = req.userId();
			} catch (ApiError e) {
				// an anonymous view is still counted
			}
			record(req, "ad_view", uid, "appid", "id");
			String target = ad.optString("target_url");
			return html("Ad " + ad.optString("id"), "<p>Ad " + esc(ad.optString("id")) + " (" + esc(ad.optString("type")) + ")</p>"
					+ "<button onclick=\"aobj.gotoBro('" + esc(target) + "')\">" + esc(target) + "</button> "
					+ "<button onclick=\"aobj.onWindowClose('')\">Close</button>");
		});
	}

	/** A share: the target must exist and be reachable by the sender, and content or an uploaded image is needed. */
	private static Object share(Request req, String kind, String targetKey) throws Exception {
		String uid = req.userId();
		Store st = req.store();
		String image = req.get("image", "");
		if (image.isEmpty() && req.get("content", "").isEmpty()) {
			throw new ApiError(30101, "content is empty");
		}
		String guid = image.isEmpty() ? null : image.substring(image.indexOf("guid=") + 5);
		if (guid != null && (!image.contains("guid=") || upload(st, guid) == null)) {
			throw new ApiError(30600, "unknown image " + image);
		}
		synchronized (st) {
			String target = targetKey == null ? null : req.require(targetKey);
			boolean ok = targetKey == null
					|| ("friend".equals(kind) && "both".equals(st.relation(uid, target)))
					|| ("player".equals(kind) && st.user(target) != null && !target.equals(uid))
					|| (targetKey.equals("remoteid") && st.group(target) != null
							&& Store.members(st.group(target)).contains(uid));
			if (!ok) {
				throw new ApiError(30600, "cannot share to " + kind + " " + target);
			}
			JSONObject r = record(req, "share", uid, "content", "image", "callbackurl", "summ").put("kind", kind)
					.put("to", target).put("shareid", kind + st.records("share").size());
			if ("feed".equals(kind)) {
				JSONArray pics = new JSONArray();
				if (guid != null) {
					pics.put(guid);
				}
				st.user(uid).put("app_feed", Json.obj("feedid", r.getString("shareid"), "userid", uid,
						"content", req.get("content", ""), "pics", pics));
			}
			return r;
		}
	}

	private static JSONObject upload(Store st, String guid) {
		synchronized (st.records("upload")) {
			for (JSONObject u : st.records("upload")) {
				if (u.optString("guid").equals(guid)) {
					return u;
				}
			}
		}
		return null;
	}

	private static String imageUrl(Request req, String guid) {
		return req.server().baseUrl() + "/upload/file?guid=" + guid;
	}

	// e.g. "1.0" < "1.0.1" < "1.1.0"; non-numeric parts count as 0
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(x, i), num(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- helpers shared by the route classes ----

	/** Adds a record of kind with userid, time and the named request fields (when present); returns it. */
	static JSONObject record(Request req, String kind, String uid, String... keys) {
		JSONObject r = Json.obj("userid", uid, "time", System.currentTimeMillis() / 1000);
		for (String k : keys) {
			Json.put(r, k, req.get(k));
		}
		req.store().records(kind).add(r);
		return r;
	}

	/** A link from the data file: "/path" is made absolute on this server, anything else is kept. */
	static String abs(Request req, String url) {
		return url.startsWith("/") ? req.server().baseUrl() + url : url;
	}

	static Page html(String title, String body) {
		return Page.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>");
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
