/*
 * Robolectric tests of the first-launch screen. Agreeing stores preferences_EULA; with the
 * collector box checked it also stores preferences_NCW and a "1" row in the ping database's 16002
 * table. It then returns RESULT_OK and sends one 16000 install ping with no upgrade field.
 * Agreeing with the box unchecked keeps an earlier stored choice, and any other click cancels. The
 * two link texts open the EULA and privacy policy screens on a completed tap but not on a
 * cancelled one.
 */
package com.lanretro.mobilesecurity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lanretro.norton.snap.R;
import com.lanretro.norton.snap.sdk.PingDatabase;

import com.lanretro.norton.snap.sdk.PingAddress;

import server.PingServer;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchWizardScreenTest {
	private static PingServer server;
	private FirstLaunchWizardScreen screen;
	private SharedPreferences prefs;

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
		PingAddress.pointAt(server);
		screen = Robolectric.setupActivity(FirstLaunchWizardScreen.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// Clears the 16002 rows so that collectorRow sees only what this test writes.
		PingDatabase.getInstance(screen).deleteRows("16002", null, null);
	}

	private String collectorRow() {
		// Finds the row whose A and B columns name the preferences_NCW preference and returns its
		// C value, or null when there is no such row.
		Cursor c = PingDatabase.getInstance(screen).queryRows("16002", "A=? AND B=?", new String[] { "preference", "preferences_NCW" });
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex("C")) : null;
		// Closed before returning, so no call leaves a cursor open.
		c.close();
		return value;
	}

	@Test
	public void agreeWithTheBoxCheckedStoresBothFlagsAndSendsTheInstallPing() throws Exception {
		((CheckBox) screen.findViewById(R.id.allow_collector_check_box)).setChecked(true);
		screen.findViewById(R.id.first_launch_wizard_agree_btn).performClick();

		assertTrue(prefs.getBoolean("preferences_EULA", false));
		assertTrue(prefs.getBoolean("preferences_NCW", false));
		assertEquals("1", collectorRow());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		PingAddress.waitForPings();
		assertEquals(1, server.forms.size());
		assertEquals("16000", server.forms.get(0).get("module"));
		// An install ping, unlike the one after a package replacement, carries no upgrade field.
		assertFalse(server.forms.get(0).containsKey("upgrade"));
	}

	@Test
	public void anUncheckedBoxLeavesTheStoredChoiceAndAnyOtherClickCancels() throws Exception {
		// A choice stored earlier survives agreeing with the box unchecked.
		prefs.edit().putBoolean("preferences_NCW", true).commit();
		screen.findViewById(R.id.first_launch_wizard_agree_btn).performClick();
		assertTrue(prefs.getBoolean("preferences_EULA", false));
		assertTrue(prefs.getBoolean("preferences_NCW", false));
		// No collector row is written when the box is unchecked, even though the preference is
		// true.
		assertEquals(null, collectorRow());
		// Lets this agree's install ping arrive, so the count of one below covers it and the
		// cancel adds none.
		PingAddress.waitForPings();

		FirstLaunchWizardScreen other = Robolectric.setupActivity(FirstLaunchWizardScreen.class);
		// Cleared after the second screen is built, so a missing preferences_EULA afterwards can
		// only mean that the cancel wrote nothing.
		prefs.edit().clear().commit();
		// A click on the check box, handed straight to onClick, counts as a click on something
		// other than agree.
		other.onClick(other.findViewById(R.id.allow_collector_check_box));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
		assertFalse(prefs.contains("preferences_EULA"));
		// Still the single ping of the first agree.
		assertEquals(1, server.forms.size());
	}

	@Test
	public void theLinksOpenTheEulaAndThePrivacyPolicy() {
		touch(R.id.first_wizard_link_text, MotionEvent.ACTION_UP);
		assertEquals(EulaDisplayView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		touch(R.id.privacy_policy_link_text, MotionEvent.ACTION_UP);
		assertEquals(PrivacyPolicyDisplayView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// a touch that a drag takes over opens nothing
		touch(R.id.first_wizard_link_text, MotionEvent.ACTION_CANCEL);
		// Null means the cancelled touch started no activity.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	/** A press at the centre of the view, then the given end of the touch, sent through the screen as a device does. */
	private void touch(int id, int end) {
		View view = screen.findViewById(id);
		int[] place = new int[2];
		view.getLocationInWindow(place);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, end }) {
			// The view's place in the window plus half its size gives its centre. Both events
			// carry the same time, and they go through the whole screen so that the view under
			// that point receives them.
			MotionEvent event = MotionEvent.obtain(now, now, action, place[0] + view.getWidth() / 2, place[1] + view.getHeight() / 2, 0);
			screen.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
