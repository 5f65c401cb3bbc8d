package com.lanretro.norton.snap.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.lanretro.log.Logger;

final class WrsQueryTask implements Runnable {
    final long wrsId;
    final Context context;
    final long wrsValue;

    WrsQueryTask( long wrs, Context c, long risk) {
            wrsId = wrs;
            context = c;
            wrsValue = risk;
    }

    public void run() {
        Logger.verbose("NortonPing", String.format("OnWRSQueried(%d)", wrsId));

        PingDatabase database = PingDatabase.getInstance(context);

        ContentValues values = new ContentValues();
        values.put("A", "wrs_query");
        values.put("B", Long.toString( wrsId));
        values.put("C", wrsValue);
        // The key must match the text form stored in B. A repeat query for the same id replaces
        // the stored risk value.
        database.upsertRow("16002", "A=? AND B=?", new String[] {"wrs_query", Long.toString( wrsId)}, values);
    }
}
