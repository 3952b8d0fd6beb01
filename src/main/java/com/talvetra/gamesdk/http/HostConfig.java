/*
 * Static defaults for the HTTP layer: a map from host names to replacement addresses or mirror
 * host names, the API base URL, and a debug flag that starts off.
 */
package com.talvetra.gamesdk.http;

import java.util.HashMap;

class HostConfig {
	/**
	 * Filled once through an anonymous subclass's instance initializer; values are bare host
	 * strings with no scheme.
	 */
	final static HashMap<String, String>	hostIpMap	= new HashMap<String, String>() {
															{
																put("api.gamesdk.example", "203.0.113.10");
																put("img.cdn.example", "img.mirror.example");
																put("m.gamesdk.example", "203.0.113.10");
																put("www.gamesdk.example", "203.0.113.10");
																put("cdnst.cdn.example", "cdnst.mirror.example");
																put("referee.gamesdk.example", "203.0.113.20");
															}
														};

	/**
	 * The default API base is served over HTTPS; the system property gamesdk.server points it elsewhere.
	 */
	static String							baseUrl		= System.getProperty("gamesdk.server", "https://game-api.gamesdk.example");

	static boolean							debugMode	= false;

}
