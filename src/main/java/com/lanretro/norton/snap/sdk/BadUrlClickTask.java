package com.lanretro.norton.snap.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.lanretro.log.Logger;

final class BadUrlClickTask implements Runnable {
	final String  url;
	final Context context;
	final String  ip;

	BadUrlClickTask( String u, Context c, String ip2) {
		url = u;
		context = c;
		ip = ip2;
	}

	public void run() {
		Logger.verbose("NortonPing", String.format("OnBadURLClicked(%s)", url));

        PingDatabase database = PingDatabase.getInstance(context);

        ContentValues values = new ContentValues();
        values.put("A", "bad_url_clicked");
        values.put("B", url);
        values.put("C", ip);
        // There is one row per URL, so a repeat click overwrites C with the latest ip.
        database.upsertRow("16002", "A=? AND B=?", new String[] {"bad_url_clicked", url}, values);
	}
}
