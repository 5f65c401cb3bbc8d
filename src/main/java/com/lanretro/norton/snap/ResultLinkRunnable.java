/*
 * Opens the link held in the result activity's LINK extra and logs at error level when no activity
 * can handle it. It then finishes the activity both when the link opened and when no handler was
 * found.
 */
package com.lanretro.norton.snap;

import android.content.ActivityNotFoundException;
import android.util.Log;

import com.lanretro.log.Logger;

class ResultLinkRunnable implements Runnable
{
    final ResultActivity activity;

    ResultLinkRunnable(final ResultActivity resultActivity) {
        this.activity = resultActivity;
    }

    @Override
    public void run() {
        try {
            this.activity.openLink(this.activity.getIntent().getStringExtra("com.lanretro.norton.snap.ui.extra.LINK").toString());
        }
        catch (ActivityNotFoundException ex) {
            if (Logger.isLoggable("ResultActivity", Log.ERROR)) {
                Logger.error("ResultActivity", "No browser activity", ex);
            }
        }
        this.activity.finish();
    }
}
