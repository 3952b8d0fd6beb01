// Stand-in for the game platform server (not available): heartbeat, client logs, device log, crash logs, push
// registration, the referee host list, the CA file and the announcement page.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

class BackgroundRoutes {
	static void register(PlatformServer s) {
		s.route("/2/dc/heartbeat", req -> {
			String uid = req.userId();
			OperateRoutes.record(req, "heartbeats", uid);
			return req.store().logRequest(uid);
		});
		// rows of the client's log tables; the user's upload request is then fulfilled
		s.route("/2/dc/upload_client_log", req -> {
			String uid = req.userId();
			JSONArray rows;
			try {
				rows = new JSONArray(req.require("data"));
			} catch (org.json.JSONException e) {
				throw new ApiError(30101, "data is not a JSON array");
			}
			for (int i = 0; i < rows.length(); i++) {
				req.store().records("client_logs").add(Json.copy(rows.getJSONObject(i)).put("userid", uid)
						.put("redirecturl", req.get("redirecturl")));
			}
			req.store().setLogRequest(uid, "0", req.store().logRequest(uid).getString("del_type"));
			return Json.obj("count", rows.length());
		});
		s.route("/2/log", req -> OperateRoutes.record(req, "device_logs", req.userId(), "appid", "uid", "kid", "model", "rom",
				"market", "game_version", "sdk_version"));
		s.route("/2/uploadCrashLog", req -> {
			String uid = req.userId();
			List<Request.Upload> files = req.files.get("files[]");
			for (int i = 0; files != null && i < files.size(); i++) {
				OperateRoutes.record(req, "crash_logs", uid, "os_version").put("filename", files.get(i).filename)
						.put("content", new String(files.get(i).bytes, StandardCharsets.UTF_8));
			}
			return Json.obj("count", files == null ? 0 : files.size());
		});

		// push bindings client_id -> user, one per appid and client_id
		s.route("/2/messagepush/register", req -> {
			String uid = req.userId();
			String cid = req.require("client_id");
			if (!uid.equals(req.get("userid"))) {
				throw new ApiError(30700, "userid " + req.get("userid") + " is not the token's user");
			}
			unbind(req.store(), req.get("appid"), cid);
			return OperateRoutes.record(req, "push_clients", uid, "appid", "client_id");
		});
		s.route("/2/messagepush/unregister", req -> {
			JSONObject b = unbind(req.store(), req.get("appid"), req.require("client_id"));
			if (b == null) {
				throw new ApiError(30700, "client_id " + req.get("client_id") + " is not registered");
			}
			return b;
		});

		// the referee host list (raw JSON with ec, not under data): every host is this server
		s.route("/config", req -> {
			String hostPort = req.server().baseUrl().replaceFirst("^https?://", "");
			String host = hostPort.replaceFirst(":\\d+$", "");
			int port = Integer.parseInt(hostPort.substring(host.length() + 1));
			Object cfg = req.store().appSetting("referee", req.get("appid"));
			JSONObject out = cfg instanceof JSONObject ? Json.copy((JSONObject) cfg) : new JSONObject();
			out.put("ec", 0).put("em", "")
					.put("idc", Json.obj(host, new JSONArray().put(Json.obj("host", hostPort, "weight", 100))))
					.put("cdn", Json.obj(host, new JSONArray().put(hostPort)))
					.put("referee.talvetra.com", new JSONArray().put(hostPort))
					.put("ap", Json.obj("port", new JSONArray().put(port)));
			return Page.bytes(out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		});
		// the CA file the client keeps (this server speaks plain HTTP, so it has no certificate of its own)
		s.route("/cache/900/cacerts/VendorRootCA.der", req -> Page.bytes(("stand-in CA placeholder for "
				+ req.server().baseUrl() + "\n").getBytes(StandardCharsets.UTF_8), "application/x-x509-ca-cert"));

		// the announcement window: POST appid; shows the appid's notice
		s.route("/sdk/gameinner/announcement/index", req -> {
			Object n = req.store().appSetting("notices", req.get("appid"));
			JSONObject notice = n instanceof JSONObject ? (JSONObject) n : new JSONObject();
			if (notice.optInt("notice_switch") != 1) {
				return OperateRoutes.html("Announcement", "<p>No announcement.</p>"
						+ "<button onclick=\"aobj.onWindowClose('')\">Close</button>");
			}
			String link = notice.optString("link");
			return OperateRoutes.html("Announcement", "<h3>" + OperateRoutes.esc(notice.optString("title")) + "</h3><p>"
					+ OperateRoutes.esc(notice.optString("content")) + "</p>"
					+ (link.isEmpty() ? "" : "<button onclick=\"aobj.gotoBro('" + OperateRoutes.esc(link) + "')\">More</button> ")
					+ "<button onclick=\"aobj.onWindowClose('')\">Close</button>");
		});
	}

	/** Removes and returns the push binding of appid and client_id, null if none. */
	private static JSONObject unbind(Store st, String appid, String cid) {
		List<JSONObject> push = st.records("push_clients");
		synchronized (push) {
			for (Iterator<JSONObject> it = push.iterator(); it.hasNext(); ) {
				JSONObject b = it.next();
				if (b.optString("client_id").equals(cid) && b.optString("appid").equals(appid == null ? "" : appid)) {
					it.remove();
					return b;
				}
			}
		}
		return null;
	}
}
