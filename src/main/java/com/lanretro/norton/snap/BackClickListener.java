/*
 * When the warning's Back button is pressed, clears the activity's showResultsMessage flag. Unlike
 * OpenBrowserClickListener, it launches nothing.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * "Back" in the bad-site warning: the site stays closed.
 */
class BackClickListener implements DialogInterface.OnClickListener
{
    final SafeWebActivity activity;

    BackClickListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.showResultsMessage = false;
    }
}
