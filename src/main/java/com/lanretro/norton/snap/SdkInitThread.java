/*
 * Background thread that schedules the weekly ping and then calls triggerPing once. It uses the
 * application context, so no activity is held while it runs.
 */
package com.lanretro.norton.snap;

import android.content.Context;

import com.lanretro.norton.snap.sdk.PingHelper;

class SdkInitThread extends Thread
{
    private final Context context;

    SdkInitThread(final Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        PingHelper.scheduleWeeklyPing(this.context);
        PingHelper.triggerPing(this.context, false, false);
    }
}
