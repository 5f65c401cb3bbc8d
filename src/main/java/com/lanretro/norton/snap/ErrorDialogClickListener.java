/*
 * Finishes the owning activity when the dialog's button is pressed; which button it was makes no
 * difference.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * Close in SafeWeb's error dialog: the screen closes.
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener
{
    final SafeWebActivity activity;

    ErrorDialogClickListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.finish();
    }
}
