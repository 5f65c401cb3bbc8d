/*
 * Exercises the scan history. HistoryRecorder keeps links newest first and saves them, and
 * HistoryActivity lists them, returns a tapped link to its caller, and can clear or share them.
 * Each test starts from an empty history, seeds it through the recorder, then builds the activity,
 * which shows what the recorder saved. Other tests cover the placeholder row of an empty history,
 * the telemetry row the screen queues, and the CSV that sharing offers through a content URI.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.lanretro.norton.snap.sdk.PingDatabase;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Deleting this file before each test makes every test start from an empty history, which
        // the empty-history test relies on.
        context.deleteFile(context.getString(R.string.history_share_filename));
    }

    /**
     * Records the links in order and closes the recorder so they are written out; the returned
     * recorder can still be used, as the first test does.
     */
    private HistoryRecorder recorded(String... links) {
        HistoryRecorder history = new HistoryRecorder(context);
        history.open();
        for (String link : links) {
            history.record(link);
        }
        history.close();
        return history;
    }

    private static HistoryActivity start() {
        return Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    @Test
    public void recordPutsTheLinkFirstOnceAndTheFileKeepsIt() {
        HistoryRecorder history = recorded("http://a.example/", "http://b.example/");
        // Recording a, which is second, moves it to the front and returns true; recording it again
        // while it is first returns false, as does null, so the saved order is a then b.
        assertTrue(history.record("http://a.example/"));
        assertFalse(history.record("http://a.example/"));
        assertFalse(history.record(null));
        history.close();
        HistoryRecorder reloaded = new HistoryRecorder(context);
        reloaded.load();
        assertEquals(Arrays.asList("http://a.example/", "http://b.example/"), reloaded.getEntries());
    }

    @Test
    public void aTapReturnsTheLinkAndTheCallerParsesIt() {
        recorded("http://a.example/", "http://b.example/");
        HistoryActivity activity = start();
        // The last recorded link, b, is at position 0, so the tap at position 1 returns a.
        assertEquals("http://b.example/", activity.getListAdapter().getItem(0));
        activity.getListView().performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A Parse_Activity acts as the caller: handed the history's result intent, it must start a
        // new Parse_Activity whose code is the tapped link.
        Parse_Activity caller = ParseActivityTest.parse("no links");
        caller.onActivityResult(0, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Intent parse = shadowOf(caller).getNextStartedActivity();
        assertEquals(Parse_Activity.class.getName(), parse.getComponent().getClassName());
        assertEquals("http://a.example/", parse.getStringExtra("Parse_Activity.code"));
    }

    @Test
    public void emptyShowsThePlaceholderWhichCancelsAndUpCloses() throws Exception {
        // Rows under 16002 are deleted first, so the single "ui" row found afterwards can only
        // come from this start.
        PingDatabase.getInstance(context).deleteRows("16002", null, null);
        HistoryActivity activity = start();
        CountDownLatch viewed = new CountDownLatch(1);
        // The countdown is queued on the telemetry handler behind whatever the start posted there,
        // so once it runs the ui row has been written.
        TelemetryReporter.getHandler().post(viewed::countDown);
        assertTrue(viewed.await(10, TimeUnit.SECONDS));
        Cursor ui = PingDatabase.getInstance(context).queryRows("16002", "A=?", new String[] { "ui" });
        assertTrue(ui.moveToFirst());
        assertEquals("1", ui.getString(ui.getColumnIndex("D")));
        ui.close();
        // With no entries the adapter holds one placeholder row, and tapping it cancels instead of
        // returning a link.
        assertEquals(context.getString(R.string.history_empty), activity.getListAdapter().getItem(0));
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearAsksThenEmptiesTheListAndTheFile() {
        recorded("http://a.example/");
        HistoryActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.itemClear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list keeps its entry until the positive button is pressed; the clear shows only
        // after the main looper is idled.
        assertEquals(1, activity.getListAdapter().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getListAdapter().getCount());
        // A recorder given no links reloads what is stored, which proves the clear emptied the
        // saved history too.
        assertEquals(0, recorded().getEntries().size());
    }

    @Test
    public void shareWritesTheCsvAndOffersIt() throws Exception {
        recorded("http://a.example/", "http://b.example/");
        HistoryActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.itemShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // a private file, which the chosen app reads through the app's provider
        assertEquals("content", csv.getScheme());
        InputStream in = context.getContentResolver().openInputStream(csv);
        // The CSV has a "Web site" header and one quoted link per line, newest first, with every
        // line ended by CRLF.
        assertEquals("Web site\r\n\"http://b.example/\"\r\n\"http://a.example/\"\r\n",
                new String(in.readAllBytes(), "UTF-8"));
        in.close();
    }

    @Test
    public void theScreenIsCreatedOnce() {
        // Counts creations through the application's lifecycle callbacks, so a single start must
        // create exactly one activity.
        Created created = new Created();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(created);
        start();
        assertEquals(1, created.count);
    }

    /** Counts the activities that the application hears are created. */
    private static final class Created implements Application.ActivityLifecycleCallbacks {
        int count;
        public void onActivityCreated(Activity activity, Bundle state) { count++; }
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        public void onActivityDestroyed(Activity activity) { }
    }
}
