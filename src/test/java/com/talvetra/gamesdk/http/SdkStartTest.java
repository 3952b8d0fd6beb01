/*
 * Covers SDK start-up and networking edge cases: registering with app info, switching hosts when
 * the configured one refuses connections, download addresses that are not URLs, and the keyed
 * reversible string encoding in Utils. Every test that moves HostConfig.baseUrl sets it back to
 * the server's address in finally, so later requests still reach the server.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.Utils;

import org.junit.Test;

import java.io.File;
import java.net.MalformedURLException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SdkStartTest extends SdkTestBase {

	@Test
	public void registerWithAppinfoSetsUpTheSdkAndTakesTheServersDomain() throws Exception {
		// This is the same server under another host name, so a base URL equal to it can only come
		// from the domain the server returns for APPID.
		String other = server.baseUrl().replace("127.0.0.1", "localhost");
		server.store().data().getJSONObject("domains").put(APPID, other);
		try {
			MDKMomo.defaultMDKMomo().registerWithAppinfo(APPID, REDIRECT, SCHEME, false, activity);
			// Registration completes asynchronously, so the test polls until the base URL has
			// switched.
			await(() -> other.equals(HostConfig.baseUrl));
		} finally {
			server.store().data().getJSONObject("domains").remove(APPID);
			HostConfig.baseUrl = server.baseUrl();
		}
		assertEquals(APPID, MDKAuthentication.defaultAuthentication().getAppKey());
		assertEquals(activity, SDKKit.defaultkit().getContext());
		// The flag is read with default true, so false proves registration wrote it rather than
		// the key being absent.
		assertFalse(activity.getSharedPreferences("init_sharePreference", Context.MODE_PRIVATE).getBoolean("init_state", true));
	}

	@Test
	public void requestsToARefusingHostSwitchToTheAddressTheHostListGives() throws Exception {
		MDKMomo.defaultMDKMomo().appBecomeActive(); // fetches the referee's host list
		// Waits until the host list is stored before the base URL is pointed at a dead port.
		await(() -> new File(activity.getFilesDir(), "445999").exists());
		MDKAuthentication.defaultAuthentication().setAuthToken(server.store().issueToken("100002", "web"), MDKMomo.COMMOM);
		// Binding port 0 yields a free port, and closing the socket at once leaves a port that
		// refuses connections.
		try (ServerSocket s = new ServerSocket(0)) {
			HostConfig.baseUrl = server.baseUrl().replaceFirst(":\\d+$", ":" + s.getLocalPort());
		}
		try {
			Calls<MDKPersional> me = new Calls<>();
			new MDKInfo().getPersonalInfo(activity, me);
			// The first request against the refusing host must fail.
			assertTrue(me.await().failure);
			// Up to ten retries give the SDK the chance to move to the host list's address, and
			// the loop stops at the first success; the name check proves a live server answered.
			for (int i = 0; i < 10 && !me.success; i++) {
				me = new Calls<>();
				new MDKInfo().getPersonalInfo(activity, me);
				me.await();
			}
			assertEquals("Boris", me.value.getName());
		} finally {
			HostConfig.baseUrl = server.baseUrl();
		}
	}

	@Test
	public void downloadsFromAnAddressThatIsNoUrlFailWithMDKException() throws Exception {
		File file = new File(activity.getCacheDir(), "update.apk");
		String[] kinds = { "image", "file", "progress" };
		// Each download entry point gets a bare file name, and reaching fail(kind) means that
		// entry point threw nothing.
		for (String kind : kinds) {
			try {
				switch (kind) {
				case "image": BaseAPI.downloadImage("update.apk"); break;
				case "file": BaseAPI.downloadFile("update.apk", file); break;
				default: new DownLoadHttpManager().downloadFile("update.apk", file, null); break;
				}
				fail(kind);
			} catch (MDKException e) {
				// The cause shows the failure came from URL parsing, wrapped in MDKException.
				assertTrue(kind, e.getCause() instanceof MalformedURLException);
			}
		}
	}

	@Test
	public void tradelibEncodingIsReversibleAndKeyed() {
		// Different keys must give different output, and decrypting with the same key must restore
		// the input.
		String sealed = Utils.L1Encrypt("token-123", 7);
		assertNotEquals("token-123", sealed);
		assertNotEquals(sealed, Utils.L1Encrypt("token-123", 8));
		assertEquals("token-123", Utils.L1Decrypt(sealed, 7));
	}
}
