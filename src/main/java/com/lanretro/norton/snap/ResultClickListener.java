/*
 * Passes the tapped view's text to Parse_Activity.startSafeWebActivity, so the link that gets
 * checked is exactly the text shown; the view must be a TextView.
 */
package com.lanretro.norton.snap;

import android.view.View;
import android.widget.TextView;

/**
 * A tap on one of the parse screen's links opens SafeWeb for that link.
 */
class ResultClickListener implements View.OnClickListener
{
    final Parse_Activity activity;

    ResultClickListener(final Parse_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.startSafeWebActivity(((TextView) view).getText().toString());
    }
}
