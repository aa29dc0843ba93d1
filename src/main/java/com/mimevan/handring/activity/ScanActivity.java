/*
 * Runs a ZXing QR scanner and hands the decoded text back to the caller. The camera and scanning
 * start in onStart and the camera stops in onStop. On a successful scan the phone vibrates,
 * scanning stops, and the activity finishes with RESULT_OK and the text under "content". A camera
 * open error is only logged, and the screen stays open.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.mimevan.handring.R;

/**
 *
 * 二维码扫描页面
 *
 */
public class ScanActivity extends Activity implements QRCodeView.Delegate {
    private static final String TAG = ScanActivity.class.getSimpleName();

    private QRCodeView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        qrCodeView.setDelegate(ScanActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        qrCodeView.startCamera();
        qrCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        // The camera is released before super.onStop, and onStart opens it again when the screen
        // returns.
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        // Scanning and the camera stop before finish, so no further result callbacks arrive during
        // teardown.
        qrCodeView.stopSpot();
        qrCodeView.stopCamera();
        Intent intent = new Intent();
        intent.putExtra("content", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }
}
