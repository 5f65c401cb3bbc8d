/*
 * When the bad-site warning is cancelled, clears showResultsMessage. This matches Back, and
 * nothing is opened.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * The bad-site warning cancelled: the site stays closed.
 */
class DismissCancelListener implements DialogInterface.OnCancelListener
{
    final SafeWebActivity activity;

    DismissCancelListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.activity.showResultsMessage = false;
    }
}
