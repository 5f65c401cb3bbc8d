/*
 * On any broadcast it gets, this receiver logs and asks PingHelper to schedule the weekly ping
 * again; the intent is not read.
 */
package com.lanretro.norton.snap.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.log.Logger;

public class TimeChangedReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("TimeChangedReceiver", "regAlarm called");
        PingHelper.scheduleWeeklyPing(context);
    }
}
