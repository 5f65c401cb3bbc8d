/*
 * Runs one link check. reset reads the link from the activity's intent and follows redirects with
 * UrlResolveTask on a background thread. On the main thread, askRating stores the final link and
 * either fails on a link still on a shortener or starts a BriefLoader with this object as
 * callback. onSuccess, onFailure and fail write the outcome into the results Bundle, and finish
 * sets the state and sends it as an empty message to the registered Handler.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanretro.brief.BriefCallback;
import com.lanretro.brief.BriefLoader;
import com.lanretro.log.Logger;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Checks SafeWeb's link: follows a shortener's redirects, then asks the rating service. State 0 is
 * new, 1 querying, 2 results, 3 error; the registered Handler is told of each answer. It is kept
 * across a recreation of the screen (onRetainNonConfigurationInstance).
 */
class SafeWebController implements BriefCallback
{
    final SafeWebActivity activity;
    final Context context;
    final String userAgent;
    /**
     * Bound to the main looper whatever thread builds the controller; the resolve thread and the
     * malformed-link path hand their work back through it.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null between cancelRequest and the next registerHandler; finish then only records the state.
     */
    private Handler handler;
    private int state = 0;
    /**
     * reset replaces this Bundle rather than clearing it, so a Bundle handed out earlier by
     * getResults keeps the old check's entries.
     */
    private Bundle results = new Bundle();
    private Integer count = Integer.valueOf(-2);

    SafeWebController(final SafeWebActivity activity, final Context context, final String version) {
        this.activity = activity;
        this.context = context.getApplicationContext();
        // Sent with each rating request; joins the given version and the device's release string
        // with slashes.
        this.userAgent = "Snap/" + version + "/Android/" + Build.VERSION.RELEASE;
    }

    void registerHandler(final Handler handler) {
        this.handler = handler;
    }

    int getState() {
        return this.state;
    }

    Bundle getResults() {
        return this.results;
    }

    /**
     * The auto-visit countdown: -2 not started, -1 stopped, else the seconds left.
     */
    Integer getCount() {
        return this.count;
    }

    void setCount(final int count) {
        this.count = Integer.valueOf(count);
    }

    /**
     * Starts checking the screen's SafeWeb.urlquery: the redirects are followed on a background
     * thread, the rating is asked on the main thread.
     */
    void reset() {
        // Read again on every reset; a link that java.net.URL refuses fails below with error 2 and
        // no thread is started.
        final String link = this.activity.getIntent().getStringExtra("SafeWeb.urlquery");
        this.results = new Bundle();
        this.results.putString("SafeWeb.urlquery", link);
        this.count = Integer.valueOf(-2);
        // Set before any answer can arrive, so a screen that asks getState right after reset sees
        // querying.
        this.state = 1;
        try {
            // Only a syntax check; the URL object is thrown away.
            new URL(link);
        } catch (MalformedURLException e) {
            // told after the screen has shown its querying state, as any other answer
            mainHandler.post(new Runnable() {
                public void run() {
                    fail(2, null);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // The blocking resolve stays on this named thread; only its result goes back to
                // the main thread, where askRating creates the BriefLoader, which refuses to be
                // built on other threads.
                final String resolved = new UrlResolveTask(null).resolveRedirects(link);
                mainHandler.post(new Runnable() {
                    public void run() {
                        askRating(link, resolved);
                    }
                });
            }
        }, "SafeWeb resolve").start();
    }

    void askRating(final String link, final String resolved) {
        this.results.putString("SafeWeb.urlfinal", resolved);
        this.results.putBoolean("SafeWeb.shortened", !resolved.equals(link));
        // Tested on the resolved link, so a link that still sits on a shortener host after
        // resolving gets error 4 and no rating request.
        if (RatingHelper.isShortenerUrl(resolved)) {
            // the shortener did not tell where its link leads
            fail(4, null);
            return;
        }
        // The loader is not kept; its answer comes back through onSuccess or onFailure on this
        // object.
        new BriefLoader(this.context, resolved, this.userAgent, this);
    }

    /**
     * Error codes set in this class: 1 for a failed rating request, which carries the loader's
     * message; 2 for a malformed link; 4 for an unresolved shortener.
     */
    private void fail(final int error, final String serverError) {
        this.results.putInt("SafeWeb.error", error);
        if (serverError != null) {
            this.results.putString("SafeWeb.servererror", serverError);
        }
        finish(3);
    }

    /**
     * The message's what field is the state number, either 2 or 3 from this class.
     */
    private void finish(final int state) {
        this.state = state;
        if (this.handler != null) {
            this.handler.sendEmptyMessage(state);
        }
    }

    /**
     * The first site element's r letter: r secure, g good, b bad, w warning, else unknown; an
     * answer without a site element is an error rating.
     */
    public void onSuccess(final BriefLoader loader, final String url, final String userAgent, final String response) {
        // Starts as the error rating, so both an unparsable answer and a missing site element
        // leave RATING_ERROR.
        int rating = RatingHelper.RATING_ERROR;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element site = (Element) factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(response)))
                    .getElementsByTagName("site").item(0);
            if (site != null) {
                // getAttribute gives an empty string when r is missing, which falls through to
                // unknown; lower-casing lets "G" count as good.
                String letter = site.getAttribute("r").toLowerCase();
                if (letter.equals("r")) {
                    rating = RatingHelper.RATING_SECURE;
                } else if (letter.equals("g")) {
                    rating = RatingHelper.RATING_GOOD;
                } else if (letter.equals("b")) {
                    rating = RatingHelper.RATING_BAD;
                } else if (letter.equals("w")) {
                    rating = RatingHelper.RATING_WARNING;
                } else {
                    rating = RatingHelper.RATING_UNKNOWN;
                }
            }
        } catch (Exception e) {
            // Any exception, malformed XML included, is only logged; the answer still ends in
            // state 2 with the error rating.
            Logger.error("SafeWebController", "Unreadable rating: " + e.getMessage());
        }
        this.results.putInt("SafeWeb.rating", rating);
        // Every parsed answer, even the error rating, ends in state 2, not in the error state 3.
        finish(2);
    }

    public void onFailure(final BriefLoader loader, final String url, final String userAgent, final String message) {
        // A failed request is error 1 and keeps the loader's message as the server error.
        fail(1, message);
    }

    /**
     * The screen goes away: a late answer, and one told but not yet heard, is kept here but told to
     * no one. A screen that takes this controller over registers its own handler.
     */
    void cancelRequest() {
        if (this.handler != null) {
            // Removing with a null token drops every pending message of this handler, including a
            // state already sent but not yet handled.
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
    }
}
