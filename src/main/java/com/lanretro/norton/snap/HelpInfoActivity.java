/*
 * Shows one help section, chosen by the layout id in the HELP_INFO extra sent by HelpActivity, and
 * sets the matching action bar title.
 */
package com.lanretro.norton.snap;

import android.os.Bundle;

import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.FeatureActivity;

public class HelpInfoActivity extends FeatureActivity {
    private final String TAG = "HelpInfoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which matches no layout, so no content view is set and title
        // stays null.
        int layoutId = getIntent().getIntExtra("com.lanretro.norton.snap.HELP_INFO", -1);
        String title = null;
        if (layoutId == R.layout.help_scan_activity) {
            setContentView(R.layout.help_scan_activity);
            title = getString(R.string.help_scan);
        } else if (layoutId == R.layout.help_barcodes_activity) {
            setContentView(R.layout.help_barcodes_activity);
            title = getString(R.string.help_2d_barcodes);
        } else if (layoutId == R.layout.help_permission_activity) {
            setContentView(R.layout.help_permission_activity);
            title = getString(R.string.help_android_permission);
        }
        // Called for every branch, including the unmatched case where title is null.
        setActionBarTitle(title);

        Logger.debug(TAG, title);
    }

}
