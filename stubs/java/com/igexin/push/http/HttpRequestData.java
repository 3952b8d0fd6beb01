// Stand-in for the Getui SDK's internal HttpRequestData: the request HttpRequestTask sends (url, and
// body or bodyStream of bodyLength bytes for a POST) and the hooks it reports to; subclasses
// override onResponse and onError.
package com.igexin.push.http;

import java.io.InputStream;

public class HttpRequestData {

	public String url;
	public byte[] body;
	public InputStream bodyStream;
	public long bodyLength;

	public void onResponse(byte[] data) throws Exception {
	}

	public void onError(Exception e) {
	}
}
