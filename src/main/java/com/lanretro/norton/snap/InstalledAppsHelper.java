/*
 * Records in the private installed_apps_pref preferences whether each of three related packages is
 * installed, stored as one boolean per package name. It reads those flags back, giving false for
 * any package that was never saved. Installation is tested by asking the package manager for the
 * package's info. The class also holds a one-line torch pass-through to the scanner's camera
 * manager.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

class InstalledAppsHelper
{
    /**
     * Refreshes all three flags from the package manager. getSavedInstalledFlag returns only what
     * was last saved, so it shows current values only after this has run.
     */
    static void saveInstalledApps(final Context context) {
        saveInstalledAppFlag(context, isPackageInstalled(context, "com.lanretro.mobilesecurity"), "com.lanretro.mobilesecurity");
        saveInstalledAppFlag(context, isPackageInstalled(context, "com.lanretro.applock"), "com.lanretro.applock");
        saveInstalledAppFlag(context, isPackageInstalled(context, "com.lanretro.securewifi"), "com.lanretro.securewifi");
    }

    static void saveInstalledAppFlag(final Context context, final boolean installed, final String packageName) {
        // Each package name is its own boolean key.
        final SharedPreferences.Editor edit = context.getSharedPreferences("installed_apps_pref", Context.MODE_PRIVATE).edit();
        edit.putBoolean(packageName, installed);
        edit.apply();
    }

    static void setTorch(final com.google.zxing.client.android.camera.CameraManager cameraManager, final boolean on) {
        cameraManager.setTorch(on);
    }

    static boolean getSavedInstalledFlag(final Context context, final String packageName) {
        return context.getSharedPreferences("installed_apps_pref", Context.MODE_PRIVATE).getBoolean(packageName, false);
    }

    /**
     * Matches exactly the three package names that saveInstalledApps checks.
     */
    static boolean isKnownSymantecApp(final String packageName) {
        return packageName.equals("com.lanretro.applock") || packageName.equals("com.lanretro.mobilesecurity") || packageName.equals("com.lanretro.securewifi");
    }

    private static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 asks for no extra detail; only whether the lookup throws matters.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
