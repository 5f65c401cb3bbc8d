/*
 * Drives a reputation check for a scanned link and opens the result screen. scanLink stores the
 * link, clears any pending cancel, and then either parses a cached response at once or starts a
 * UrlResolveTask with this handler. performQuery counts and reports the query and loads the
 * response through BriefLoader; UriScanCallback then passes a success to parseResponse or shows an
 * error dialog. parseResponse turns the site rating into a dialog type, and showResultDialog
 * starts ResultActivity with the link and that type unless a cancel is pending. The link and the
 * cancel flag are shared by these steps, so a new scanLink replaces the link used by any result
 * still arriving.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanretro.brief.BriefLoader;
import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class UriPostScanHandler {
	
	/**
	 * Sent as the user agent for reputation queries; it includes the device's Android release.
	 */
	private static final String USER_AGENT = "NortonSnap/2.0.0.71/Android/" + Build.VERSION.RELEASE;

	Context context;
    String link;
    private boolean cancelRequested;

	UriPostScanHandler(Context context) {
		this.context = context;
	}

    /**
     * A pending cancel swallows exactly one result and is then cleared, so the next scan shows
     * normally; a new scan also clears a cancel that no result took.
     */
    void showResultDialog(int dialog) {
        if (cancelRequested) {
            Logger.debug("URIPostScanHandler", "Scan cancel requested");
            cancelRequested = false;
        }
        else {
            Intent intent = new Intent();
            intent.setClassName(context, ResultActivity.class.getName());
            intent.putExtra("com.lanretro.norton.snap.ui.extra.LINK", link);
            // NEW_TASK with CLEAR_TASK starts the result screen in a fresh task, removing earlier
            // screens in that task; NEW_TASK also lets a non-activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("com.lanretro.norton.snap.ui.extra.DIALOG_TYPE", dialog);
            context.startActivity(intent);
        }
	}
	
	final void performQuery() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // On the first query no query_date exists, so the current time is read and then stored.
        // Afterwards the stored date is only read and written back unchanged.
        long queryDate = prefs.getLong("query_date", Calendar.getInstance().getTimeInMillis());
        long queryCount = prefs.getLong("query_count", 0);
        // Counts this query for the daily limit that UrlResolveTask checks.
        prefs.edit().putLong("query_count", queryCount + 1).putLong("query_date", queryDate).apply();
        // Reports the count as it was before this query, for example 0 on the very first query.
        TelemetryReporter.sendWrsQuery(context, queryDate, queryCount);
        // The loader is not kept. Results come back through UriScanCallback, which caches a
        // successful response and calls parseResponse.
        new BriefLoader(context, link, USER_AGENT, new UriScanCallback(this));
	}

    final void parseResponse(String response) {
        Logger.debug("URIPostScanHandler", response);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException ignored) {
                // The platform parser does not know this feature
            }
            DocumentBuilder db;
            
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response));

            Document doc = db.parse(is);
            // Only the first site element is used. With none, item(0) gives null and no dialog is
            // shown.
            Element siteElement = (Element) doc.getElementsByTagName("site").item(0);
            if (siteElement != null) {
                String rValue = siteElement.getAttribute("r");
                int dialog = handleColorCategory(rValue);
                // Types 1 and 3 (ratings r, g, b and w) mark the first scan done, which lets the
                // rate prompt's first-time check pass; type 2 does not.
                if (dialog == 1 || dialog == 3) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean firstScanDone = prefs.contains("first_scan_done");
                    // Checked first, so the flag is written only once.
                    if (!firstScanDone) {
                        AppComponents.getInstance().getRatePromptManager().markFirstScanDone(context);
                    }
                }
                showResultDialog(dialog);
            }

        }
        catch (ParserConfigurationException e) {
            Logger.error("URIPostScanHandler", e.getMessage());
        }
        catch (SAXException e) {
            Logger.error("URIPostScanHandler", e.getMessage());
        }
        catch (IOException e) {
            Logger.error("URIPostScanHandler", e.getMessage());
        }
    }

    /**
     * Reports the site's rating letter and maps it to a result dialog type:
     * r and g give 1, b and w give 3, anything else gives 2.
     */
    private int handleColorCategory(String color) {
        // Telemetry codes differ from dialog types: r sends 0, g sends 1, b sends 2, w sends 3 and
        // anything else sends 4.
        int dialog = 1;
        // Lowercasing makes "R" match "r". An absent attribute matches none of the letters and
        // falls through to the last branch.
        if (!TextUtils.isEmpty(color)) {
            color = color.toLowerCase();
        }
        if (color.equals("r")) {
            TelemetryReporter.sendUrlRating(context, link, 0);
        }
        else if (color.equals("g")) {
            TelemetryReporter.sendUrlRating(context, link, 1);
        }
        else if (color.equals("b")) {
            TelemetryReporter.sendUrlRating(context, link, 2);
            dialog = 3;
        }
        else if (color.equals("w")) {
            TelemetryReporter.sendUrlRating(context, link, 3);
            dialog = 3;
        }
        else {
            TelemetryReporter.sendUrlRating(context, link, 4);
            dialog = 2;
        }
        return dialog;
    }

    /**
     * Shows the result screen for a link directly with dialog type 0, skipping both the reputation
     * query and the cancel flag. CLEAR_TOP brings back an existing ResultActivity in the task
     * instead of clearing the whole task as showResultDialog does.
     */
    final void showLinkResult(String link) {
        Intent intent = new Intent();
        intent.setClassName(context, ResultActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.lanretro.norton.snap.ui.extra.LINK", link);
        intent.putExtra("com.lanretro.norton.snap.ui.extra.DIALOG_TYPE", 0);
        context.startActivity(intent);
    }

    /**
     * Only sets the flag. A query already running still completes, and its result is dropped in
     * showResultDialog.
     */
    void cancelScan() {
        cancelRequested = true;
    }

    void scanLink(String link) {
        this.link = link;
        cancelRequested = false;
        UrlReputationCache cache = AppComponents.getInstance().getCache();
        // A cached response skips the network and is parsed on the calling thread.
        String response = cache.lookupReputation(this.link);
        if (response == null) {
            UrlResolveTask resolveTask = new UrlResolveTask(this);
            resolveTask.execute();
        }
        else {
            parseResponse(response);
        }
    }
}
