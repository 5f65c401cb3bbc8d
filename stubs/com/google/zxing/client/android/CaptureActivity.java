package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client scanner screen (outside code that can't be had). The subclass
 * sets the content view; on resume this finds the SurfaceView R.id.preview_view, and once its
 * surface is created, asks the stand-in camera for a frame, decodes it with ZXing core and hands
 * the result, with the frame, to handleDecode on the main thread. No frame or no barcode: nothing.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private CameraManager cameraManager;
    private boolean hasSurface;

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        resetStatusView();
        drawViewfinder();
        // R.id.preview_view comes from the subclass's layout, while ZXing's CaptureActivity sets
        // its own capture layout in onCreate.
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            if (hasSurface) {
                decodeFrame();
            } else {
                holder.addCallback(this);
            }
        }
    }

    @Override
    protected void onPause() {
        cameraManager.setTorch(false);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        if (!hasSurface && surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Called with each decoded barcode; the subclass shows it.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
    }

    /**
     * Called on each resume, before scanning starts again; the subclass shows its status text.
     */
    protected void resetStatusView() {
    }

    /**
     * Called on each resume to clear the last result; the subclass redraws its viewfinder.
     */
    public void drawViewfinder() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            decodeFrame();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Decodes this one frame per surface creation or resume and silently drops a miss, whereas
     * ZXing's CaptureActivity keeps decoding preview frames until one yields a barcode.
     */
    private void decodeFrame() {
        final Bitmap frame = cameraManager.requestFrame();
        if (frame == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        final Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // handleDecode has an empty body here, while ZXing's CaptureActivity shows the
                // result itself; here the full frame always goes with scale 1.0.
                handleDecode(result, frame, 1.0f);
            }
        });
    }
}
