/*
 * On a click, passes the feedback_snap_url string resource to the activity's launchUriResource.
 */
package com.lanretro.norton.snap;

import android.view.View;

/**
 * The feedback row: opens the feedback page.
 */
class FeedbackClickListener implements View.OnClickListener
{
    final SafeWebActivity activity;

    FeedbackClickListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.launchUriResource(R.string.feedback_snap_url);
    }
}
