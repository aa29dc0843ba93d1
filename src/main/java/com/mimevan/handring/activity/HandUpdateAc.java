/*
 * Shows the band's stored firmware version next to the version passed in the intent and, when the
 * two differ, lets a tap on the description text start an update. The tap sends a request for the
 * band type; its reply carries a firmware URL and version, which DfuDownloadTask fetches and hands
 * back through downloadHandler, whose file path then starts the Nordic DFU service.
 * progressListener, registered in initView and unregistered in onDestroy, copies each DFU stage
 * into the progress dialog. On completion it saves the new version and reports it with a second
 * request. A completion or error that arrives while the screen is paused is held in fields and
 * replayed in onResume.
 */
package com.mimevan.handring.activity;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.HandringSelectDto;
import com.mimevan.handring.entity.HandringSelectList;
import com.mimevan.handring.service.data.DfuService;
import com.mimevan.handring.util.DfuDownloadTask;
import com.mimevan.handring.view.BaseAc;

import java.util.Date;
import java.util.TreeMap;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class HandUpdateAc extends BaseAc implements View.OnClickListener{
    final int typeRequestCode = 100;
    /**
     * onSuccessResultHttpData uses these codes to tell replies apart: 101 is the firmware lookup
     * that starts a download, and 102 is the version report sent after DFU completes.
     */
    final int downloadRequestCode = 101;
    final int versionRequestCode = 102;
    TextView currentVersionView;//当前固件版本
    TextView newVersionView;//最新硬件版本
    TextView descView;//底下描述信息，下载新版本or最新版本
    Context context;
    /**
     * Set from the lookup reply but written to preferences only once DFU completes, so the stored
     * version changes only after a finished update.
     */
    String hardwareVersion;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_hand_update);
        currentVersionView = (TextView)findViewById(R.id.tv_current);
        newVersionView = (TextView) findViewById(R.id.tv_new);
        descView = (TextView) findViewById(R.id.tv_desc);
        context = this;
        // Registered before any DFU can start so that no stage is missed; onDestroy removes it
        // again.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);
        if (Build.VERSION.SDK_INT >= 26)
            DfuServiceInitiator.createDfuNotificationChannel(context);
    }

    @Override
    public void initData() {
        // When no version is stored yet this shows an empty string, so the check below finds a
        // mismatch unless the intent's version is empty too.
        currentVersionView.setText(PreferenceUtil.getString("handRingVersion",""));
        newVersionView.setText(getIntent().getExtras().getString("newVersion"));
        // Equal versions get the latest-version text and no click listener, so tapping does
        // nothing; different versions get the download text and the listener.
        if (currentVersionView.getText().toString().equals(newVersionView.getText().toString())){
            descView.setText(getString(R.string.down_and_update_new));
        } else {
            descView.setText(getString(R.string.down_and_update));
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (descView.getText().toString().equals(getString(R.string.down_and_update))){
                        // Bluetooth must be on before anything is downloaded, since the DFU step
                        // that follows talks to the band over it.
                        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                            showToast(getString(R.string.please_open_blue));
                        } else{
                            TreeMap<String, Object> rdata = new TreeMap<>();
                            // HandringSelectAc stores the chosen style under handRingType; "1" is
                            // used when nothing has been chosen.
                            rdata.put("handType",PreferenceUtil.getString("handRingType", "1"));
                        getData("得到手环类型", rdata, downloadRequestCode);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        // Only the first list entry is used, for both the file URL and the version that
        // hardwareVersion remembers.
        if (downloadRequestCode == requestCode && data != null){
            HandringSelectList handringSelectList = (HandringSelectList) data;
            showProgressDialog("下载中...");
            // The file name is handDFU, then the current millisecond count, then .dfu, so each
            // download gets its own file name.
            String strZipName = "handDFU"+new Date().getTime()+".dfu";
            String zipUrl = handringSelectList.getList().get(0).getHardwareUrl();
            hardwareVersion = handringSelectList.getList().get(0).getHardwareVersion();
            DfuDownloadTask downloadTask = new DfuDownloadTask(context, zipUrl, strZipName,downloadHandler);
            downloadTask.execute();
        }
        if(versionRequestCode == requestCode && data != null){
            currentVersionView.setText(PreferenceUtil.getString("handRingVersion",""));
            descView.setText(getString(R.string.down_and_update_new));
            toaster.showSuccessToast("成功更新固件");
            dismissProgressDialog();
        }
    }

    /**
     * Called on the main thread by downloadHandler with the local path of the downloaded package.
     */
    private void startDfu(String dfuPath){
        // the download's dialog closed with its request; the update shows its own
        showProgressDialog("开始更新固件");
        Logger.d("开始更新固件:"+dfuPath);
        // The value stored under handRingUUID is passed as the device address the initiator
        // connects to.
        final DfuServiceInitiator starter = new DfuServiceInitiator(PreferenceUtil.getString("handRingUUID",""));
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(dfuPath);
        starter.start(this, DfuService.class);
    }

    /**
     * Only what == 1 is handled: obj then holds the downloaded file's path. Any other code falls
     * through the switch.
     */
    final Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String pathStr = (String)msg.obj;
                    startDfu(pathStr);
                    break;
                }
            }
        }
    };
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            setProgressDialogContent(getString(R.string.dfu_status_connecting));
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            setProgressDialogContent(getString(R.string.dfu_status_starting));
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            setProgressDialogContent(getString(R.string.dfu_status_switching_to_dfu));
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            if (partsTotal > 1)
                setProgressDialogContent(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            else
                setProgressDialogContent(getString(R.string.dfu_status_uploading));
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            setProgressDialogContent(getString(R.string.dfu_status_validating));
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            setProgressDialogContent(getString(R.string.dfu_status_disconnecting));
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            setProgressDialogContent(getString(R.string.dfu_status_completed));
            // The follow-up steps run only while the screen is in front; otherwise a flag is set
            // and onResume calls this method again.
            if (resumed) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceUtil.putString("handRingVersion",hardwareVersion);
                        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancel(283);

                        TreeMap<String, Object> rdata = new TreeMap<>();
                        rdata.put("handRingVersion", PreferenceUtil.getString("handRingVersion",""));
                        getData("更新手环相关信息", rdata, versionRequestCode);
                    }
                }, 200);
            } else {
                // handled again when the screen resumes
                completedWhilePaused = true;
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            setProgressDialogContent(getString(R.string.dfu_status_aborted));
            // Unlike completion and error, an abort is not deferred while paused; it closes the
            // dialog after 200 ms either way.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showToast("取消更新固件");
                    final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // While paused, only the message is kept; a later error before resuming overwrites an
            // earlier one.
            if (resumed) {
                dismissProgressDialog();
                showToast("更新固件失败:"+message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancel(283);
                    }
                }, 200);
            } else {
                pendingError = message;
            }
        }
    };

    /**
     * Stays false until the first onResume. The DFU callbacks read it to decide whether to act now
     * or defer.
     */
    private boolean resumed;
    private boolean completedWhilePaused;
    private String pendingError;

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo httpErrorInfo) {
        super.onResponsFailed(requestCode, httpErrorInfo);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (completedWhilePaused) {
            completedWhilePaused = false;
            // The listener ignores the device address, so replaying with null works.
            progressListener.onDfuCompleted(null);
        }
        if (pendingError != null) {
            // The message is cleared before replaying so that it cannot be delivered twice.
            String error = pendingError;
            pendingError = null;
            progressListener.onError(null, 0, 0, error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops DFU callbacks from reaching this activity after it is gone.
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
    }

}
