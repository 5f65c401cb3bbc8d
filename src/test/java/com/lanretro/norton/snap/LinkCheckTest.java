/*
 * Follows a scanned link from UriPostScanHandler to the result screens, against local rating and
 * shortener servers that each test starts and stops. The handler starts ResultActivity with an
 * integer type. awaitResult pulls these intents from Robolectric in the order they were started,
 * and moves them to shown until the awaited type appears, so a test can assert the full sequence
 * of screens, such as checking then safe. awaitRatingRow waits for the telemetry row a rating
 * queues.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanretro.norton.snap.sdk.PingDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ShortenerServer;
import server.WebRatingServer;

/** A scanned link through UriPostScanHandler to ResultActivity, against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LinkCheckTest {

    /**
     * Extra keys that ResultActivity is started with: the checked link, and the integer result
     * type the tests match on.
     */
    static final String LINK = "com.lanretro.norton.snap.ui.extra.LINK";
    static final String TYPE = "com.lanretro.norton.snap.ui.extra.DIALOG_TYPE";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> started = new ArrayList<Intent>();
    /**
     * Types of every result screen used up so far, in order, so tests can assert the whole
     * sequence and timeouts can report it.
     */
    private final List<Integer> shown = new ArrayList<Integer>();
    private WebRatingServer rating;
    private ShortenerServer shortener;
    private UriPostScanHandler handler;

    @Before
    public void setUp() throws Exception {
        rating = new WebRatingServer().start();
        shortener = new ShortenerServer().start();
        handler = AppComponents.getInstance().getUriPostScanHandler(app);
        // The holder keeps the first test's application; each test has its own.
        handler.context = app;
    }

    @After
    public void tearDown() {
        rating.stop();
        shortener.stop();
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper so callbacks posted from the servers' answers can run,
        // then sleeps 10 ms; after ten seconds it fails with the screens shown and the rating
        // query count.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; result screens shown: " + shown + ", rating queries " + rating.requests());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the result screen of this type; returns the intent that started it. */
    private Intent awaitResult(final int type) throws Exception {
        await(() -> {
            // Robolectric hands out the newest first: keep them oldest first.
            int end = started.size();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
                // Each drained intent is put at the same index, which pushes the newer ones after
                // it: draining C, B, A leaves them as A, B, C.
                started.add(end, intent);
            }
            return started.stream().anyMatch(intent -> intent.getIntExtra(TYPE, -1) == type);
        });
        // Screens of other types ahead of the awaited one leave started but stay in shown; the
        // loop cannot run dry, because await returned only once a matching intent was in the list.
        while (true) {
            Intent intent = started.remove(0);
            shown.add(intent.getIntExtra(TYPE, -1));
            if (intent.getIntExtra(TYPE, -1) == type) {
                return intent;
            }
        }
    }

    /** Waits for the queued rating row (url_rating, link, rating, flag) in the ping database. */
    private void awaitRatingRow(final String link, final int rating, final int flag) throws Exception {
        await(() -> {
            Cursor rows = PingDatabase.getInstance(app).queryRows("16002", "A=? AND B=? AND C=? AND D=?",
                    new String[] {"url_rating", link, "" + rating, "" + flag});
            boolean queued = rows.getCount() > 0;
            rows.close();
            return queued;
        });
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void goodLinkShowsCheckingThenSafeIsCachedAndCounted() throws Exception {
        String link = "http://www.good.example/page";
        handler.scanLink(link);
        assertEquals(link, awaitResult(1).getStringExtra(LINK));
        // The checking screen, type 0, comes first, then the safe result, type 1.
        assertEquals("[0, 1]", shown.toString());
        assertNotNull(AppComponents.getInstance().getCache().lookupReputation(link));
        assertTrue(prefs().getBoolean("first_scan_done", false));
        assertEquals(1, prefs().getLong("query_count", 0));
        assertTrue(prefs().contains("query_date"));
        assertEquals(1, rating.requests());
    }

    @Test
    public void shortenedLinkIsFollowedToItsTarget() throws Exception {
        handler.scanLink("http://bit.ly/hop");
        // The shortened link is followed first, and the result carries the target rather than the
        // scanned link.
        assertEquals("http://www.good.example/moved", awaitResult(1).getStringExtra(LINK));
        assertEquals("[0, 1]", shown.toString());
    }

    @Test
    public void badLinkIsDangerousAndUnknownLinkUntested() throws Exception {
        handler.scanLink("http://bad.example/x");
        assertEquals("http://bad.example/x", awaitResult(3).getStringExtra(LINK));
        handler.scanLink("http://unknown.example/");
        awaitResult(2);
        // Each scan shows its own checking screen before its result: 3 for the bad link, 2 for the
        // unknown one.
        assertEquals("[0, 3, 0, 2]", shown.toString());
    }

    @Test
    public void unreachableServiceQueuesRatingFive() throws Exception {
        rating.stop();
        handler.scanLink("http://good.example/down");
        awaitResult(5);
        awaitRatingRow("http://good.example/down", 5, 1);
        // an unknown host (Volley's message names its cause) is no connection
        new UriScanCallback(handler).onFailure(null, "http://good.example/down", null,
                "java.net.UnknownHostException: webrating.example");
        // Calling the callback directly with that failure text makes the handler show type 4
        // rather than 5.
        awaitResult(4);
    }

    @Test
    public void secondScanAnswersFromTheCache() throws Exception {
        handler.scanLink("http://good.example/twice");
        awaitResult(1);
        handler.scanLink("http://good.example/twice");
        awaitResult(1);
        // The second scan shows no checking screen and sends no second query: the answer came from
        // the cache that the first scan filled.
        assertEquals("[0, 1, 1]", shown.toString());
        assertEquals(1, rating.requests());
    }

    @Test
    public void queryLimitQueuesRatingFiveFiveWithoutAQuery() throws Exception {
        // 50 queries stamped now put the counter at its limit, so the link gets rating 5 with flag
        // 5 and neither a query nor a screen.
        prefs().edit().putLong("query_count", 50).putLong("query_date", System.currentTimeMillis()).apply();
        handler.scanLink("http://good.example/limit");
        awaitRatingRow("http://good.example/limit", 5, 5);
        assertEquals(0, rating.requests());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelWhileCheckingSwallowsTheNextResult() throws Exception {
        String link = "http://good.example/cancel";
        // The checking screen is up before the scan: starting it runs the main looper, which
        // could take the answer before the cancel.
        ResultActivity checking = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra(LINK, link).putExtra(TYPE, 0)).setup().get();
        handler.scanLink(link);
        awaitResult(0);
        checking.findViewById(R.id.cancel_btn).performClick();
        // The answer still arrives and queues rating 1 with flag 0, but the cancel kept its result
        // screen from starting.
        awaitRatingRow(link, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started.isEmpty() && shadowOf(app).getNextStartedActivity() == null);
        handler.scanLink(link);
        awaitResult(1);
        // a cancel that comes after the result showed leaves the next scan's result alone
        handler.cancelScan();
        handler.scanLink(link);
        awaitResult(1);
    }

    @Test
    public void ratingLettersMapToResultTypesAndTelemetryRatings() throws Exception {
        // The arrays trace each letter: x gives type 2 and rating 4, R and g give type 1 with
        // ratings 0 and 1, and b and w give type 3 with ratings 2 and 3.
        String[] letters = {"x", "R", "g", "b", "w"};
        int[] ratings = {4, 0, 1, 2, 3};
        int[] types = {2, 1, 1, 3, 3};
        for (int i = 0; i < letters.length; i++) {
            // Setting the link and calling parseResponse directly skips the network; each round
            // uses a new link, so rows from earlier rounds cannot match.
            handler.link = "http://letters.example/" + i;
            handler.parseResponse("<symantec><site id=\"letters.example/\" r=\"" + letters[i] + "\"/></symantec>");
            awaitResult(types[i]);
            awaitRatingRow(handler.link, ratings[i], 0);
            // Only safe and dangerous results mark the first scan done.
            assertEquals(i > 0, prefs().contains("first_scan_done"));
        }
    }
}
