/*
 * Builds the page address by appending finalUri's host to the rating_page_url string, so the path
 * of the checked link plays no part.
 */
package com.lanretro.norton.snap;

import android.net.Uri;
import android.view.View;

/**
 * The rating row: opens the rating service's page for the site.
 */
class RatingClickListener implements View.OnClickListener
{
    final SafeWebActivity activity;

    RatingClickListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.launchUri(Uri.parse(this.activity.getString(R.string.rating_page_url)
                + this.activity.finalUri.getHost()));
    }
}
