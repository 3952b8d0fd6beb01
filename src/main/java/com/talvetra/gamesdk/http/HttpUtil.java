/*
 * Sends HTTP requests over HttpURLConnection and returns the whole response body as bytes. post
 * and get both open the connection through openConnection, which adds the query string, applies
 * the host mapping, timeouts and headers. Each registers the connection with RefereeService before
 * any I/O. The connection is reported with outcome 1 once a status arrives, or with 2 when
 * anything throws. readResponse rejects non-200 statuses and reads the body, and after
 * registration the connection is always disconnected in finally.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HttpURLConnection transport: form or multipart POST and GET, answering the response body.
 * Requests go through RefereeService's host list, which counts answers and failures per host.
 */
public class HttpUtil {
    /**
     * Timeouts are in milliseconds: 15 s to connect and 30 s of waiting on each read.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Sends the form as application/x-www-form-urlencoded (UTF-8), or as multipart/form-data when
     * files are given. Null form values are skipped. A status other than 200 throws 40107.
     */
    public static byte[] post(String url, Map<String, String> form, FormFile[] files, Map<String, String> headers) throws Exception {
        // Post data goes in the body, so no query params are passed here.
        HttpURLConnection conn = openConnection(url, null, headers);
        // The connection is registered before the body is written, so a failure while sending is
        // reported against the same host entry.
        RefereeService.getInstance().addActiveConnection(conn, apiHost(url));
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A null or empty files array means a plain urlencoded body. With a null form as well,
            // that body is empty.
            if (files == null || files.length == 0) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(encodeParams(form).getBytes("UTF-8"));
                os.close();
            } else {
                // The boundary must not occur inside any part. The current time makes it differ
                // per request.
                String boundary = "----GameSdkBoundary" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream os = conn.getOutputStream();
                if (form != null) {
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        // Each text field becomes one part: the boundary line, a
                        // Content-Disposition header naming the field, a blank line, then the
                        // value and CRLF.
                        os.write(("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                }
                for (FormFile file : files) {
                    os.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + file.getFormField()
                            + "\"; filename=\"" + file.getFileName() + "\"\r\n"
                            + "Content-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
                    // The file's bytes are copied raw after its part header. A missing file throws
                    // FileNotFoundException, which reaches the catch below.
                    InputStream in = new FileInputStream(file.getFile());
                    copy(in, os);
                    in.close();
                    os.write("\r\n".getBytes("UTF-8"));
                }
                // The closing boundary carries a trailing "--", which marks the end of the
                // multipart body.
                os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                os.close();
            }
            return readResponse(conn);
        } catch (Exception e) {
            // Outcome 2 marks a failed request. The original exception is then rethrown unchanged.
            RefereeService.getInstance().removeActiveConnection(conn, 2);
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    // The params are appended to the url as a UTF-8 query string. A status other than 200 throws 40107.
    public static byte[] get(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        // GET carries its params in the url, which openConnection builds.
        HttpURLConnection conn = openConnection(url, params, headers);
        RefereeService.getInstance().addActiveConnection(conn, apiHost(url));
        try {
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (Exception e) {
            RefereeService.getInstance().removeActiveConnection(conn, 2);
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Opens a connection to the url with the params as query string and the headers set; nothing
     * is sent until the caller reads or writes. Where the host list has the url's host, the
     * connection goes to its current address (an IP entry may carry a port) and the original host
     * goes in the Host header.
     */
    public static HttpURLConnection openConnection(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        // With {a=1}, a url ending "/p?x=1" becomes "/p?x=1&a=1", and a url ending "/p" becomes
        // "/p?a=1".
        String query = encodeParams(params);
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        URL original = new URL(url);
        ApiHost apiHost = apiHost(url);
        // Without a list entry the url's own host is used and the url is opened unchanged.
        String host = apiHost == null ? original.getHost() : apiHost.getCurrentHost();
        // replaceFirst on "//[^/]*" swaps only the authority and leaves path and query alone. If
        // h1 maps to h2, "//h1/p?x" becomes "//h2/p?x".
        HttpURLConnection conn = (HttpURLConnection) (host.equals(original.getHost()) ? original
                : new URL(url.replaceFirst("//[^/]*", "//" + host))).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Host is set even when no mapping applies. getAuthority keeps any port written in the
        // url.
        conn.setRequestProperty("Host", original.getAuthority());
        // Caller headers are set last, so one with the same name replaces the value set above.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    // The host list's entry for the url's host; null before the list is initialised.
    private static ApiHost apiHost(String url) throws Exception {
        RefereeService referee = RefereeService.getInstance();
        // The host list is consulted only once RefereeService is initialised. The lookup uses the
        // host name without its port.
        return referee.initialized ? referee.getApiHost(new URL(url).getHost()) : null;
    }

    // e.g. {a=1, b=x y} gives "a=1&b=x+y"; null values are left out.
    private static String encodeParams(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // '&' goes only between written pairs, so skipped null values leave no stray
                // separators.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder applies form encoding: a space becomes '+' and reserved characters
                // become %XX.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] readResponse(HttpURLConnection conn) throws Exception {
        // getResponseCode sends the request if it has not been sent yet and waits for the status.
        // The connection is reported as outcome 1 before the status is checked.
        int status = conn.getResponseCode();
        RefereeService.getInstance().removeActiveConnection(conn, 1);
        if (status != 200) {
            // The status is appended to the message, so 404 gives the base message followed by "
            // (404)".
            throw new MDKException(MDKError.CLIENT_HTTP_STATUSERROR, MDKError.EMSG_HTTP_STATUSERROR + " (" + status + ")");
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole body is held in memory before it is returned.
        in.close();
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        // Uses a 4 KB buffer. read returns -1 only at end of stream, and short reads are written
        // with their real length.
        byte[] buffer = new byte[1024 * 4];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
