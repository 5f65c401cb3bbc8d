/*
 * Agreement screen. Tapping the EULA text opens the full license text. Tapping agree records
 * acceptance in the default shared preferences, sends a telemetry event and returns to
 * ApplicationLauncherActivity, which then routes to capture. The US-country flag is stored each
 * time this screen is created.
 */
package com.lanretro.norton.snap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

/***
 * Shows the EULA agreement screen.
 *
 */
public class EulaAgreementActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "EulaAgreementActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nortonsnap_eula_agreement);

        findViewById(R.id.first_launch_wizard_agree_btn).setOnClickListener(this);
        findViewById(R.id.eula_text).setOnClickListener(this);

        new RegionDetector(getApplicationContext()).storeIsUsCountry();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.eula_text:
                Logger.debug(TAG, "Navigate to User License Agreement page");
                startActivity(new Intent(EulaAgreementActivity.this, EulaDetailsActivity.class));
                break;

            case R.id.first_launch_wizard_agree_btn:
                //If EULA accepted set the Preference to true
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(EulaAgreementActivity.this).edit();
                editor.putBoolean("preferences_EULA", true);
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so ApplicationLauncherActivity reads true when it resumes.
                editor.apply();
                //set native app telemetry data here
                Logger.debug(TAG, "Telemetry event triggered");
                // Telemetry is sent after the preference is stored, so acceptance is recorded even
                // if reporting fails to deliver.
                TelemetryReporter.sendEulaAccepted(EulaAgreementActivity.this);

                final Intent nextIntent = new Intent(EulaAgreementActivity.this, ApplicationLauncherActivity.class);
                // SINGLE_TOP reuses a launcher already at the top of the stack instead of creating
                // another.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Copies the incoming intent's extras, and on the next lines its data, so whatever
                // launched the agreement flow reaches the launcher.
                nextIntent.putExtras(getIntent());
                if (getIntent() != null) {
                    nextIntent.setData(getIntent().getData());
                }
                startActivity(nextIntent);
                // Finishing removes the agreement screen, so going back does not return to it.
                finish();
                break;

            default:
                break;
        }
    }

}
