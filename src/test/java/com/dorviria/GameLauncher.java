package com.dorviria;

import org.junit.Test;

/**
 * Start command of the game glue (not a *Test, so the default test run skips it):
 * mvn -B -q test -Pgame -Dsend=login,friends,worldrank,pay,logout
 * Starts the stand-in server, launches the BullFight stand-in and sends each message of -Dsend
 * ("name[:arg[:arg]]" or the number, see GameTestBase.NAMES) as the game does; what comes back
 * through MomoCallBack is printed by the game's native library stand-in.
 */
public class GameLauncher extends GameTestBase {

	@Test
	public void run() throws Exception {
		for (String message : System.getProperty("send", "login,friends,worldrank,pay,logout").split(",")) {
			System.out.println("> " + message.trim() + " (" + code(message.trim().split(":")[0]) + ")");
			send(message);
		}
	}
}
