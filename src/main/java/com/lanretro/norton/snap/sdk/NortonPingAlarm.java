/*
 * On each alarm this triggers a ping, sends pending pings now, starts the weekly telemetry ping,
 * and schedules the next weekly alarm.
 */
package com.lanretro.norton.snap.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NortonPingAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PingHelper.triggerPing(context, false, false);
        PingHelper.sendPingNow(context);
        TelemetryReporter.startWeeklyPing(context);
        PingHelper.scheduleWeeklyPing(context);
    }
}
