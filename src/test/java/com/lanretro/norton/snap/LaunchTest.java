/*
 * Checks the app's first start and the EULA flow. The application has already run its startup when
 * a test begins, so its stored preferences, installed-app flags and log file can be asserted
 * directly. The launch helper builds the launcher activity, which must finish at once, and returns
 * the activity it forwarded to. The last test marks the EULA accepted, points pings at a local
 * PingServer and runs the application's onCreate again, then looks for the install ping and the
 * scheduled alarm.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lanretro.norton.snap.sdk.PingAddress;
import com.lanretro.norton.snap.sdk.PingDatabase;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PingServer;

/** Jobs 2 and 3: the start, the EULA screens and what the app stores on its first start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final ApplicationLauncher app = (ApplicationLauncher) RuntimeEnvironment.getApplication();

    /**
     * The launcher's next started activity is its real destination, the EULA screen or the
     * scanner, depending on the stored acceptance.
     */
    private Intent launch(Intent intent) {
        Activity activity = Robolectric.buildActivity(
                ApplicationLauncherActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartStoresFlagsAndShowsTheEula() {
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("pref.key.COUNTRY"));
        Map<String, ?> apps = app.getSharedPreferences("installed_apps_pref", 0).getAll();
        // Each of the three known apps gets a flag, which is false when its package is absent, as
        // App Lock is here.
        assertEquals(3, apps.size());
        assertEquals(false, apps.get("com.lanretro.applock"));
        assertTrue(new File(app.getFilesDir(), "snap.log.1").exists()); // the file log is started
        assertEquals(EulaAgreementActivity.class.getName(),
                launch(new Intent(app, ApplicationLauncherActivity.class)).getComponent().getClassName());
    }

    @Test
    public void eulaLinkShowsTheAgreementAndAgreeGoesToTheScanner() throws Exception {
        EulaAgreementActivity eula = Robolectric.setupActivity(EulaAgreementActivity.class);
        eula.findViewById(R.id.eula_text).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        // The details screen is built from the intent the link started and must show the agreement
        // text.
        TextView text = (TextView) Robolectric.buildActivity(EulaDetailsActivity.class, details)
                .setup().get().findViewById(R.id.textView);
        assertTrue(text.getText().toString().startsWith("LICENSE AGREEMENT"));

        eula.findViewById(R.id.first_launch_wizard_agree_btn).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preferences_EULA", false));
        Cursor rows = PingDatabase.getInstance(app).queryRows("16002", "A=?", new String[] {"eula_accepted"});
        assertEquals(1, rows.getCount());
        rows.close();
        assertTrue(eula.isFinishing());
        // Agreeing starts the launcher again; passing that intent through launch shows it now
        // forwards to the scanner with the scan action.
        Intent scanner = launch(shadowOf(app).getNextStartedActivity());
        assertEquals(SnapCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
    }

    @Test
    public void acceptedStartSchedulesTheAlarmAndSendsTheInstallPing() throws Exception {
        PingServer server = new PingServer(0);
        try {
            PingAddress.pointAt(server);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_EULA", true).commit();
            app.onCreate();
            // The ping arrives asynchronously, so the test polls up to 100 times at 100 ms, about
            // ten seconds, for the first form.
            for (int i = 0; i < 100 && server.forms.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals("16000", server.forms.get(0).get("module"));
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop();
        }
    }
}
