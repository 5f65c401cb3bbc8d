/*
 * Hands the activity's finalUri, as a string, to its shareUrl; finalUri must already be set by the
 * time the share row is tapped.
 */
package com.lanretro.norton.snap;

import android.view.View;

/**
 * The share row: offers the checked link to other apps.
 */
class ShareClickListener implements View.OnClickListener
{
    final SafeWebActivity activity;

    ShareClickListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.shareUrl(this.activity.finalUri.toString());
    }
}
