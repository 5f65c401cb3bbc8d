package com.lanretro.norton.snap;

import android.view.View;

/**
 * Gives a field or button its selected look while it has the focus.
 */
class FieldFocusListener implements View.OnFocusChangeListener
{
    final Base_Activity activity;

    FieldFocusListener(final Base_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        view.setSelected(hasFocus);
    }
}
