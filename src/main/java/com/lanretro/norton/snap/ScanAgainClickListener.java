/*
 * Starts SnapCaptureActivity from the given activity and then finishes that activity, so the
 * scanner takes the place of the current screen instead of stacking on top of it.
 */
package com.lanretro.norton.snap;

import android.content.Intent;
import android.view.View;

/**
 * "Scan again": starts the scanner and closes the screen.
 */
class ScanAgainClickListener implements View.OnClickListener
{
    final Base_Activity activity;

    ScanAgainClickListener(final Base_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.startActivity(new Intent(this.activity, SnapCaptureActivity.class));
        this.activity.finish();
    }
}
