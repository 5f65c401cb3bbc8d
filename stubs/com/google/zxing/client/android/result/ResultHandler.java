package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Stand-in for ZXing's Android client result handler (outside code that can't be had): shows a
 * parsed barcode and offers one button per action; each subclass has one, which starts its intent.
 */
public abstract class ResultHandler {

    private final Activity activity;
    private final ParsedResult result;
    private final Result rawResult;

    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    ParsedResult getResult() {
        return result;
    }

    Activity getActivity() {
        return activity;
    }

    public ParsedResultType getType() {
        return result.getType();
    }

    public CharSequence getDisplayContents() {
        return result.getDisplayResult();
    }

    /**
     * @return the type's name
     */
    public CharSequence getDisplayTitle() {
        return getType().toString();
    }

    /**
     * @return the raw result's barcode format, or null without a raw result
     */
    public CharSequence getDisplaySubtitle() {
        return rawResult == null ? null : rawResult.getBarcodeFormat().toString();
    }

    public int getButtonCount() {
        // Fixed at one here, whereas ZXing's ResultHandler leaves the count to each subclass.
        return 1;
    }

    /**
     * @return the string resource of the button's text
     */
    public abstract int getButtonText(int index);

    public abstract void handleButtonPress(int index);

    void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // An ActivityNotFoundException is not caught here, unlike in ZXing's ResultHandler, which
        // shows a message.
        activity.startActivity(intent);
    }
}
