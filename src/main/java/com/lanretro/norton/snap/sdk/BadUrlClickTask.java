/*
 * Records a bad-URL click in the "16002" table as a "bad_url_clicked" row holding the URL and IP;
 * it runs on TelemetryReporter's worker thread.
 */
package com.lanretro.norton.snap.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.lanretro.log.Logger;

final class BadUrlClickTask implements Runnable {
	final String  url;
	final Context context;
	final String  ip;

	BadUrlClickTask( String url, Context context, String ip) {
		this.url = url;
		this.context = context;
		this.ip = ip;
	}

	public void run() {
		Logger.verbose("NortonPing", String.format("OnBadURLClicked(%s)", url));

        PingDatabase database = PingDatabase.getInstance(context);

        ContentValues values = new ContentValues();
        values.put("A", "bad_url_clicked");
        values.put("B", url);
        values.put("C", ip);
        // The selection keys on kind and URL, not IP, so repeat clicks on one URL target the same
        // row.
        database.upsertRow("16002", "A=? AND B=?", new String[] {"bad_url_clicked", url}, values);
	}
}
