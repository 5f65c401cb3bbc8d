/*
 * Runs when the user confirms the clear. It resets clearPending, empties the stored history
 * through HistoryActivity.clearHistory, then has the list adapter redraw.
 */
package com.lanretro.norton.snap;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * "Yes" in the clear-history dialog: empties the history and its file, then refreshes the list.
 */
class ClearConfirmListener implements DialogInterface.OnClickListener
{
    final HistoryActivity activity;

    ClearConfirmListener(final HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.clearPending = false;
        // The adapter is told only after the clear, so it redraws from the emptied list.
        HistoryActivity.clearHistory(this.activity);
        ((ArrayAdapter) this.activity.getListAdapter()).notifyDataSetChanged();
    }
}
