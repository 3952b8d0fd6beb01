// Stand-in for the game platform server (not available): an in-memory HTTP server on 127.0.0.1 answering the client's API.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PlatformServer {
	private static PlatformServer instance;

	private final HttpServer http;
	private final Store store;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();

	private PlatformServer(Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
	}

	/** The running singleton; started on first call. */
	public static synchronized PlatformServer start() {
		if (instance == null) {
			try {
				String file = System.getProperty("standin.data", "stubs/standin-data.json");
				String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
				PlatformServer s = new PlatformServer(new Store(Json.parse(text)));
				AuthRoutes.register(s);
				InfoRoutes.register(s);
				OperateRoutes.register(s);
				TradeRoutes.register(s);
				BackgroundRoutes.register(s);
				s.http.start();
				instance = s;
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server failed to start", e);
			}
		}
		return instance;
	}

	/** "http://127.0.0.1:PORT" (the API lives under baseUrl() + "/game"). */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** path "/2/..." is relative to "/game"; any other path (e.g. "/register/", "/config") is absolute. */
	public void route(String path, Route r) {
		routes.put(path.startsWith("/2/") ? "/game" + path : path, r);
	}

	private Route find(String path) {
		Route r = routes.get(path);
		if (r == null) {
			r = routes.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path + "/");
		}
		return r;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = Request.readAll(ex.getRequestBody());
			Request req = new Request(this, ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), body);
			for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
				req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			Route r = find(path);
			if (r == null) {
				send(ex, new Page(404, "application/json", Json.obj("ec", 30400, "em", "no such api " + path)
						.toString().getBytes(StandardCharsets.UTF_8), null));
				return;
			}
			Object out;
			try {
				out = r.handle(req);
			} catch (ApiError e) {
				send(ex, jsonPage(Json.obj("ec", e.ec, "em", e.em)));
				return;
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, jsonPage(Json.obj("ec", 30500, "em", String.valueOf(e))));
				return;
			}
			if (out instanceof Page) {
				send(ex, (Page) out);
			} else {
				JSONObject env = Json.obj("ec", 0, "em", "");
				Json.put(env, "data", out == null ? new JSONObject() : out);
				send(ex, jsonPage(env));
			}
		} finally {
			ex.close();
		}
	}

	private static Page jsonPage(JSONObject o) {
		return Page.bytes(o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange ex, Page p) throws IOException {
		if (p.location != null) {
			ex.getResponseHeaders().set("Location", p.location);
		}
		ex.getResponseHeaders().set("Content-Type", p.type);
		ex.sendResponseHeaders(p.status, p.body.length == 0 ? -1 : p.body.length);
		if (p.body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(p.body);
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(start().baseUrl());
		Thread.currentThread().join();
	}
}
