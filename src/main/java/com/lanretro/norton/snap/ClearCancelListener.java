/*
 * When No is pressed, resets the history screen's clearPending flag and leaves the history as it
 * is.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * "No" in the clear-history dialog: the clear is no longer pending.
 */
class ClearCancelListener implements DialogInterface.OnClickListener
{
    final HistoryActivity activity;

    ClearCancelListener(final HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Nothing is deleted here; only the pending state ends.
        this.activity.clearPending = false;
    }
}
