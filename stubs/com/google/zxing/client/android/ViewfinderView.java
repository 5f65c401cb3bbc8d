package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for ZXing's Android client viewfinder (outside code that can't be had): the view over
 * the preview; the app's subclass draws it, and clears or shows the last result picture.
 */
public abstract class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Abstract here, whereas ZXing's ViewfinderView draws the frame itself.
     */
    public abstract void drawViewfinder();

    public abstract void drawResultBitmap(Bitmap barcode);
}
