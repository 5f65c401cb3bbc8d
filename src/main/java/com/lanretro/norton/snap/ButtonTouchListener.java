/*
 * Drives the view's pressed state from raw touches: a down presses it, and an up or a cancel
 * releases it.
 */
package com.lanretro.norton.snap;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a button its pressed look while a finger is down; the touch is not consumed, so the view's
 * own click still runs.
 */
class ButtonTouchListener implements View.OnTouchListener
{
    final Base_Activity activity;

    ButtonTouchListener(final Base_Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // getActionMasked strips the pointer index, so a second finger arrives as a pointer action
        // and leaves the state unchanged.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
        }
        return false;
    }
}
