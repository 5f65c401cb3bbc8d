package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client SMS result handler (outside code that can't be had): its
 * button writes the message to the first number.
 */
public final class SMSResultHandler extends ResultHandler {

    public SMSResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    public SMSResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    /**
     * Only one button here; ZXing's handler also offers an MMS.
     */
    @Override
    public int getButtonText(int index) {
        return R.string.button_sms;
    }

    @Override
    public void handleButtonPress(int index) {
        SMSParsedResult result = (SMSParsedResult) getResult();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + result.getNumbers()[0]));
        intent.putExtra("sms_body", result.getBody());
        launchIntent(intent);
    }
}
