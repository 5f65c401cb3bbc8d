package com.google.zxing.client.android.result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client text result handler (outside code that can't be had): its
 * button searches the web for the text.
 */
public final class TextResultHandler extends ResultHandler {

    public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    /**
     * Only web search here; ZXing's text handler also offers sharing by e-mail and SMS.
     */
    @Override
    public int getButtonText(int index) {
        return R.string.button_web_search;
    }

    @Override
    public void handleButtonPress(int index) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, getDisplayContents().toString());
        launchIntent(intent);
    }
}
