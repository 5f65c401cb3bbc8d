/*
 * Drawer toggle that reapplies the capture activity's current flash setting each time the
 * navigation drawer finishes opening or closing, by passing the activity's flashOn field back to
 * setFlashEnabled. The capture activity is kept for those calls, while hostActivity goes to the
 * toggle's constructor.
 */
package com.lanretro.norton.snap;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class DrawerToggleListener extends ActionBarDrawerToggle
{
    final SnapCaptureActivity activity;

    DrawerToggleListener(final SnapCaptureActivity activity, final Activity hostActivity, final DrawerLayout drawerLayout, final int openDescRes, final int closeDescRes) {
        super(hostActivity, drawerLayout, openDescRes, closeDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(final View view) {
        this.activity.setFlashEnabled(this.activity.flashOn);
    }

    @Override
    public void onDrawerClosed(final View view) {
        this.activity.setFlashEnabled(this.activity.flashOn);
    }
}
