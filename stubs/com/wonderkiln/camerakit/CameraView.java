package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for CameraKit's CameraView (a camera is a device): a plain view whose capture hands
 * the callback a picture of the facing in use, while the camera is started.
 */
public class CameraView extends FrameLayout {
    private int facing;
    private int flash;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * Method, crop output and zoom are ignored here, whereas CameraKit applies them to the camera.
     */
    public void setMethod(int method) {
    }

    public void setCropOutput(boolean cropOutput) {
    }

    public void setZoom(float zoom) {
    }

    /** CameraKit finds the listener's annotated methods; this stand-in sends no events. */
    public void bindCameraKitListener(Object listener) {
    }

    public boolean isFacingFront() {
        return facing == 1;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        if (started) {
            Bitmap picture = Bitmap.createBitmap(Math.max(getWidth(), 64), Math.max(getHeight(), 64), Bitmap.Config.ARGB_8888);
            picture.eraseColor(isFacingFront() ? Color.rgb(0x2E, 0x9E, 0x4F) : Color.rgb(0x29, 0x80, 0xB9));
            callback.callback(new CameraKitImage(picture));
        }
    }
}
