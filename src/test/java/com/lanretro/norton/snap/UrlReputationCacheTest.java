/*
 * Tests of UrlReputationCache, which keeps rating responses under the normalized site they name.
 * Lookups fall back from a link's full path to shorter paths and then to parent domains. Replies
 * are built by response, and store caches one and returns its text, so a lookup's result can be
 * compared with the exact reply stored.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UrlReputationCacheTest {

    private final UrlReputationCache cache = new UrlReputationCache();

    private static String response(String key, String site, String lifetime) {
        // Both lifetimes take the same value, and the site attribute's name is passed in: store
        // uses id for positive entries and nc for negative ones.
        return "<symantec cacheP=\"" + lifetime + "\" cacheN=\"" + lifetime + "\"><site " + key + "=\"" + site
                + "\" r=\"g\"/></symantec>";
    }

    private String store(boolean positive, String site) {
        String response = response(positive ? "id" : "nc", site, "60");
        assertTrue(cache.cacheResponse(response));
        return response;
    }

    @Test
    public void normalizesHostCaseWwwIdnDecodingAndPath() {
        // Scheme, host case, a leading www, repeated slashes, query and fragment are all dropped;
        // percent escapes are decoded, a non-ASCII host turns into its ASCII form, and a file link
        // gives an empty string.
        assertEquals("example.com/a/b", cache.normalizeUrl("HTTP://WWW.Example.COM//a//b?q=1#top"));
        assertEquals("example.com/", cache.normalizeUrl("https://ex%61mple.com"));
        assertEquals("xn--bcher-kva.example/", cache.normalizeUrl("http://b\u00fccher.example"));
        assertEquals("", cache.normalizeUrl("file:///sdcard/a"));
    }

    @Test
    public void fallsBackToPathPrefixesThenParentDomains() {
        String path = store(true, "example.com/a");
        // A path entry covers deeper paths and a domain entry covers any subdomain; with no match
        // the lookup gives null.
        assertEquals(path, cache.lookupReputation("http://example.com/a/b/c"));
        String domain = store(true, "example.org");
        assertEquals(domain, cache.lookupReputation("http://deep.sub.example.org/x"));
        assertNull(cache.lookupReputation("http://example.net/a"));
    }

    @Test
    public void positiveEntriesWinOverNegativeOnes() {
        // The negative entry is more specific, yet the positive prefix entry is what the lookup
        // returns.
        store(false, "example.com/a/b");
        String positive = store(true, "example.com/a");
        assertEquals(positive, cache.lookupReputation("http://example.com/a/b"));
        // A negative path entry is kept only while no domain entry is found.
        String negative = store(false, "example.org/a");
        assertEquals(negative, cache.lookupReputation("http://example.org/a/b"));
        // Even a negative entry for the top-level domain replaces the negative path entry in the
        // answer.
        String domain = store(false, "org");
        assertEquals(domain, cache.lookupReputation("http://example.org/a/b"));
    }

    @Test
    public void entriesExpireAfterTheirLifetime() {
        // Lifetime 2 is in seconds of Robolectric's SystemClock: the entry is there after one
        // second and gone at exactly two.
        assertTrue(cache.cacheResponse(response("id", "example.com/", "2")));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(cache.lookupReputation("http://example.com") != null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(cache.lookupReputation("http://example.com"));
    }

    @Test
    public void refusesBadResponses() {
        // Empty, truncated, site-less, non-numeric or zero lifetime, and empty-site replies are
        // all refused, and none of them leaves an entry behind.
        assertFalse(cache.cacheResponse(""));
        assertFalse(cache.cacheResponse("<symantec cacheP=\"60\"><site id=\"a.example/\""));
        assertFalse(cache.cacheResponse("<symantec cacheP=\"60\"></symantec>"));
        assertFalse(cache.cacheResponse(response("id", "a.example/", "soon")));
        assertFalse(cache.cacheResponse(response("id", "a.example/", "0")));
        assertFalse(cache.cacheResponse(response("id", "", "60")));
        assertNull(cache.lookupReputation("http://a.example/"));
    }

    @Test
    public void removeSchemeDropsOnlyALeadingScheme() {
        // Only the leading scheme is removed; one inside the query stays, and a link without a
        // scheme comes back unchanged.
        assertEquals("bit.ly/abc", cache.removeScheme("http://bit.ly/abc"));
        assertEquals("bit.ly/x?u=http://y", cache.removeScheme("https://bit.ly/x?u=http://y"));
        assertEquals("bit.ly/abc", cache.removeScheme("bit.ly/abc"));
    }
}
