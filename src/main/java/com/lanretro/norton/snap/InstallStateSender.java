/*
 * Reacts to package added and removed broadcasts and ignores unknown packages. For a known one it
 * stores the installed flag, true only for ACTION_PACKAGE_ADDED, then sends a local broadcast so
 * in-app listeners can refresh.
 */
package com.lanretro.norton.snap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hears packages being added or removed; for one of the sibling apps it saves the new installed
 * flag and tells the capture screen's drawer through INSTALL_STATE_CHANGED.
 */
public class InstallStateSender extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is the scheme-specific part of the intent's package: data URI.
        final String packageName = intent.getData().getSchemeSpecificPart();
        if (!InstalledAppsHelper.isKnownSymantecApp(packageName)) {
            return;
        }
        InstalledAppsHelper.saveInstalledAppFlag(context,
                Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()), packageName);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.lanretro.norton.snap.INSTALL_STATE_CHANGED"));
    }
}
