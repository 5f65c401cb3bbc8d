/*
 * Copies focus into the view's selected state, so a drawable with a selected state can mark the
 * focused row.
 */
package com.lanretro.norton.snap;

import android.view.View;

/**
 * Gives a row its selected look while it has the focus.
 */
class FocusListener implements View.OnFocusChangeListener
{
    final Base_Activity activity;

    FocusListener(final Base_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        view.setSelected(hasFocus);
    }
}
