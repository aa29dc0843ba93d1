/*
 * Lets the user pick a nearby wristband over Bluetooth LE and bind it to the account. Scanning
 * starts only once Bluetooth is on, fine location is granted and, on Android M and later, GPS is
 * enabled; scan results are kept only when HandringTypeEnum recognizes the device name. Binding
 * runs as a chain of callbacks: connect, ask the server about the band (1003), send a reset
 * command, disconnect, reconnect 3 s later, fetch the server time (1001), then over the notify
 * channel set the time, steps and version, vibrate, and report the band to the server (1002). The
 * field device carries the connected band through every step, and success of 1002 clears the
 * activity stack and opens MainAc.
 */
package com.mimevan.handring.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.bigkoo.alertview.AlertView;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.orhanobut.logger.Logger;
import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.adapter.HandringMatchAdapter;
import com.mimevan.handring.bizEnum.HandringTypeEnum;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.service.data.HandCommadPackage;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements View.OnClickListener, but its onClick is empty; every click is handled by the
 * anonymous listeners set up in initTitleBar and initEvent.
 */
public class RegHandMatchAc extends BaseAc implements View.OnClickListener {

    private ListView listView;
    private ImageView refreshView;
    private Button bandButton;
    private HandringMatchAdapter adapter;
    Context context;
    /**
     * Stays 0 until a row is tapped, so pressing the bind button without choosing a row uses the
     * first row of the adapter.
     */
    private int selectedPosition;
    /**
     * Opened in initView, used by the notify handler to store the bound band through
     * RealmEntityServices, and closed in onDestroy.
     */
    private Realm realm;
    final int requestCode = 100;

    @Override
    public void initTitleBar() {
        setLeftButtonRes(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning is cancelled only when the band in the device field is not connected;
                // finish runs in both cases.
                if (!BleManager.getInstance().isConnected(device)) {
                    BleManager.getInstance().cancelScan();
                }
                finish();
            }
        });
        // Leaves this screen for MainAc without binding a band.
        setRightButton(getString(R.string.not_band), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forward(MainAc.class);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_reg_hand_match);
        listView = (ListView) findViewById(R.id.lv_hand);
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        bandButton = (Button) findViewById(R.id.btn_band);
        context = this;
        // Turns the refresh icon one full turn per second, from 359 down to 0 degrees at constant
        // speed, repeating until onScanFinished calls end().
        animator = ObjectAnimator.ofFloat(refreshView, "rotation", new float[]{359f, 0f});
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        // The adapter receives the bind button as well as the context, so it can act on the button
        // when the selection changes.
        adapter = new HandringMatchAdapter(context, bandButton);
        listView.setAdapter(adapter);

        // Connection failures are retried 5 times with 5000 ms between tries, a connection gives
        // up after 20000 ms, and each read, write or notify operation times out after 5000 ms.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(5, 5000L)
                .setConnectOverTime(20000L)
                .setOperateTimeout(5000);
        // Each scan stops on its own after 10000 ms, which fires onScanFinished and stops the
        // spinning icon.
        BleScanRuleConfig config = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000L)
                .build();
        BleManager.getInstance().initScanRule(config);

        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initData() {
        // Checks Bluetooth and the location permission and, when both allow it, starts the first
        // scan.
        applyLocale();
    }

    private void applyLocale() {
        // With Bluetooth off only a toast is shown; no scan runs until the user taps the refresh
        // icon after turning Bluetooth on.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showToast(getString(R.string.please_open_blue));
        } else {
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

            List<String> applyList = new ArrayList<>();
            // A permission that is already granted goes straight to runTask; the missing ones are
            // requested together with request code 2, and the answer arrives in
            // onRequestPermissionsResult.
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(this, per) == PackageManager.PERMISSION_GRANTED) {
                    runTask(per);
                } else {
                    applyList.add(per);
                }
            }
            if (!applyList.isEmpty()) {
                ActivityCompat.requestPermissions(this, applyList.toArray(new String[applyList.size()]), 2);
            }
        }
    }

    private void runTask(String per) {
        switch (per) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On M and later a BLE scan needs location turned on, so with GPS off a dialog is
                // shown instead of scanning. Cancel closes it without scanning, and Settings opens
                // the location screen with request code 1, which onActivityResult handles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnabled()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, 1);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    startScan();
                }
                break;
        }
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        // A missing LocationManager counts as GPS being off.
        return locationManager == null ? false : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant value of 0 is PackageManager.PERMISSION_GRANTED, and only the first result is
        // read, which matches the single permission requested in applyLocale. The granted path
        // scans at once, without the GPS check that runTask makes.
        boolean isAllGrandted = grantResults.length > 0 && grantResults[0] == 0;
        if (!isAllGrandted) {
            new AlertView(getString(R.string.permisson), getString(R.string.gpsNotifyMsg), null, new String[]{getString(R.string.confirm1)}, null, this, AlertView.Style.Alert, null).show();
        } else
            startScan();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1, the return from the location settings screen, is handled; if GPS is still
        // off, no scan starts and no message is shown.
        switch (requestCode) {
            case 1:
                if (isGpsEnabled()) {
                    startScan();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter highlights the row, and the field remembers it for the bind button.
                adapter.setSelectPosition(position);
                selectedPosition = position;
            }
        });
        bandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleDevice bleDevice = adapter.getItem(selectedPosition);
                // Tapping bind for a band that is already connected does nothing; otherwise the
                // scan is cancelled before connectAndBind starts the binding chain.
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().cancelScan();
                    connectAndBind(bleDevice);
                }
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the refresh icon while Bluetooth is off also cancels any running scan
                // before showing the toast.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BleManager.getInstance().cancelScan();
                    showToast(getString(R.string.please_open_blue));
                } else {
                    startScan();
                }

            }
        });
    }


    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                // Each new scan clears the scan results shown before it; connected devices are
                // managed apart through clearConnectedDevice in loadConnectedDevices.
                adapter.clearScanDevice();
                adapter.notifyDataSetChanged();
                animator.start();
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(final BleDevice result) {

                // Devices whose advertised name getEnumByName does not map are dropped, so only
                // supported wristband types reach the list.
                HandringTypeEnum handringTypeEnum = HandringTypeEnum.getEnumByName(result.getName());
                if (handringTypeEnum != null) {
                    adapter.addDevice(result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScanFinished(final List<BleDevice> scanResultList) {
                // end() stops the infinite repeat so that the icon comes to rest.
                animator.end();
            }
        });
    }




    /**
     * Runs from onResume and rebuilds the connected part of the list, using the same name filter
     * as the scan.
     */
    private void loadConnectedDevices() {
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        adapter.clearConnectedDevice();
        for (BleDevice bleDevice : deviceList) {
            HandringTypeEnum handringTypeEnum = HandringTypeEnum.getEnumByName(bleDevice.getName());
            if (handringTypeEnum != null) {
                adapter.addDevice(bleDevice);
            }
        }
        adapter.notifyDataSetChanged();

    }
    private void connectAndBind(final BleDevice device) {

        // The progress dialog shown in onStartConnect stays open through the reset, the reconnect
        // and the sync; it is closed only by a failure callback or by the success of request 1002.
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                showProgressDialog("连接中...");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                dismissProgressDialog();
                showToast(getString(R.string.connect_fail) + ":" + exception.getDescription());
            }

            @Override
            public void onConnectSuccess(final BleDevice handDevice, BluetoothGatt gatt, int status) {
                setProgressDialogContent("绑定中...");
                // Stored in the field because the later steps, from resetHand to the notify
                // handler and resyncTask, all take the band from here rather than from this
                // callback.
                RegHandMatchAc.this.device = handDevice;
                TreeMap<String,Object> params = new TreeMap<>();
                params.put("handRingUUID", handDevice.getMac());
                // The answer to 1003 is handled in onSuccessResultHttpData, and a failed request
                // ends up in onResponsFailed, which disconnects the band.
                getData("手环是否被绑定", params, 1003, false);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
    }

    /**
     * Second connection to the same band after the reset; it only updates the text of the dialog
     * that is already open.
     */
    private void connectAndSync(final BleDevice device) {

        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                setProgressDialogContent("连接中...");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                dismissProgressDialog();
                showToast(getString(R.string.connect_fail) + ":" + exception.getDescription());
            }

            @Override
            public void onConnectSuccess(BleDevice connectedDevice, BluetoothGatt gatt, int status) {
                setProgressDialogContent("连接成功，准备同步手环...");
                // Request 1001 is sent with no parameters; its result is the time string that is
                // later written to the band.
                getData("得到最新时间", new TreeMap<String, Object>(), 1001, false);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

            }
        });
    }

    /**
     * The band being bound, set in connectAndBind and read by every later step and by resyncTask.
     */
    BleDevice device;

    /**
     * 复位手环
     */
    private void resetHand(BleDevice device) {

        // The reset command, from HandCommadPackage as a hex string, is turned into bytes and
        // written to the write characteristic of the band's service.
        BleManager.getInstance().write(
                device, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getResetCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(HexUtil.formatHexString(justWrite, true));
                        // After a successful reset every link is dropped, and 3000 ms later
                        // resyncTask reconnects to the same band through connectAndSync.
                        BleManager.getInstance().disconnectAllDevice();
                        handler.postDelayed(resyncTask, 3000);
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast(getString(R.string.connect_fail) + " " + exception.toString());
                                Logger.e(exception.toString());
                            }
                        });
                    }
                });

    }

    /**
     * 手环震动
     */
    private void shakeHand(BleDevice device) {

        // The band's answer to this command is read in onCharacteristicChanged through
        // getShakeReturnInfo, and that answer starts request 1002.
        BleManager.getInstance().write(
                device, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getShakeCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, final byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(HexUtil.formatHexString(data, true));
                            }
                        });

                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast(getString(R.string.connect_fail) + " " + exception.toString());
                                Logger.e("shakeHand" + exception.toString());
                            }
                        });
                    }
                });

    }
    /**
     * 读取手环版本指令
     */
    private void readHandVersion(BleDevice device) {

        // The version comes back as a notification, and getVersionCommandReturnInfo extracts it
        // there.
        BleManager.getInstance().write(
                device, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getVersionCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, final byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(HexUtil.formatHexString(data, true));
                            }
                        });

                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast(getString(R.string.connect_fail) + " " + exception.toString());
                                Logger.e("getHandVersion" + exception.toString());
                            }
                        });
                    }
                });

    }
    /**
     * 设置手环计步指令
     */
    private void setHandStep(BleDevice device) {

        // Sent right after the time is confirmed, just before readHandVersion, so the two writes
        // are issued back to back.
        BleManager.getInstance().write(
                device, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getSetStepCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, final byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(HexUtil.formatHexString(data, true));
                            }
                        });

                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast(getString(R.string.connect_fail) + " " + exception.toString());
                                Logger.e("getHandVersion" + exception.toString());
                            }
                        });
                    }
                });

    }

    /**
     * 设置时间指令
     */
    private void setDateTime(Date date, BleDevice device) {

        // The band's confirmation arrives over the notify channel, and
        // getSetDateTimeCommandReturnInfo recognizes it, which starts the step and version writes.
        BleManager.getInstance().write(
                device, AppConstants.bleServiceUuid,
                AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getSetDateTimeCommand(date)),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, final byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(HexUtil.formatHexString(data, true));
                            }
                        });

                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast(getString(R.string.connect_fail) + " " + exception.toString());
                                Logger.e(exception.toString());
                            }
                        });
                    }
                });

    }
    ObjectAnimator animator;

    /**
     * Holds the server time string from request 1001, which listenHandNotify passes on to
     * setDateTime.
     */
    String syncData = "";

    @Override
    public void onSuccessResultHttpData(final int requestCode, Object result) {
        // Request codes form the chain: 1003 after the first connect, 1001 after the reconnect,
        // and 1002 after the vibration is confirmed.
        super.onSuccessResultHttpData(requestCode, result);
        //获取 时间 成功
        if (requestCode == 1001 && result != null) {
            // Result 1001 is cast to String, so the caller must deliver the time as text in a form
            // that DateUtils.parseDateTime can read.
            showProgressDialog("同步手环...");
            syncData = (String) result;
            listenHandNotify(syncData);
        }
        //更新手环相关信息成功
        if (requestCode == 1002 && result != null) {
            dismissProgressDialog();
            toaster.showSuccessToast(getString(R.string.connect_success));
            // Clears every open activity before opening MainAc, so back does not return to the
            // binding screens.
            ActivityStack.getInstance().finishAllActivities();
            forward(MainAc.class);
        }
        //查询绑定状态返回后复位手环
        if (requestCode == 1003) {
            // This branch runs for any result of 1003, null included, and goes on to reset the
            // band stored in the device field.
            showProgressDialog("复位手环...");
            resetHand(device);

        }
    }

    /**
     * 监听手环发送来的指令
     * @param syncTime 服务器返回的时间
     */
    private void listenHandNotify(final String syncTime) {

        // Notifications are switched on before the time is written, so that the band's
        // confirmation is received by onCharacteristicChanged.
        BleManager.getInstance().notify(
                device, AppConstants.bleServiceUuid,
                AppConstants.bleNotifyUuid,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("notify success");
                                setProgressDialogContent("同步数据...");
                                // The server time string is parsed here, so a string that
                                // DateUtils.parseDateTime cannot read changes what is written to
                                // the band.
                                setDateTime(DateUtils.parseDateTime(syncTime),device);

                            }
                        });
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast(getString(R.string.connect_fail) + " " + exception.toString());
                                Logger.d("notify fail:" + exception.toString());
                            }
                        });
                    }

                    @Override
                    public void onCharacteristicChanged(final byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("notify message: " + HexUtil.formatHexString(data, true));
                                // Each notification is turned into a hex string with spaces, and
                                // this is the form every HandCommadPackage check below receives.
                                final String value = HexUtil.formatHexString(data, true);
                                // The three checks are separate ifs, not else-ifs, so a
                                // notification that matches more than one of them runs each
                                // matching branch.
                                if(HandCommadPackage.getSetDateTimeCommandReturnInfo(value)){
                                    setHandStep(device);
                                    readHandVersion(device);
                                    Logger.d("时间设置成功");
                                }
                                // An empty string from getVersionCommandReturnInfo means the
                                // notification is not a version reply.
                                if(!HandCommadPackage.getVersionCommandReturnInfo(value).equals("")){
                                    Logger.d("手环版本："+HandCommadPackage.getVersionCommandReturnInfo(value));
                                   // Saves the band's MAC address, its version and its name in
                                   // Realm before the vibration command is sent.
                                   RealmEntityServices.bandHand(realm,device.getMac(),HandCommadPackage.getVersionCommandReturnInfo(value),device.getName());
                                    shakeHand(device);
                                }
                                if(HandCommadPackage.getShakeReturnInfo(value)){
                                    Logger.d("振动成功");
                                    //更新手环信息
                                    TreeMap<String, Object> params = new TreeMap<>();
                                    // These values are read from PreferenceUtil, not from the
                                    // device; the defaults "", "1" and "1.0.0" are sent when a key
                                    // has not been stored.
                                    params.put("handRingUUID", PreferenceUtil.getString("handRingUUID",""));
                                    params.put("handRingType", PreferenceUtil.getString("handRingType","1"));
                                    params.put("handRingVersion", PreferenceUtil.getString("handRingVersion","1.0.0"));
                                    params.put("handRingName", device.getName());
                               getData("更新手环相关信息", params, 1002, false);
                                }



                            }
                        });
                    }
                });

    }
    /**
     * Created when the activity is built, so resyncTask runs on the thread that created the
     * activity.
     */
    Handler handler = new Handler();

    /**
     * Posted by resetHand with a delay of 3000 ms, so the band has time after its reset before the
     * next connection.
     */
    Runnable resyncTask = new Runnable() {
        @Override
        public void run() {
            connectAndSync(device);
        }
    };

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo error) {
        super.onResponsFailed(requestCode, error);
        // Every failed request, whatever its code, drops every BLE link, which stops the binding
        // chain at that step.
        BleManager.getInstance().disconnectAllDevice();
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each return to the screen, so a band connected elsewhere appears in the
        // list.
        loadConnectedDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Stops a pending reconnect from running after the screen has closed.
       handler.removeCallbacks(resyncTask);
       // The Realm from initView is closed only after these two calls.
       BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        realm.close();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
