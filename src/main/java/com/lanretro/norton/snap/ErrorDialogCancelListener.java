/*
 * Finishes the owning activity whenever the dialog it is set on is cancelled, for example by Back
 * or a touch outside.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * The error or progress dialog cancelled: the screen closes.
 */
class ErrorDialogCancelListener implements DialogInterface.OnCancelListener
{
    final SafeWebActivity activity;

    ErrorDialogCancelListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.activity.finish();
    }
}
