/*
 * Wraps runtime-permission calls for activities: requesting a set of permissions, checking whether
 * they are granted, checking whether a rationale should be shown, reading request results, and
 * opening the app's settings screen. The class has no fields, so any instance behaves the same for
 * every caller.
 */
package com.lanretro.norton.snap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lanretro.log.Logger;

public class PermissionUtils
{
    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Opens this app's details page in system settings by addressing it with a package URI. When
     * no activity handles that action, it logs the failure and returns false instead of throwing.
     */
    public boolean openAppSettings(final Activity activity) {
        try {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException ex) {
            Logger.error("PermissionUtils", "Activity not found for the intent action - ACTION_APPLICATION_DETAILS_SETTINGS & Package -" + activity.getPackageName());
            return false;
        }
    }

    /**
     * Returns true as soon as the system says a rationale should be shown for one of the
     * permissions. It returns false for an empty array or when none qualifies, and it does not
     * check whether any permission is granted.
     */
    public boolean hasAnyPermission(final Activity activity, final String[] permissions) {
        boolean any = false;
        for (final String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                any = true;
                break;
            }
        }
        return any;
    }

    public boolean hasAllPermissions(final Context context, final String[] permissions) {
        // Before Android M, permissions are granted at install time, so every check passes without
        // querying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (final String permission : permissions) {
            // An empty array passes as all granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike hasAllPermissions, an empty array counts as not granted. For example, {} gives false,
     * {GRANTED, DENIED} gives false and {GRANTED} gives true.
     */
    public boolean allGranted(final int[] grantResults) {
        boolean granted = false;
        if (grantResults.length >= 1) {
            for (final int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            granted = true;
        }
        return granted;
    }
}
