/*
 * Robolectric tests of how TelemetryReporter events become rows of the 16002 table in
 * PingDatabase, and of that database's delete and upsert rules. setUp empties the table. Events
 * are written on the reporter's handler thread, so the test waits for a task posted behind them
 * before it reads rows back through rows().
 */
package com.lanretro.norton.snap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelemetryReporterTest {
	private Context context;
	private PingDatabase database;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		database = PingDatabase.getInstance(context);
		// Rows left by earlier tests would otherwise show up in rows().
		database.deleteRows("16002", null, null);
	}

	/** The given columns of each "16002" row whose A is key, as "v v ;" per row. */
	private String rows(String key, String... columns) {
		Cursor cursor = database.queryRows("16002", "A=?", new String[] { key });
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (String column : columns) {
				// A column holding SQL NULL comes back from getString as null and is printed as
				// null.
				rows.append(cursor.getString(cursor.getColumnIndex(column))).append(' ');
			}
			rows.append(';');
		}
		cursor.close();
		return rows.toString();
	}

	@Test
	public void eventsWriteTheirRows() throws Exception {
		TelemetryReporter.sendScreenView(context, ScreenType.RESULTS_SCREEN);
		TelemetryReporter.sendScreenView(context, ScreenType.RESULTS_SCREEN);
		TelemetryReporter.sendScreenView(context, ScreenType.HELP_SCREEN);
		TelemetryReporter.sendButtonClick(context, "ok");
		TelemetryReporter.sendButtonPingById(context, android.R.id.home);
		TelemetryReporter.sendButtonPingById(context, android.R.id.home);
		TelemetryReporter.sendUrlRating(context, "http://a.example/", 2);
		TelemetryReporter.queueUrlRating(context, "http://a.example/", 5, 1);
		TelemetryReporter.sendWrsQuery(context, 7, 1);
		TelemetryReporter.sendWrsQuery(context, 7, 3);
		TelemetryReporter.sendBadUrlClick(context, "http://b.example/", "10.0.0.1");
		TelemetryReporter.sendBadUrlClick(context, "http://b.example/", "10.0.0.2");
		TelemetryReporter.sendPreferenceChanged(context, "preferences_NCW", true);
		TelemetryReporter.sendPreferenceChanged(context, "preferences_NCW", false);
		TelemetryReporter.sendEulaAccepted(context);
		TelemetryReporter.sendEulaAccepted(context);
		// The tasks run in order on the reporter's thread: wait for one posted after them.
		CountDownLatch done = new CountDownLatch(1);
		TelemetryReporter.getHandler().post(done::countDown);
		// Fails if the reporter's thread has not reached the posted task within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));

		// The three screen views share a single ui row.
		assertEquals("2 null 1 ;", rows("ui", "C", "E", "H"));
		assertEquals("1 ;", rows("button:ok", "B"));
		// Two clicks on the same id give one row with a count of 2.
		assertEquals("2 ;", rows("button:home", "B"));
		// The sent rating and the queued rating each keep their own row, told apart by D.
		assertEquals("http://a.example/ 2 0 ;http://a.example/ 5 1 ;", rows("url_rating", "B", "C", "D"));
		// Repeated queries for 7 leave one row with the last value, 3.
		assertEquals("7 3 ;", rows("wrs_query", "B", "C"));
		// One row per URL, holding the last IP.
		assertEquals("http://b.example/ 10.0.0.2 ;", rows("bad_url_clicked", "B", "C"));
		// The last setting wins, stored as 0 for false.
		assertEquals("preferences_NCW 0 ;", rows("preference", "B", "C"));
		// Every EULA acceptance adds a row, with B left null.
		assertEquals("null ;null ;", rows("eula_accepted", "B"));
	}

	@Test
	public void deletingOneModulesRowsKeepsTheOthers() {
		ContentValues values = new ContentValues();
		values.put("A", "kept");
		database.insertRow("16001", values);
		database.insertRow("16002", values);
		database.deleteRows("16002", "A=?", new String[] { "kept" });
		database.deleteRows("16002", null, null);
		Cursor other = database.queryRows("16001", null, null);
		// Both deletes were limited to 16002, so the 16001 row is untouched.
		assertEquals(1, other.getCount());
		other.close();
	}

	@Test
	public void upsertRefusesSeveralMatchingRows() {
		ContentValues values = new ContentValues();
		values.put("A", "twice");
		database.insertRow("16002", values);
		database.insertRow("16002", values);
		try {
			database.upsertRow("16002", "A=?", new String[] { "twice" }, values);
			// Reached only if upsertRow accepted two matching rows.
			fail();
		} catch (SQLException expected) {
		}
		// The refused upsert left both rows in place.
		assertEquals("twice ;twice ;", rows("twice", "A"));
	}
}
