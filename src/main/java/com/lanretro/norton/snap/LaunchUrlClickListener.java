/*
 * Branches on the activity's isSafe flag: true opens finalUri directly, and false shows the
 * are-you-sure prompt instead.
 */
package com.lanretro.norton.snap;

import android.view.View;

/**
 * The checked link: a safe site opens, any other asks first.
 */
class LaunchUrlClickListener implements View.OnClickListener
{
    final SafeWebActivity activity;

    LaunchUrlClickListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (this.activity.isSafe) {
            this.activity.launchUri(this.activity.finalUri);
        } else {
            this.activity.showAreYouSure();
        }
    }
}
