/*
 * Keeps an on/off flag for pings in a private preferences file and hands scheduling and sending to
 * the sdk class of the same name. refresh reads the flag and sends nothing unless setEnabled has
 * stored true.
 */
package com.lanretro.mobilesecurity.ping;

import android.content.Context;

/**
 * The older receivers' ping switch. The pings themselves are the sdk's; the flag is kept in the
 * "NortonPing" preferences and is off until something turns it on.
 */
public class PingHelper {
    private static final String ENABLED = "PingEnabled";

    public static void setEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so a refresh that runs right after this sees the new value.
        context.getSharedPreferences("NortonPing", Context.MODE_PRIVATE).edit().putBoolean(ENABLED, enabled).commit();
    }

    public static void schedule(Context context) {
        com.lanretro.norton.snap.sdk.PingHelper.scheduleWeeklyPing(context);
    }

    /** Sends the weekly ping when pinging is on; the sdk sends it at most once a week. */
    public static void refresh(Context context) {
        if (context.getSharedPreferences("NortonPing", Context.MODE_PRIVATE).getBoolean(ENABLED, false)) {
            com.lanretro.norton.snap.sdk.PingHelper.sendPingNow(context);
        }
    }
}
