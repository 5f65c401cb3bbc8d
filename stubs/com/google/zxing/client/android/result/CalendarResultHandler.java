package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.google.zxing.Result;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client calendar result handler (outside code that can't be
 * had): its button inserts the event.
 */
public final class CalendarResultHandler extends ResultHandler {

    public CalendarResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    public CalendarResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonText(int index) {
        return R.string.button_add_calendar;
    }

    @Override
    public void handleButtonPress(int index) {
        CalendarParsedResult result = (CalendarParsedResult) getResult();
        // A missing end becomes the start even for all-day events, whereas ZXing's handler ends
        // those one day after the start.
        long end = result.getEndTimestamp() < 0 ? result.getStartTimestamp() : result.getEndTimestamp();
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, result.getSummary());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, result.getStartTimestamp());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, result.isStartAllDay());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, result.getLocation());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, result.getDescription());
        launchIntent(intent);
    }
}
