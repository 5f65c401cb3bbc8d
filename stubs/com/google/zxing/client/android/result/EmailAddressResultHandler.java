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

    /**
     * Only one button here; ZXing's handler also offers adding the address as a contact.
     */
    @Override
    public int getButtonText(int index) {
        return R.string.button_email;
    }

    @Override
    public void handleButtonPress(int index) {
        EmailAddressParsedResult result = (EmailAddressParsedResult) getResult();
        // ZXing core's getMailtoURI() is only "mailto:" since 3.x: the addresses come from getTos()
        String[] tos = result.getTos();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (tos == null ? "" : String.join(",", tos))));
        intent.putExtra(Intent.EXTRA_SUBJECT, result.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, result.getBody());
        launchIntent(intent);
    }
}
