/*
 * When the error dialog's button is pressed, forgets the message in both the field and the saved
 * bundle, the same way CancelDialogListener does on a cancel.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * Close button of the error dialog: the kept message is cleared, so a recreation does not show it
 * again.
 */
class CloseDialogListener implements DialogInterface.OnClickListener
{
    final Base_Activity activity;

    CloseDialogListener(final Base_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.errorMessage = null;
        this.activity.savedState.remove("snap.error_msg");
    }
}
