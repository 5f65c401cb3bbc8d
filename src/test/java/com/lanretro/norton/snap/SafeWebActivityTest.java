/*
 * Robolectric tests of SafeWebActivity, the screen that checks one link read from the
 * "SafeWeb.urlquery" extra, against local rating and shortener servers started once for the whole
 * class. Each test opens the screen through start or check, and check uses await to wait out the
 * check. The tests then read the rating views, press the action rows through click, and inspect
 * the intents, dialogs, history and ping rows that result. Posted work and delayed countdowns run
 * only when a helper or test drains the main looper, so every step that expects a change idles it
 * first.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.lanretro.norton.snap.sdk.PingDatabase;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ShortenerServer;
import server.WebRatingServer;

@RunWith(RobolectricTestRunner.class)
public class SafeWebActivityTest {

    /**
     * Shared by every test; the unreachable-service test stops it and stores a fresh running
     * server here, so stopServers always stops the live one.
     */
    private static WebRatingServer rating;
    private static ShortenerServer shortener;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        rating = new WebRatingServer().start();
        shortener = new ShortenerServer().start();
    }

    @Before
    public void setUp() {
        // the screens keep the first application they see; each test has its own
        Base_Activity.appContext = null;
    }

    @AfterClass
    public static void stopServers() {
        rating.stop();
        shortener.stop();
    }

    /**
     * Runs the screen to resumed through setup with the link in its extra; the check it starts may
     * still be running when this returns.
     */
    private static SafeWebActivity start(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeWebActivity.class)
                .putExtra("SafeWeb.urlquery", link);
        return Robolectric.buildActivity(SafeWebActivity.class, intent).setup().get();
    }

    private static SafeWebActivity check(String link) throws InterruptedException {
        return await(start(link));
    }

    /**
     * Polls while the controller reports state 1, sleeping 25 ms and draining the main looper each
     * round, for at most 600 rounds (about 15 seconds); if the state never changes it returns
     * anyway and the test's own assertions fail.
     */
    private static SafeWebActivity await(SafeWebActivity activity) throws InterruptedException {
        for (int i = 0; i < 600 && activity.getController().getState() == 1; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last drain runs whatever the check posted as it left state 1, such as filling in the
        // result views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the newest intent the screen started after the click's posted work has run, or null
     * when the click started none, as when a warning dialog comes first.
     */
    private static Intent click(SafeWebActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shortLinkIsResolvedRatedRecordedAndItsActionsDoTheirIntents() throws Exception {
        // The short link is resolved before rating, so every later check expects the resolved link
        // rather than the short one.
        SafeWebActivity activity = check("http://bit.ly/hop");
        // the progress dialog was shown while the link was checked, saying a shortener is asked
        assertTrue(shadowOf(activity.progressDialog).hasBeenDismissed());
        assertTrue(shadowOf(activity.progressDialog).getMessage().toString()
                .startsWith(activity.getString(R.string.msg_contacting_shortener)));
        String link = "http://www.good.example/moved";
        assertEquals(activity.getString(R.string.good), activity.ratingText.getText().toString());
        assertEquals(R.drawable.safe, shadowOf(activity.ratingImage.getDrawable()).getCreatedFromResId());
        assertEquals(context.getColor(R.color.good), activity.ratingText.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.shortenedText.getVisibility());
        assertEquals(link, activity.urlText.getText().toString());
        // A new recorder loads what the screen saved; its first entry is the resolved link.
        HistoryRecorder history = new HistoryRecorder(context);
        history.load();
        assertEquals(link, history.getEntries().get(0));

        assertEquals(link, click(activity, R.id.linearLaunchURL).getDataString());
        // Sharing goes through a chooser, so the text sits in the intent wrapped under
        // EXTRA_INTENT.
        assertEquals(link, ((Intent) click(activity, R.id.linearShare).getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        // The rating page address is the configured prefix followed by the host alone, with no
        // scheme or path.
        assertEquals(activity.getString(R.string.rating_page_url) + "www.good.example",
                click(activity, R.id.linearRating).getDataString());
        assertEquals(activity.getString(R.string.feedback_snap_url), click(activity, R.id.layoutFeedback).getDataString());
        assertEquals(SnapCaptureActivity.class.getName(),
                click(activity, R.id.linearScanAgain).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachRatingHasItsTextIconAndColourAndOnlyUnsafeOnesAskFirst() throws Exception {
        // Turning preferences_NCW on and emptying the 16002 table first makes the final count
        // depend only on this test's clicks.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preferences_NCW", true).commit();
        PingDatabase.getInstance(context).deleteRows("16002", null, null);
        // Each row holds the link, expected text, icon, text colour and whether it is unsafe;
        // unsafe rows disable sharing and make opening wait for a confirming dialog.
        Object[][] cases = {
                { "http://secure.example/login", R.string.secure, R.drawable.secure, Color.BLACK, false },
                { "http://bad.example/", R.string.bad, R.drawable.warning, Color.RED, true },
                { "http://warn.example/", R.string.warning, R.drawable.caution, Color.RED, true },
                { "http://other.example/", R.string.unknown, R.drawable.untested, Color.GRAY, false } };
        for (Object[] c : cases) {
            SafeWebActivity activity = check((String) c[0]);
            assertEquals(activity.getString((Integer) c[1]), activity.ratingText.getText().toString());
            assertEquals(c[2], shadowOf(activity.ratingImage.getDrawable()).getCreatedFromResId());
            assertEquals(c[3], activity.ratingText.getCurrentTextColor());
            assertEquals(!(Boolean) c[4], activity.findViewById(R.id.linearShare).isEnabled());
            Intent opened = click(activity, R.id.linearLaunchURL);
            // For an unsafe link the first click starts nothing; only the warning dialog's
            // positive button opens the page.
            if ((Boolean) c[4]) {
                assertNull(opened);
                AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(activity.getString(R.string.msg_bad_site), shadowOf(warning).getMessage().toString());
                warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(c[0], opened.getDataString());
        }
        // with preferences_NCW on, the bad and warning links are reported
        CountDownLatch sent = new CountDownLatch(1);
        // A task posted to the reporter's handler runs after the messages queued on it before, so
        // once the latch opens the earlier reports have been handled.
        TelemetryReporter.getHandler().post(sent::countDown);
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        Cursor reported = PingDatabase.getInstance(context).queryRows("16002", "A=?", new String[] { "bad_url_clicked" });
        // Exactly two rows, so the secure and unknown links opened above add none.
        assertEquals(2, reported.getCount());
        reported.close();
    }

    @Test
    public void autoVisitCountsDownThenOpensASafeSiteAndUncheckingStopsIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preferences_auto_visit", true).commit();
        SafeWebActivity activity = check("http://secure.example/login");
        ShadowActivity shadow = shadowOf(activity);
        String label = activity.getString(R.string.open_web_site);
        // Each second of looper time lowers the count by one, showing 3, 2, then 1 with nothing
        // opened; after the third second the plain label returns and the link is opened.
        for (int count = 3; count > 0; count--) {
            assertEquals(label + " (" + count + ")", activity.redirectText.getText().toString());
            assertNull(shadow.getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(label, activity.redirectText.getText().toString());
        assertEquals("http://secure.example/login", shadow.getNextStartedActivity().getDataString());

        // On a second screen, unchecking the box before the countdown ends cancels it, so nothing
        // has opened five seconds later.
        activity = check("http://good.example/");
        activity.autoVisitCheckBox.setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Reading with a default of true shows that unchecking wrote false rather than leaving the
        // key unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_auto_visit", true));
    }

    @Test
    public void unreachableServiceOrShortenerShowsTheErrorDialogWhichCloses() throws Exception {
        // The shortener cannot resolve this short link, so the error dialog's message starts with
        // the shortener text.
        SafeWebActivity activity = check("http://bit.ly/nowhere");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().startsWith(
                activity.getString(R.string.error_cant_connect_to_shortener)));

        // With the rating server stopped, checking a normal link fails; the finally block restarts
        // the server even if check throws, so later tests and stopServers find one running.
        rating.stop();
        try {
            activity = check("http://good.example/");
        } finally {
            rating = new WebRatingServer().start();
        }
        error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().startsWith(
                activity.getString(R.string.error_cant_connect_to_safeweb)));
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenThatGoesAwayDropsTheLateAnswer() {
        // Built and set up without waiting, so the check may still be in progress when the screen
        // is finished, paused and stopped.
        ActivityController<SafeWebActivity> screen = Robolectric.buildActivity(SafeWebActivity.class,
                new Intent(context, SafeWebActivity.class).putExtra("SafeWeb.urlquery", "http://good.example/")).setup();
        screen.get().finish();
        screen.pause().stop();
        // the controller tells the screen of its answer, and the screen is destroyed before it hears
        screen.get().updateHandler.sendEmptyMessage(2);
        // Nothing drains the main looper between the send and destroy, so message 2 is still
        // queued, and the assertion shows that destroy removes it.
        screen.destroy();
        assertFalse(screen.get().updateHandler.hasMessages(2));
    }

    @Test
    public void shortenerHostsMatchTheListAndItsSubdomainsOnly() {
        // Matching ignores case, accepts subdomains and a link with no scheme, rejects hosts that
        // only contain or extend a listed name, and gives false for null.
        assertTrue(RatingHelper.isShortenerUrl("http://bit.ly/x"));
        assertTrue(RatingHelper.isShortenerUrl("https://M.Bit.ly/x"));
        assertTrue(RatingHelper.isShortenerUrl("bit.ly/x"));
        assertFalse(RatingHelper.isShortenerUrl("http://notbit.ly/x"));
        assertFalse(RatingHelper.isShortenerUrl("http://bit.ly.example/x"));
        assertFalse(RatingHelper.isShortenerUrl(null));
    }
}
