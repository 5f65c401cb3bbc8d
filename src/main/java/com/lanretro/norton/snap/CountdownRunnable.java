/*
 * Each run takes one off the controller's count, stores it and redraws the text. It then either
 * reposts itself a second later or stops the countdown and opens finalUri.
 */
package com.lanretro.norton.snap;

/**
 * One tick a second of the auto-visit countdown; at 0 the safe site opens and the countdown stops.
 */
class CountdownRunnable implements Runnable
{
    final SafeWebActivity activity;

    CountdownRunnable(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SafeWebController controller = this.activity.getController();
        int count = controller.getCount().intValue() - 1;
        controller.setCount(count);
        this.activity.setWebSiteText(controller);
        // A count that starts at 1 or less opens the site on the first tick.
        if (count > 0) {
            this.activity.countdownHandler.postDelayed(this, 1000);
        } else {
            this.activity.stopCountdown(controller);
            this.activity.launchUri(this.activity.finalUri);
        }
    }
}
