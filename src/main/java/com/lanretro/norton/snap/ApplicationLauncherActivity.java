/*
 * Entry screen that routes on each resume. Until the EULA preference is true it opens the
 * agreement screen; after that it opens the capture screen. It then finishes itself.
 */
package com.lanretro.norton.snap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.FeatureActivity;

public class ApplicationLauncherActivity extends FeatureActivity {

    private final String TAG = "ApplicationLauncherActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume called");
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // EulaAgreementActivity writes preferences_EULA as true when the user agrees; a missing
        // key counts as not accepted.
        if (!preferences.getBoolean("preferences_EULA", false)) {
            // Open eula activity and finish current
            Logger.debug(TAG, "Launched Eula activity");
            Intent intent = new Intent(this, EulaAgreementActivity.class);
            startActivity(intent);
        } else {
            // Open feature activity and finish current
            Logger.debug(TAG, "Launched Capture activity");
            Intent intent = new Intent(this, SnapCaptureActivity.class);
            // The capture screen is started with the ZXing scan action set on its intent.
            intent.setAction("com.google.zxing.client.android.SCAN");
            startActivity(intent);
        }
        // Runs after either branch, so this activity finishes on every resume.
        finish();
    }
}
