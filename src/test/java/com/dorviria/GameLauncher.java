/*
 * Sends a comma-separated list of game messages one at a time and announces each one before it is
 * sent.
 */
package com.dorviria;

import org.junit.Test;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Start command of the game glue (not a *Test, so the default test run skips it):
 * mvn -B -q test -Pgame -Dsend=login,friends,worldrank,pay,logout
 * Starts the stand-in server, launches the BullFight stand-in and sends each message of -Dsend
 * ("name[:arg[:arg]]" or the number, see GameTestBase.NAMES) as the game does; what comes back
 * through MomoCallBack is printed by the game's native library stand-in. Each message's name is
 * printed to the process's own stdout too, so it lands in order with the native lines.
 */
public class GameLauncher extends GameTestBase {

	@Test
	public void run() throws Exception {
		// A stream on file descriptor 1 goes around System.out, which the test run may capture.
		// Autoflush writes each line at once, keeping it in order with the native lines.
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
		for (String message : System.getProperty("send", "login,friends,worldrank,pay,logout").split(",")) {
			// E.g. "worldrank:10:1" prints "> worldrank:10:1 (105)"; only the name before the
			// first ':' is turned into a code.
			out.println("> " + message.trim() + " (" + code(message.trim().split(":")[0]) + ")");
			send(message);
		}
	}
}
