/*
 * Stores one URL rating on the telemetry worker thread as a "url_rating" row holding the URL, the
 * rating and the flag from queueUrlRating, which is 0 when it comes through sendUrlRating.
 */
package com.lanretro.norton.snap.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.lanretro.log.Logger;

final class UrlRatingTask implements Runnable {
    final String url;
    final int rating;
    final int plusInfo;
    final Context context;

    UrlRatingTask( String url, int rating, int plusInfo, Context context) {
        this.url = url;
        this.rating = rating;
        this.plusInfo = plusInfo;
        this.context = context;
    }

    public void run() {
        Logger.verbose("NortonPing", String.format("url %s get rating: %d get plus info: %d", url, rating, plusInfo));

        ContentValues values = new ContentValues();
        values.put("A", "url_rating");
        values.put("B", url);
        values.put("C", rating);
        values.put("D", plusInfo);
        PingDatabase database = PingDatabase.getInstance(context);
        // The row is inserted with no selection, unlike BadUrlClickTask's upsert, so repeated
        // ratings of one URL are not merged.
        database.insertRow("16002", values);
    }
}
