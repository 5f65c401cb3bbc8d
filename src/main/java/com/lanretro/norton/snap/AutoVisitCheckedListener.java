/*
 * Stores the auto-visit checkbox state in the default preferences on every change. On uncheck it
 * also has the activity stop its countdown and redraw the site text, both from the same
 * controller.
 */
package com.lanretro.norton.snap;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/**
 * The auto-visit box: stores preferences_auto_visit; unchecking stops a running countdown.
 */
class AutoVisitCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final SafeWebActivity activity;

    AutoVisitCheckedListener(final SafeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        // The preference is written through the application context, not the activity, and commit
        // finishes before the countdown is touched.
        PreferenceManager.getDefaultSharedPreferences(Base_Activity.appContext).edit()
                .putBoolean("preferences_auto_visit", isChecked).commit();
        if (!isChecked) {
            SafeWebController controller = this.activity.getController();
            this.activity.stopCountdown(controller);
            this.activity.setWebSiteText(controller);
        }
    }
}
