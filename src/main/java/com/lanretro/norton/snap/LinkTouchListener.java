package com.lanretro.norton.snap;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a link row its pressed look while a finger is down; the touch is not consumed, so the view's
 * own click still runs.
 */
class LinkTouchListener implements View.OnTouchListener
{
    final Base_Activity activity;

    LinkTouchListener(final Base_Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
        }
        return false;
    }
}
