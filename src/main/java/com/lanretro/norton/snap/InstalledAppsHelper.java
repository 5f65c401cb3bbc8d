package com.lanretro.norton.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Records which of three sibling packages are installed, in the "installed_apps_pref" file.
 */
class InstalledAppsHelper
{
    static void saveInstalledApps(final Context context) {
        saveInstalledAppFlag(context, isPackageInstalled(context, "com.lanretro.mobilesecurity"), "com.lanretro.mobilesecurity");
        saveInstalledAppFlag(context, isPackageInstalled(context, "com.lanretro.applock"), "com.lanretro.applock");
        saveInstalledAppFlag(context, isPackageInstalled(context, "com.lanretro.securewifi"), "com.lanretro.securewifi");
    }

    static void saveInstalledAppFlag(final Context context, final boolean b, final String s) {
        // Each package name is its own boolean key.
        final SharedPreferences.Editor edit = context.getSharedPreferences("installed_apps_pref", Context.MODE_PRIVATE).edit();
        edit.putBoolean(s, b);
        edit.apply();
    }

    static void applyFlag(final com.google.zxing.client.android.camera.CameraManager target, final boolean b) {
        target.setTorch(b);
    }

    static boolean getSavedInstalledFlag(final Context context, final String s) {
        // Reads false for a package that was never saved.
        return context.getSharedPreferences("installed_apps_pref", Context.MODE_PRIVATE).getBoolean(s, false);
    }

    static boolean isKnownSymantecApp(final String s) {
        // The same three packages that saveInstalledApps records.
        return s.equals("com.lanretro.applock") || s.equals("com.lanretro.mobilesecurity") || s.equals("com.lanretro.securewifi");
    }

    private static boolean isPackageInstalled(final Context context, final String s) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(s, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            // A package not found means it is not installed. No other failure is caught here.
            return false;
        }
    }
}
