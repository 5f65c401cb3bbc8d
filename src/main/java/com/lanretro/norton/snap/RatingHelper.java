/*
 * Holds the rating codes that rating-service answers are mapped to, plus two checks on a link. One
 * reads the shortened flag from a results Bundle. The other matches a link's host against the
 * shortener domains that AppComponents supplies.
 */
package com.lanretro.norton.snap;

import android.net.Uri;
import android.os.Bundle;

/**
 * The ratings that SafeWeb shows, and the checks on shortened links.
 */
class RatingHelper
{
    /**
     * Rating codes 1 to 6; SafeWebController.onSuccess stores one of them in the results Bundle.
     */
    static final int RATING_SECURE = 1;
    static final int RATING_GOOD = 2;
    static final int RATING_BAD = 3;
    static final int RATING_WARNING = 4;
    static final int RATING_UNKNOWN = 5;
    static final int RATING_ERROR = 6;

    /**
     * @return true when the checked link was a shortened one that led elsewhere
     */
    static boolean isShortened(final Bundle results) {
        return results.getBoolean("SafeWeb.shortened");
    }

    /**
     * @return true when the link's host is, or is under, a domain of the shortener list
     */
    static boolean isShortenerUrl(final String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        if (host == null) {
            return false;
        }
        // The host is lower-cased and given a leading dot before the suffix test, but the list
        // entries are compared as they stand. An entry such as ".example.com" then matches both
        // example.com and a.example.com.
        host = "." + host.toLowerCase();
        for (String domain : AppComponents.getInstance().getShortenerDomains()) {
            if (host.endsWith(domain)) {
                return true;
            }
        }
        return false;
    }
}
