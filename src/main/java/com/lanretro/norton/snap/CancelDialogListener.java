/*
 * When the error dialog is cancelled, drops the message from both the activity field and the saved
 * bundle under "snap.error_msg".
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * Cancel of the error dialog: the kept message is cleared, so a recreation does not show it again.
 */
class CancelDialogListener implements DialogInterface.OnCancelListener
{
    final Base_Activity activity;

    CancelDialogListener(final Base_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.activity.errorMessage = null;
        // Clearing only the field would leave the key behind in savedState.
        this.activity.savedState.remove("snap.error_msg");
    }
}
