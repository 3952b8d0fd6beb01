/*
 * Checks the native crash handler in a separate JVM, because the crash kills its process. The test
 * starts this class's main in a child java with the same class path and library path. The child
 * installs the handler for a temp folder and aborts. The parent then checks the exit status and
 * that exactly one .txt report appears, named within the time span of the run.
 */
package com.talvetra.gamesdk.crash;

import com.talvetra.gamesdk.utils.TimeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MomoNativeCrashTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The child JVM: catches native crashes into args[0], then aborts. */
	public static void main(String[] args) {
		System.loadLibrary("mdkCrashReport");
		new MomoNativeCrash().initial(args[0]);
		new MomoNativeCrash().crash();
	}

	@Test
	public void abortEndsByTheSignalAndLeavesOneCrashFileNamedLikeTheJavaOnes() throws Exception {
		File dir = tmp.newFolder();
		// Timestamps taken before and after the child runs bound the report name, which uses this
		// same time format.
		String before = TimeUtils.getCurrentTimeInString();
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				MomoNativeCrashTest.class.getName(), dir.getPath()).directory(tmp.getRoot()).start();
		// On Unix a process killed by a signal reports 128 plus the signal number, and 6 is
		// SIGABRT, so the child ended by abort rather than by exiting normally.
		assertEquals(128 + 6, child.waitFor());
		String after = TimeUtils.getCurrentTimeInString();
		String[] files = dir.list();
		assertEquals(1, files.length);
		String name = files[0];
		// The plain string comparison works because the name starts with the timestamp, and adding
		// ".txt" to the upper bound lets a name formed in the last instant pass.
		assertTrue(name, name.endsWith(".txt") && name.compareTo(before) >= 0 && name.compareTo(after + ".txt") <= 0);
	}
}
