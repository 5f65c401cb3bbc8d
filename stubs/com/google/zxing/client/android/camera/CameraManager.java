package com.google.zxing.client.android.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for ZXing's Android client camera manager (outside code that can't be had; the camera is
 * a device). Its torch is a flag, and its frame is the picture file named by the system property
 * camera.picture; like a real camera, it gives no frame without the camera permission.
 */
public class CameraManager {

    private final Context context;
    private boolean torchOn;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only stores a flag here, whereas ZXing's CameraManager switches the camera's flash.
     */
    public void setTorch(boolean on) {
        torchOn = on;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * @return the current frame, or null when no picture is set or the camera may not be used
     */
    public Bitmap requestFrame() {
        String picture = System.getProperty("camera.picture");
        if (picture == null || context.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return BitmapFactory.decodeFile(picture);
    }
}
