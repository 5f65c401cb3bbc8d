/*
 * Opens finalUri despite the warning, after first clearing showResultsMessage.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;

/**
 * "Open" in the bad-site warning: opens the site anyway.
 */
class OpenBrowserClickListener implements DialogInterface.OnClickListener
{
    final SafeWebActivity activity;

    OpenBrowserClickListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.showResultsMessage = false;
        this.activity.launchUri(this.activity.finalUri);
    }
}
