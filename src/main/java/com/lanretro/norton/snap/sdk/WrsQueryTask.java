package com.lanretro.norton.snap.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.lanretro.log.Logger;

final class WrsQueryTask implements Runnable {
    final long queryDate;
    final Context context;
    final long queryCount;

    WrsQueryTask( long queryDate, Context context, long queryCount) {
            this.queryDate = queryDate;
            this.context = context;
            this.queryCount = queryCount;
    }

    public void run() {
        Logger.verbose("NortonPing", String.format("OnWRSQueried(%d)", queryDate));

        PingDatabase database = PingDatabase.getInstance(context);

        ContentValues values = new ContentValues();
        values.put("A", "wrs_query");
        values.put("B", Long.toString( queryDate));
        values.put("C", queryCount);
        // The key must match the text form stored in B. A repeat query for the same date replaces
        // the stored count.
        database.upsertRow("16002", "A=? AND B=?", new String[] {"wrs_query", Long.toString( queryDate)}, values);
    }
}
