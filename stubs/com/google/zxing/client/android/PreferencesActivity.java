package com.google.zxing.client.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client settings screen (outside code that can't be had): shows the
 * app's res/xml/preferences.xml, whose values go to the default shared preferences.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
