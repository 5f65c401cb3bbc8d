/*
 * Three buttons share one click handler. Later stores "rate_later", while Rate now and No thanks
 * both store "rate_done", and only Rate now then opens the app's store page. Every click finishes
 * the screen.
 */
package com.lanretro.norton.snap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanretro.log.Logger;

/**
 * Asks for a rating. Its answers store the keys RatePromptManager reads: "rate_done" ends the
 * prompts, "rate_later" lets them come back.
 */
public class RateUsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);
        findViewById(R.id.rate_now_btn).setOnClickListener(this);
        findViewById(R.id.rate_later_btn).setOnClickListener(this);
        findViewById(R.id.rate_no_thanks_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any button other than Later counts as done, so a new button wired to this listener would
        // also end the prompts.
        final String key = v.getId() == R.id.rate_later_btn ? "rate_later" : "rate_done";
        // apply updates the preferences in memory at once and writes to disk in the background, so
        // finish need not wait for the write.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, true).apply();
        if (v.getId() == R.id.rate_now_btn) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Logger.error("RateUsActivity", "No store app");
            }
        }
        finish();
    }
}
