/*
 * Robolectric tests of BriefLoader's constructor. It must run on the main thread, it refuses each
 * missing argument, and it sends the whole link to a local WebRatingServer for rating. The rating
 * test idles the main looper between short sleeps so that callbacks posted there can run.
 */
package com.lanretro.brief;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanretro.brief.exception.IllegalThreadException;
import com.lanretro.brief.exception.InvalidArgumentsException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.WebRatingServer;

@RunWith(RobolectricTestRunner.class)
public class BriefLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A callback that ignores both answers, for the tests that only check the constructor's
     * refusals.
     */
    private final BriefCallback callback = new BriefCallback() {
        public void onSuccess(BriefLoader loader, String url, String userAgent, String brief) { }
        public void onFailure(BriefLoader loader, String url, String userAgent, String message) { }
    };

    @Test
    public void offTheMainThreadFailsBeforeTheArgumentsAreChecked() throws Exception {
        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // All-null arguments would also be invalid, so getting IllegalThreadException
                    // shows that the thread check comes first.
                    new BriefLoader(null, null, null, null);
                } catch (Throwable t) {
                    thrown.set(t);
                }
            }
        });
        thread.start();
        thread.join();
        // The failure message shows what was thrown, or null when nothing was.
        assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof IllegalThreadException);
    }

    @Test
    public void eachMissingArgumentIsRefused() {
        expectInvalid(null, "http://good.example/", "agent", callback);
        // An empty website counts as missing, not only a null one.
        expectInvalid(context, "", "agent", callback);
        expectInvalid(context, "http://good.example/", null, callback);
        expectInvalid(context, "http://good.example/", "agent", null);
    }

    @Test
    public void theWholeLinkIsRated() throws Exception {
        final AtomicReference<String> brief = new AtomicReference<String>();
        WebRatingServer rating = new WebRatingServer().start();
        try {
            new BriefLoader(context, "http://good.example/a&b", "agent", new BriefCallback() {
                public void onSuccess(BriefLoader loader, String url, String userAgent, String response) {
                    brief.set(response);
                }
                public void onFailure(BriefLoader loader, String url, String userAgent, String message) {
                    brief.set(message);
                }
            });
            // Waits at most 400 × 25 ms, about 10 seconds, for either callback; both callbacks
            // write to the same reference.
            for (int i = 0; i < 400 && brief.get() == null; i++) {
                Thread.sleep(25);
                // Runs whatever is queued on the main looper so that a callback posted there can
                // arrive.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped even when the wait throws, so the server never outlives the test.
            rating.stop();
        }
        // the '&' stays in the link: the service rates good.example/a&b, not good.example/a
        assertTrue(brief.get(), brief.get().contains("id=\"good.example/a&amp;b\""));
    }

    /**
     * Passes only when the constructor throws InvalidArgumentsException; any other exception
     * escapes and fails the test as well.
     */
    private static void expectInvalid(Context context, String website, String userAgent, BriefCallback callback) {
        try {
            new BriefLoader(context, website, userAgent, callback);
            fail("accepted " + website + ", " + userAgent + ", " + callback);
        } catch (InvalidArgumentsException expected) {
        }
    }
}
