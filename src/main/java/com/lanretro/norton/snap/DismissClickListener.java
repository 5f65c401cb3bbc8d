package com.lanretro.norton.snap;

import android.view.View;

import com.google.zxing.client.android.result.ResultHandler;

/**
 * Closes the copy dialog; the scan result is called with handleButtonPress(0) before the activity finishes.
 */
class DismissClickListener implements View.OnClickListener {
    final CopyDialogActivity activity;
    final ResultHandler scanResult;

    /**
     * Constructor
     * @param activity - the activity instance
     * @param scanResult - scan result
     */
    DismissClickListener(CopyDialogActivity activity, ResultHandler scanResult) {
        this.activity = activity;
        this.scanResult = scanResult;
    }

    @Override
    public void onClick(View v) {
        scanResult.handleButtonPress(0);
        activity.finish();
    }
}
