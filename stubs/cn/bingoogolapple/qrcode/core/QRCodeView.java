/*
 * Posts the text set by showCode to the delegate once per startSpot, unless spotting has stopped
 * by then.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for BGAQRCode's scanner view (a camera is a device): a plain view; while it spots, a
 * code held up to the camera (see {@link #showCode}) goes to the delegate as its text.
 */
public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private static String codeInView;
    private Delegate delegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** What the camera sees: the text of a code held up to it, or null. */
    public static void showCode(String text) {
        codeInView = text;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Opens no camera, unlike BGAQRCode's view.
     */
    public void startCamera() {
    }

    public void startSpot() {
        spotting = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (spotting && codeInView != null && delegate != null) {
                    delegate.onScanQRCodeSuccess(codeInView);
                }
            }
        });
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopCamera() {
        spotting = false;
    }

    public void onDestroy() {
        delegate = null;
    }
}
