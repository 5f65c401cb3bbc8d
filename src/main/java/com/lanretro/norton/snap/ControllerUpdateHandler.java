/*
 * A Handler that ignores what the message holds and asks the activity to show its results, on the
 * thread whose looper it was built on.
 */
package com.lanretro.norton.snap;

import android.os.Handler;
import android.os.Message;

/**
 * Told by SafeWebController when an answer is in: the screen shows it.
 */
class ControllerUpdateHandler extends Handler
{
    final SafeWebActivity activity;

    ControllerUpdateHandler(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message message) {
        this.activity.showResults();
    }
}
