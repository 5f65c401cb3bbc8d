package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client e-mail result handler (outside code that can't be
 * had): its button writes the mail through its mailto link.
 */
public final class EmailAddressResultHandler extends ResultHandler {

    public EmailAddressResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    public EmailAddressResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonText(int index) {
        return R.string.button_email;
    }

    @Override
    public void handleButtonPress(int index) {
        EmailAddressParsedResult result = (EmailAddressParsedResult) getResult();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(result.getMailtoURI()));
        intent.putExtra(Intent.EXTRA_SUBJECT, result.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, result.getBody());
        launchIntent(intent);
    }
}
