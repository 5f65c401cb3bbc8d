/*
 * Turns on the Up display of the platform action bar when the activity has one; an activity
 * without an action bar is left unchanged.
 */
package com.lanretro.norton.snap;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Shows the action bar's Up arrow on the older screens, which answer it on android.R.id.home.
 */
class ScreenTracker
{
    static void attach(final Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
