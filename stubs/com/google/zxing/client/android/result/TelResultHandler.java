package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client phone number result handler (outside code that can't be
 * had): its button dials the number.
 */
public final class TelResultHandler extends ResultHandler {

    public TelResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    public TelResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    /**
     * Only one button here; ZXing's handler also offers adding the number as a contact.
     */
    @Override
    public int getButtonText(int index) {
        return R.string.button_dial;
    }

    @Override
    public void handleButtonPress(int index) {
        TelParsedResult result = (TelParsedResult) getResult();
        launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(result.getTelURI())));
    }
}
