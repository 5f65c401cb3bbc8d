package com.google.zxing.client.android.result;

import android.view.View;

/**
 * Stand-in for ZXing's Android client result button listener (outside code that can't be had):
 * a click presses the handler's button of the given index.
 */
public final class ResultButtonListener implements View.OnClickListener {

    private final ResultHandler resultHandler;
    private final int index;

    public ResultButtonListener(ResultHandler resultHandler, int index) {
        this.resultHandler = resultHandler;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        resultHandler.handleButtonPress(index);
    }
}
