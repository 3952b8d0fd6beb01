// Stand-in for the game platform server (not available): a raw (non-envelope) answer, e.g. a web page or a redirect.
package standin;

import java.nio.charset.StandardCharsets;

public class Page {
	public final int status;
	public final String type;
	public final byte[] body;
	public final String location;

	public Page(int status, String type, byte[] body, String location) {
		this.status = status;
		this.type = type;
		this.body = body;
		this.location = location;
	}

	public static Page html(String html) {
		return new Page(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
	}

	public static Page bytes(byte[] body, String type) {
		return new Page(200, type, body, null);
	}

	public static Page redirect(String location) {
		return new Page(302, "text/plain", new byte[0], location);
	}
}
