/*
 * Robolectric tests of behaviour that the app's screens share through Base_Activity, using a
 * Parse_Activity built by ParseActivityTest.parse. They cover the settings and help menu items, an
 * error dialog that is shown again after each recreation until it is closed, and the crash handler
 * that keeps the first ten uncaught traces in Base_Activity.errorLog.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void settingsOpensTheTwoPreferencesWhoseValuesAreStored() {
        Parse_Activity activity = ParseActivityTest.parse("no links");
        // The menu click must start ZXing's PreferencesActivity, which is then built from that
        // same intent.
        shadowOf(activity).clickMenuItem(R.id.itemSettings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());

        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, settings)
                .setup().get();
        ListView list = preferences.getListView();
        // The screen lists exactly two preferences, the first of them a SnapCheckBoxPreference.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0) instanceof SnapCheckBoxPreference);
        // a long title wraps
        assertEquals(Integer.MAX_VALUE, ((TextView) list.getChildAt(0).findViewById(android.R.id.title)).getMaxLines());
        // Clicking both rows must leave preferences_auto_visit and preferences_NCW stored as true
        // in the default preferences.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("preferences_auto_visit", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("preferences_NCW", false));
    }

    @Test
    public void helpOpensTheAppsHelp() {
        Parse_Activity activity = ParseActivityTest.parse("no links");
        shadowOf(activity).clickMenuItem(R.id.itemHelp);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorDialogSurvivesARecreationUntilClosed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Parse_Activity.class)
                .putExtra("Parse_Activity.code", "no links");
        ActivityController<Parse_Activity> controller = Robolectric.buildActivity(Parse_Activity.class, intent).setup();
        controller.get().showError("boom", null, null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Recreation builds a new dialog with the same message, so the error is not lost with the
        // old activity.
        controller.recreate();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertEquals("boom", shadowOf(again).getMessage().toString());

        controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume(); // Home and back
        // The neutral button closes the error; idling runs the main-thread work that the click
        // queued before the next recreation.
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        // The same dialog is still the latest, so the recreation after closing showed no new one.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void crashHandlerKeepsTheFirstTenTraces() throws Exception {
        // The log is static, so it is emptied first to make the count depend only on this test.
        Base_Activity.errorLog.clear();
        for (int i = 0; i < 12; i++) {
            final int n = i;
            // Each thread dies of an uncaught exception, which reaches the crash handler.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("crash " + n);
            });
            thread.start();
            // join finishes each crash before the next thread starts, so the traces are recorded
            // in order from crash 0 to crash 11.
            thread.join();
        }
        // Twelve crashes but ten kept: crashes 10 and 11 are dropped, and index 9 holds crash 9.
        assertEquals(10, Base_Activity.errorLog.size());
        assertTrue(((String) Base_Activity.errorLog.get(9)).contains("crash 9"));
    }
}
