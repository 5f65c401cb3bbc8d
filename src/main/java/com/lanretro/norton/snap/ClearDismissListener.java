/*
 * When the clear-history dialog is cancelled, for example by Back, resets clearPending so that no
 * clear stays pending and nothing is deleted.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * The clear-history dialog cancelled: the clear is no longer pending.
 */
class ClearDismissListener implements DialogInterface.OnCancelListener
{
    final HistoryActivity activity;

    ClearDismissListener(final HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.activity.clearPending = false;
    }
}
