/*
 * Presses each demo button through DemoLauncher. Each test checks the CenterResult messages that
 * press brought, and also the SDK's state or the server's store records. Each test opens a fresh
 * MainActivity first.
 */
package com.evnenix.popcentersdk;

import android.widget.Button;

import com.pelrotia.game.gmnn.R;
import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 28: the demo screen's buttons, each pressed as a user does, through N0Run into the SDK and the stand-in server. */
public class MainActivityTest extends SdkTestBase {
	private MainActivity main;

	@Before
	public void openScreen() {
		main = DemoLauncher.open().get();
	}

	/** Presses the button with that id name; the CenterResult messages it brought. */
	private List<String> press(String name) throws Exception {
		int before = DemoLauncher.results().size();
		DemoLauncher.press(main, DemoLauncher.find(main, name));
		List<String> all = DemoLauncher.results();
		// Only the entries added by this press; earlier results are sliced off.
		return all.subList(before, all.size());
	}

	@Test
	public void screenShowsSevenWiredButtons() {
		int[] ids = { R.string.msp_app_name, R.string.msp_error_title_default, R.string.msp_action_settings, R.string.msp_close,
				R.string.msp_xlistview_footer_hint_normal, R.string.msp_xlistview_header_hint_normal,
				R.string.msp_xlistview_header_last_time };
		for (int id : ids) {
			// The layout gives each button the id of its label's string resource.
			Button b = main.findViewById(id);
			assertEquals(main.getString(id), b.getText().toString());
			// Checks the button has a click listener, not what that listener does.
			assertTrue(b.hasOnClickListeners());
		}
	}

	@Test
	public void userCenterLogsInOnTheWebThenOpensTheUserCenter() throws Exception {
		// Forces a logged-out state, so the press has to go through the web login screen.
		MDKAuthentication.defaultAuthentication().clearAuth();
		MDKMomo.defaultMDKMomo().isLogin = false;
		// Login and user center must both report user 100001, in that order.
		assertEquals(List.of("login success 100001", "usercenter 100001"), press("msp_xlistview_header_hint_normal"));
		List<JSONObject> logins = server.store().records("logins");
		// The newest login record must come from the web screen.
		assertEquals("web", logins.get(logins.size() - 1).optString("logintype"));
	}

	@Test
	public void chargeEndsUnpaidThroughTheAlipayStandIn() throws Exception {
		loginAs("100002");
		// The press must produce a single failure result with code 30211.
		assertEquals(List.of("charge fail 30211"), press("msp_xlistview_footer_hint_normal"));
		List<JSONObject> trades = server.store().records("trade");
		JSONObject order = trades.get(trades.size() - 1);
		// The newest trade must carry this app trade number and the alipay channel.
		assertEquals("DB$$$0$$$956", order.optString("app_trade_no"));
		assertEquals("alipay", order.optString("channel"));
	}

	@Test
	public void extendDataStoresTheRole() throws Exception {
		press("msp_action_settings");
		// getPlayerInfo returns the stored role as JSON text, which is parsed here.
		JSONObject role = new JSONObject(MDKMomo.defaultMDKMomo().getPlayerInfo());
		assertEquals("令狐一冲", role.getString("roleName"));
		assertEquals(99, role.getInt("roleLevel"));
		assertEquals("192825", role.getString("zoneId"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		loginAs("100003");
		assertEquals(List.of("logout"), press("msp_close"));
		assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
		// isLogin is checked as well as isAuthorized, because both must be false after logout.
		assertFalse(MDKMomo.defaultMDKMomo().isLogin);
	}
}
