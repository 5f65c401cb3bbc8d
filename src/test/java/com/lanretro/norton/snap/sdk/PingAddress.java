/*
 * Redirects the app's pings to a test PingServer and waits for its ping threads; pointAt waits
 * first, so no ping in flight posts after the address changes or after the server's forms are
 * cleared.
 */
package com.lanretro.norton.snap.sdk;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.PingServer;

/**
 * Test helper: points the app's pings at a ping server stand-in, and waits for the pings running.
 */
public class PingAddress {

	/**
	 * Once the running pings are done, writes the address file that PingUrlLoader reads, and makes
	 * it read the file again: it keeps the first URL it loads for the whole sandbox. The server's
	 * forms start empty.
	 */
	public static void pointAt(PingServer server) throws Exception {
		waitForPings();
		File address = new File(Environment.getExternalStorageDirectory(), "symantecsnapaddress.txt");
		Files.write(address.toPath(), ("ping=" + server.url() + "\n").getBytes());
		Field url = PingUrlLoader.class.getDeclaredField("pingUrl");
		url.setAccessible(true);
		url.set(null, null);
		server.forms.clear();
	}

	/** Joins the ping threads that are running. */
	public static void waitForPings() throws InterruptedException {
		// getAllStackTraces gives a snapshot of live threads, so a ping thread started after this
		// loop is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("InstallOrWeeklyPing") || t.getName().equals("TelemetryPing")) {
				// At most 20 seconds per thread; a slower one is left running.
				t.join(20000);
			}
		}
	}
}
