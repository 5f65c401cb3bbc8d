/*
 * Follows a scanned link through short-link redirects on a background thread, then looks up the
 * link's reputation. doInBackground resolves owner.link. On the main thread, onPostExecute stores
 * any non-empty resolved URL back into owner.link. It then uses a cached reputation if there is
 * one; otherwise, at the daily query limit, it only queues the link for telemetry, and below the
 * limit it shows the link and asks the owner to run a query. Both phases read the owner's link,
 * and the owner's context supplies the preferences.
 */
package com.lanretro.norton.snap;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Calendar;

/**
 * Background task for url resolving
 */
class UrlResolveTask extends AsyncTask<Void, Void, String> {

    final UriPostScanHandler owner;

    UrlResolveTask(UriPostScanHandler owner) {
        this.owner = owner;
    }

    /**
     * Allows 50 queries per window of a day. With no stored date the window starts now, so there is
     * no reset. This method resets the count; performQuery counts each query.
     */
    private boolean isQueryLimitReached() {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(owner.context);

        // E.g. a stored date 25 hours old is over DAY_IN_MILLIS, so the count goes back to 0 and
        // the date becomes now; at 23 hours the stored count stays.
        long currentDate = sharedPref.getLong("query_date",
                Calendar.getInstance().getTimeInMillis());
        long queryCount = sharedPref.getLong("query_count", 0);

        //Reset the query count once more than a day has passed
        //since the stored query date.
        long currentMilliSecond = System.currentTimeMillis();
        if ((currentMilliSecond - currentDate) > DateUtils.DAY_IN_MILLIS) {
            currentDate = System.currentTimeMillis();
            queryCount = 0;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("query_count", queryCount);
            editor.putLong("query_date", currentDate);
            editor.apply();
        }

        // Counts 0 to 49 allow a query; 50 or more block it.
        return (queryCount >= 50);
    }

    private boolean hasShortenerSuffix(String urlString) {
        try{
            // The host gets a leading dot, e.g. a.b becomes .a.b, before it is suffix-matched
            // against each shortener domain.
            urlString = "." + extractHost(urlString);

            for(String s:AppComponents.getInstance().getShortenerDomains()) {
                if(urlString.endsWith(s)) {
                    return true;
                }
            }
        } catch(NullPointerException e) {
            Logger.error("URIPostScanHandler", e.getMessage());
        }
        return false;
    }

    private String extractHost(String link) {
        // The host is the text up to the first slash once the scheme is removed, e.g. a/b/c gives
        // a; with no slash the whole string is returned, port included.
        String url = AppComponents.getInstance().getCache().removeScheme(link);
        int index = url.indexOf("/");
        if (index != -1) {
            return url.substring(0, index);
        }
        return url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Resolve redirects.
        return resolveRedirects(owner.link);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty result keeps the scanned link.
        if (!TextUtils.isEmpty(result)) {
            //Replacing barcode url with resolved one.
            if (!result.equals(owner.link)){
                owner.link = result;
            }
        }

        // A cached reputation takes priority over both the limit check and a network query.
        String data = AppComponents.getInstance().getCache().lookupReputation(owner.link);
        if (data != null) {
            owner.parseResponse(data);
        } else if (isQueryLimitReached()) {
            // At the limit no query is made; the link is only queued for telemetry.
            TelemetryReporter.queueUrlRating(owner.context,
                    owner.link,
                    5,
                    5);
        } else {
            // The link is shown before the query starts.
            owner.showLinkResult(owner.link);
            owner.performQuery();
        }
    }

    /**
     * At most five requests: the loop ends when the host no longer matches a shortener, after two
     * timeouts in total, or on a redirect that cannot be followed, and returns the last URL
     * reached.
     */
    public String resolveRedirects(String urlString) {
        BufferedReader br = null;
        String originalString = urlString;
        int timeOutCount = 0;
        String location = urlString;
        int retryCount = 5;
        boolean retry = true;

        while (retryCount-- > 0 && hasShortenerSuffix(urlString)
               && timeOutCount < 2) {
            try {
                final URL url = new URL(urlString);
                final HttpURLConnection conn =
                        (HttpURLConnection) url.openConnection();

                // HEAD is used until the first EOFException sets retry to false; later requests
                // use GET, and a second EOFException ends the loop.
                conn.setRequestMethod(retry ? "HEAD" : "GET");
                // Redirects are followed by hand so that each hop is checked against the shortener
                // list and counted.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                conn.connect();
                final int code = conn.getResponseCode();

                // A 200 from this one host carries the target in a script variable in the page
                // head, so reading stops at the closing head tag.
                if (code == 200 && url.toString().toLowerCase()
                        .startsWith("http://cli.gs/")) {
                    timeOutCount = 0;
                    br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));

                    final StringBuilder content = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        content.append(line);
                        if (line.contains("</head>")) {
                            break;
                        }
                    }
                    String finalContent = content.toString();
                    int start = finalContent.indexOf(
                            "var destinationURL = \"");
                    int end = -1;
                    if (start != -1) {
                        end = finalContent.indexOf("\"; var ", start);
                    }

                    // E.g. var destinationURL = "a%2Fb"; var x gives the decoded a/b as the next
                    // URL; without both markers in order the loop ends.
                    if (start != -1 && end != -1 && start < end) {
                        urlString = URLDecoder.decode(finalContent.substring(
                                start + "var destinationURL = \"".length(),
                                end), "UTF-8");
                    } else {
                        break;
                    }
                } else if (code == HttpURLConnection.HTTP_MOVED_PERM
                        || code == HttpURLConnection.HTTP_MOVED_TEMP
                        || code == HttpURLConnection.HTTP_SEE_OTHER
                        || code == 307
                        || code == HttpURLConnection.HTTP_MULT_CHOICE) {

                    location = conn.getHeaderField("Location");

                    if (!TextUtils.isEmpty(location)) {
                        // Store-app schemes are rewritten to web URLs so that the URL parser
                        // accepts them.
                        if (location.startsWith("market://")) {
                            location = location.replace("market://",
                                    "https://market.android.com/");
                        }

                        if (location.startsWith("amzn://apps/android")) {
                            location = location.replace("amzn://apps/android",
                                    "http://www.amazon.com/gp/mas/dl/android");
                        }

                        // An unparseable Location is treated as relative: a leading slash joins it
                        // to protocol and host, anything else to protocol, authority and the
                        // current path minus its last segment, e.g. /dir/page with next gives
                        // /dir/next.
                        try {
                            new URL(location);
                        } catch (final MalformedURLException e) {
                            final URL originalUrl = new URL(urlString);
                            String base = location.startsWith("/") ? originalUrl
                                    .getProtocol()
                                    + "://"
                                    + originalUrl.getHost()
                                    : originalUrl.getProtocol() + "://" + originalUrl.getAuthority()
                                    + originalUrl.getPath().replaceFirst("[^/]*$", "");

                            if (!base.endsWith("/")) {
                                base += "/";
                            }

                            if (location.startsWith("/")) {
                                location = location.substring(1,
                                        location.length());
                            }

                            location = base + location;
                            try {
                                new URL(location);
                            } catch (final MalformedURLException f) {
                                break;
                            }

                            // A relative redirect back to the current URL ends the loop instead of
                            // requesting the same page again.
                            if (urlString.equalsIgnoreCase(location)) {
                                if (Logger.isLoggable("URIPostScanHandler", Log.INFO)) {
                                    Log.i("URIPostScanHandler", "Self redirection : "
                                            + location);
                                }
                                break;
                            }
                        }
                    }
                    // A null or empty Location is assigned too; a null one ends the next pass and
                    // leads to the original link being returned.
                    urlString = location;
                } else {
                    break;
                }

            } catch (final UnknownHostException e) {
                // An unknown host ends resolution with the last URL reached.
                if (Logger.isLoggable("URIPostScanHandler", Log.INFO)) {
                    Logger.info("URIPostScanHandler", "No host", e);
                }
                break;
            } catch (final SocketTimeoutException e) {
                if (Logger.isLoggable("URIPostScanHandler", Log.INFO)) {
                    Logger.info("URIPostScanHandler", "Socket timeout", e);
                }
                // The same URL is tried again after a timeout; each try still uses one of the five
                // passes, and the second timeout ends the loop.
                timeOutCount++;
            } catch (final EOFException e) {
                if (Logger.isLoggable("URIPostScanHandler", Log.VERBOSE)) {
                    Logger.verbose("URIPostScanHandler", "Exception", e);
                }
                if (retry) {
                    retry = false;
                } else {
                    break;
                }
            } catch (final Exception e) {
                // Any other failure, such as a bad URL or an I/O error, keeps the last URL
                // reached.
                if (Logger.isLoggable("URIPostScanHandler", Log.VERBOSE)) {
                    Logger.verbose("URIPostScanHandler", "Exception", e);
                }
                break;
            } finally {
                // Closes the page reader, which only the 200 branch opens.
                if (br != null) {
                    try {
                        br.close();
                    } catch (final IOException e) {
                        if (Logger.isLoggable("URIPostScanHandler", Log.ERROR)) {
                            Logger.error("URIPostScanHandler", "Closing error", e);
                        }
                    }
                }
            }
        }
        // Falls back to the scanned link only when urlString has become null.
        return (urlString != null ? urlString : originalString);
    }
}
