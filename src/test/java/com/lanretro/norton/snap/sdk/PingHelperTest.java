/*
 * Robolectric tests that drive the app's ping paths against one PingServer shared by the whole
 * class. Before each test, the app is pointed at that server, its status is reset to 200 and the
 * 16002 table is emptied. Each test then triggers sends through CommonUtil, NortonPingAlarm or
 * TelemetryReporter, waits for the ping threads, and checks the posted forms, the success flags in
 * shared preferences and the rearmed alarm. The last tests call TimeChangedReceiver and
 * PingHelper's week, locale and version rules directly.
 */
package com.lanretro.norton.snap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import server.PingServer;

@RunWith(RobolectricTestRunner.class)
public class PingHelperTest {
	/**
	 * One day in milliseconds, which is also the alarm interval the tests expect.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private static PingServer server;
	private Context context;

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
		context = RuntimeEnvironment.getApplication();
		PingAddress.pointAt(server);
		// The server is static, so without this reset a 500 set by one test would carry into the
		// next.
		server.status = 200;
		// Events still queued from an earlier test would otherwise be posted as extra 16002 forms.
		PingDatabase.getInstance(context).deleteRows("16002", null, null);
	}

	private List<String> postedModules() {
		List<String> modules = new ArrayList<String>();
		for (Map<String, String> form : server.forms) {
			modules.add(form.get("module"));
		}
		// The forms come from two ping threads, so their order can vary; sorting makes the list
		// comparable.
		Collections.sort(modules);
		return modules;
	}

	private SharedPreferences pingPrefs() {
		return context.getSharedPreferences("NortonPingInstallOrWeekly", 0);
	}

	@Test
	public void sendPingPostsTheInstallPingOnceWithItsToken() throws Exception {
		// Seconds, taken before the send, as the lower bound for the time inside the token.
		long before = System.currentTimeMillis() / 1000;
		CommonUtil.sendPing(context, false);
		PingAddress.waitForPings();
		assertEquals(1, server.forms.size());
		Map<String, String> form = server.forms.get(0);
		assertEquals("16000", form.get("module"));
		assertEquals("2.0.0.71", form.get("version"));
		assertTrue(pingPrefs().getBoolean(NortonPing.NORTON_PING_SUCCESS, false));

		// The token interleaves the URL's crc32 and the time in seconds, both in hex.
		String token = form.get("zzz");
		// 17 hex digits: 9 for the crc32 (a 0, then eight digits) and 8 for the time. They are
		// laid out as crc 0-3, time 4-6, crc 7-8, time 9-10, crc 11-12, time 13-15 and crc 16.
		assertEquals(17, token.length());
		CRC32 crc = new CRC32();
		crc.update(server.url().getBytes());
		assertEquals(String.format("0%08x", crc.getValue()), token.substring(0, 4) + token.substring(7, 9)
				+ token.substring(11, 13) + token.charAt(16));
		long time = Long.parseLong(token.substring(4, 7) + token.substring(9, 11) + token.substring(13, 16), 16);
		assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);

		// The install success flag is now set, so a second send posts nothing and the count stays
		// 1.
		CommonUtil.sendPing(context, false);
		PingAddress.waitForPings();
		assertEquals(1, server.forms.size());
	}

	@Test
	public void alarmSendsEachPingStoresItsFlagsAndRearms() throws Exception {
		TelemetryReporter.sendEulaAccepted(context);
		TelemetryReporter.sendPreferenceChanged(context, "preferences_auto_visit", true);
		// The two queued events give two 16002 forms, next to the install (16000) and weekly
		// (16001) pings.
		new NortonPingAlarm().onReceive(context, new Intent());
		PingAddress.waitForPings();
		assertEquals(List.of("16000", "16001", "16002", "16002"), postedModules());
		for (Map<String, String> form : server.forms) {
			if ("preference".equals(form.get("A"))) {
				// The true preference value is posted as 1.
				assertEquals("preferences_auto_visit=1", form.get("B") + "=" + form.get("C"));
				assertEquals(context.getPackageName(), form.get("Z"));
				// no device id, and the MAC that every device reports: the device is its install GUID
				assertEquals(context.getSharedPreferences(NortonPing.NORTON_PING, 0)
						.getString(NortonPing.INSTALL_GUID_KEY, null), form.get("MID"));
			}
		}
		// After a successful round, the install flag is set, both weekly markers hold the current
		// week and the queued 16002 rows are gone.
		String week = PingHelper.getWeekString();
		assertTrue(pingPrefs().getBoolean(NortonPing.NORTON_PING_SUCCESS, false));
		assertEquals(week, pingPrefs().getString(NortonPing.NORTON_WEEKLY_PING_SUCCESS, ""));
		assertEquals(week, context.getSharedPreferences("TelemetryPing", 0).getString("ScheduleWeek", ""));
		assertEquals(0, PingHelper.loadEntries(context, "16002").size());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class))
				.peekNextScheduledAlarm();
		// The alarm is rearmed to repeat daily, with its PendingIntent aimed at NortonPingAlarm.
		assertEquals(DAY, alarm.getIntervalMs());
		assertEquals(NortonPingAlarm.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Sent this week: the weekly pings wait for the next one.
		new NortonPingAlarm().onReceive(context, new Intent());
		PingAddress.waitForPings();
		// The install flag also stops 16000, and the 16002 rows were deleted, so the count stays
		// 4.
		assertEquals(4, server.forms.size());
	}

	@Test
	public void failedPostsLeaveFlagsAndRowsUnset() throws Exception {
		server.status = 500;
		TelemetryReporter.sendEulaAccepted(context);
		new NortonPingAlarm().onReceive(context, new Intent());
		PingAddress.waitForPings();
		assertEquals(List.of("16000", "16001", "16002"), postedModules());
		assertFalse(pingPrefs().contains(NortonPing.NORTON_PING_SUCCESS));
		assertFalse(pingPrefs().contains(NortonPing.NORTON_WEEKLY_PING_SUCCESS));
		assertFalse(context.getSharedPreferences("TelemetryPing", 0).contains("ScheduleWeek"));
		// Every post was still tried once, but the 500 answers leave nothing recorded, and the one
		// queued event stays for the next round.
		assertEquals(1, PingHelper.loadEntries(context, "16002").size());
	}

	@Test
	public void timeChangeRearmsTheAlarmAtTheNextScheduleTime() {
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		SharedPreferences schedule = context.getSharedPreferences("NortonPing", 0);
		long now = System.currentTimeMillis();
		// With no ScheduleStartTime stored, the receiver takes the current time as the start and
		// arms the alarm one day later.
		new TimeChangedReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
		long start = schedule.getLong("ScheduleStartTime", 0);
		assertTrue(start >= now);
		assertEquals(start + DAY, alarms.getNextScheduledAlarm().getTriggerAtMs());

		// 2.5 intervals after the start: the third mark.
		schedule.edit().putLong("ScheduleStartTime", now - 5 * DAY / 2).commit();
		new TimeChangedReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
		// Marks fall at start + k days. With start = now - 2.5 days, the first mark after now is k
		// = 3, at now - 2.5 + 3 = now + 0.5 days.
		assertEquals(now + DAY / 2, alarms.getNextScheduledAlarm().getTriggerAtMs());

		// A start in the future (clock set back) starts again from now.
		schedule.edit().putLong("ScheduleStartTime", now + DAY).commit();
		new TimeChangedReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
		start = schedule.getLong("ScheduleStartTime", 0);
		// The start is reset into [now, now + one day), and the alarm again fires one day after
		// it.
		assertTrue(start >= now && start < now + DAY);
		assertEquals(start + DAY, alarms.getNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void weekLocaleAndVersionRules() {
		SharedPreferences pref = context.getSharedPreferences("TelemetryPing", 0);
		// A missing stored week counts as a change, and so does the stale 1970,0,0; only the
		// current week string does not.
		assertTrue(PingHelper.isWeekChanged(pref, "ScheduleWeek"));
		pref.edit().putString("ScheduleWeek", "1970,0,0").commit();
		assertTrue(PingHelper.isWeekChanged(pref, "ScheduleWeek"));
		pref.edit().putString("ScheduleWeek", PingHelper.getWeekString()).commit();
		assertFalse(PingHelper.isWeekChanged(pref, "ScheduleWeek"));
		long weeks = Long.parseLong(PingHelper.getWeekString().split(",")[2]);
		// The third field is a week count, which the test allows to differ by one from (now - 4
		// days) / 7 days.
		assertTrue(Math.abs(weeks - (System.currentTimeMillis() - 4 * DAY) / (7 * DAY)) <= 1);

		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("de", "AT"));
			assertEquals("07.03", PingHelper.getLocaleVersion());
			Locale.setDefault(new Locale("de", "BE"));
			assertEquals("07.01", PingHelper.getLocaleVersion());
			Locale.setDefault(new Locale("xx", "YY"));
			// An unknown locale falls back to 00.03, followed by the language, the country and the
			// language again.
			assertEquals("00.03_xx_YY_xx", PingHelper.getLocaleVersion());
		} finally {
			// Restored in finally, so a failed assertion cannot leave xx_YY as the default locale
			// for later tests.
			Locale.setDefault(saved);
		}

		// Robolectric's mutable PackageInfo: changes to versionName are seen by getAppVersion on
		// its next call.
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		assertEquals("2.0.0.71", PingHelper.getAppVersion(context));
		info.versionName = "1.2.3";
		assertEquals("1.0.2.3", PingHelper.getAppVersion(context));
		info.versionName = "x";
		// A name that does not parse, such as x, falls back to 1.0.0.0.
		assertEquals("1.0.0.0", PingHelper.getAppVersion(context));
	}
}
