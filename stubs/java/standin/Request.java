// Stand-in for the game platform server (not available): one request, with query, form and multipart fields merged.
package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
	/** A file part of a multipart body. */
	public static class Upload {
		public final String filename;
		public final String type;
		public final byte[] bytes;

		public Upload(String filename, String type, byte[] bytes) {
			this.filename = filename;
			this.type = type;
			this.bytes = bytes;
		}
	}

	public final String method;
	/** The full request path, e.g. "/game/2/auth/verify". */
	public final String path;
	public final Map<String, String> fields = new LinkedHashMap<>();
	public final Map<String, List<Upload>> files = new LinkedHashMap<>();
	public final Map<String, String> headers = new HashMap<>();
	private final PlatformServer server;

	Request(PlatformServer server, String method, String path, String query, String contentType, byte[] body) {
		this.server = server;
		this.method = method;
		this.path = path;
		parseUrlEncoded(query);
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(ct, body);
		} else if (body.length > 0 && !ct.toLowerCase().contains("json")) {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String get(String name) {
		return fields.get(name);
	}

	public String get(String name, String def) {
		String v = fields.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(fields.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public double getDouble(String name, double def) {
		try {
			return Double.parseDouble(fields.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The field value; ApiError 30101 if it is missing or empty. */
	public String require(String name) throws ApiError {
		String v = fields.get(name);
		if (v == null || v.isEmpty()) {
			throw new ApiError(30101, "missing parameter " + name);
		}
		return v;
	}

	/** The user bound to the "token" field: 30001 unknown, 30002 expired, 30007 revoked. */
	public String userId() throws ApiError {
		return store().tokenUser(get("token"));
	}

	public Store store() {
		return server.store();
	}

	public PlatformServer server() {
		return server;
	}

	private void parseUrlEncoded(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// raw, not URL-encoded text (e.g. the WebView login POST)
			return s;
		}
	}

	private void parseMultipart(String contentType, byte[] body) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			String type = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(filename, type, content));
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String param) {
		String key = " " + param + "=\"";
		int i = head.indexOf(key);
		if (i < 0) {
			key = ";" + param + "=\"";
			i = head.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int end = head.indexOf('"', i + key.length());
		return end < 0 ? null : head.substring(i + key.length(), end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
