/*
 * Decides from the default shared preferences whether to show the rate-app prompt, and records the
 * first completed scan. The first prompt shows once first_scan_done exists and no shown count is
 * stored. After that it shows again only when rate_later exists, fewer than three prompts have
 * been counted, and at least a day has passed since prompt_time. Any rate_done key stops the
 * prompt, whatever its value.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

class RatePromptManager
{
    private long getPromptTime(final Context context) {
        // A missing prompt_time reads as 0, so the elapsed time equals the current epoch time and
        // easily passes the one-day check.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("prompt_time", 0L);
    }

    boolean shouldShowRatePrompt(final Context context) {
        boolean show = false;
        final long currentTimeMillis = System.currentTimeMillis();
        final long promptTime = this.getPromptTime(context);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!defaultSharedPreferences.contains("rate_done")) {
            if (defaultSharedPreferences.contains("first_scan_done") && !defaultSharedPreferences.contains("rate_dialog_shown_count")) {
                show = true;
            }
            else if (defaultSharedPreferences.contains("rate_dialog_shown_count") && defaultSharedPreferences.contains("rate_later") && defaultSharedPreferences.getInt("rate_dialog_shown_count", 0) < 3) {
                final long elapsed = currentTimeMillis - promptTime;
                // A day since the last prompt.
                if (elapsed >= DateUtils.DAY_IN_MILLIS) {
                    show = true;
                }
            }
        }
        return show;
    }

    void markFirstScanDone(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_scan_done", true).apply();
    }
}
