/*
 * Broadcast receiver that asks the capture activity's navigation drawer to refresh when an
 * INSTALL_STATE_CHANGED broadcast arrives. It forwards only while the activity's installReceiver
 * field is non-null and ignores every other action.
 */
package com.lanretro.norton.snap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InstallStateReceiver extends BroadcastReceiver
{
    final SnapCaptureActivity activity;

    InstallStateReceiver(final SnapCaptureActivity activity) {
        this.activity = activity;
    }

    public void onReceive(final Context context, final Intent intent) {
        if (this.activity.installReceiver != null && intent.getAction().equals("com.lanretro.norton.snap.INSTALL_STATE_CHANGED")) {
            this.activity.navigationDrawer.onInstallStateChanged();
        }
    }
}
