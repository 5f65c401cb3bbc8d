package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client link result handler (outside code that can't be had): its
 * button opens the link.
 */
public final class URIResultHandler extends ResultHandler {

    public URIResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    public URIResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonText(int index) {
        // The index is ignored here, whereas ZXing's own handler picks each button's text by index
        // from several buttons.
        return R.string.button_open_link;
    }

    @Override
    public void handleButtonPress(int index) {
        URIParsedResult result = (URIParsedResult) getResult();
        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getURI())));
    }
}
