/*
 * Robolectric tests of what a package-replaced broadcast does to pings, with the upgrade-ping flag
 * already set. Replacing this app sends one more upgrade ping (module 16000, upgrade 4) to a local
 * PingServer, and afterwards refresh sends the 16001 ping. Another package, or another action for
 * this package, sends nothing. PingAddress.pointAt routes pings to the server, and waitForPings is
 * called before every count of the server's forms.
 */
package com.lanretro.mobilesecurity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanretro.mobilesecurity.ping.PingHelper;
import com.lanretro.norton.snap.sdk.NortonPing;

import com.lanretro.norton.snap.sdk.PingAddress;

import server.PingServer;

@RunWith(RobolectricTestRunner.class)
public class PackageMonitorTest {
	private static PingServer server;
	private Context context;
	private SharedPreferences pings;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PingServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Pointed again before every test, since the one server is shared by the whole class.
		PingAddress.pointAt(server);
		context = RuntimeEnvironment.getApplication();
		// an upgrade ping was sent before
		pings = context.getSharedPreferences("NortonPingInstallOrWeekly", 0);
		// commit writes at once, so the flag is in place before the broadcast is delivered.
		pings.edit().putBoolean(NortonPing.NORTON_UPGRADE_PING_SUCCESS, true).commit();
	}

	private void replaced(String pkg) throws Exception {
		// Robolectric registers manifest receivers without their data filters: deliver as the system
		// would, to the receivers that the manifest declares for the intent.
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
		}
		PingAddress.waitForPings();
	}

	@Test
	public void replacingThisAppSendsTheUpgradePingAgainAndEnablesPinging() throws Exception {
		replaced(context.getPackageName());
		assertEquals(1, server.forms.size());
		assertEquals("16000", server.forms.get(0).get("module"));
		assertEquals("4", server.forms.get(0).get("upgrade"));
		assertTrue(pings.getBoolean(NortonPing.NORTON_UPGRADE_PING_SUCCESS, false));

		// The 16001 ping comes only after the upgrade ping, as its form coming second shows.
		PingHelper.refresh(context);
		PingAddress.waitForPings();
		assertEquals(2, server.forms.size());
		assertEquals("16001", server.forms.get(1).get("module"));
	}

	@Test
	public void anotherPackageOrActionDoesNothing() throws Exception {
		replaced("com.example.other");
		// An added rather than replaced action for this very package, to show that the action is
		// checked and not only the package.
		new PackageMonitor().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + context.getPackageName())));
		PingAddress.waitForPings();
		PingHelper.refresh(context);
		PingAddress.waitForPings();
		// No form at all: neither broadcast sent a ping, and refresh sent none afterwards.
		assertEquals(0, server.forms.size());
		assertTrue(pings.getBoolean(NortonPing.NORTON_UPGRADE_PING_SUCCESS, false));
	}
}
