/*
 * Pairs a wrist band over Bluetooth LE and syncs it with the server. A scan lists devices whose
 * names map to a known band type, and the bind button connects to the selected one. After
 * connecting, the code asks the server whether the band is bound (request 1003), resets the band,
 * and reconnects three seconds later. It then fetches the server time (1001), writes it to the
 * band, sets the step count, reads the version and makes the band vibrate. Finally it reports the
 * band details (1002). The steps share connectedDevice, and each band reply arrives through one
 * notify callback that starts the next write.
 */
package com.mimevan.handring.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.R;
import com.mimevan.handring.adapter.HandringMatchAdapter;
import com.mimevan.handring.bizEnum.HandringTypeEnum;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.service.data.CustomPhoneStateListener;
import com.mimevan.handring.service.data.HandCommadPackage;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.service.data.SynHandDataServiceManger;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * The activity's lifecycle hooks are initTitleBar, initView, initData and initEvent. HTTP replies
 * come back through onSuccessResultHttpData and are told apart by request code.
 */
public class HandMatchAc extends BaseAc implements View.OnClickListener {
    /*刷新*/
    private ImageView refreshIcon;
    /*带动画的属性*/
    ObjectAnimator refreshAnimator;
    /*连接*/
    private Button bindButton;
    /*搜索结果*/
    private ListView deviceList;
    final int scanLimit =100;
    private HandringMatchAdapter  matchAdapter;
    Context context;
    BleDevice connectedDevice;
    CustomPhoneStateListener phoneStateListener;
    /**
     * Defaults to 0, so pressing bind before tapping a row uses the adapter's first item.
     */
    private int selectedPosition;
    private Realm realm;
    @Override
    public void initTitleBar() {
        setLeftButtonRes(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan is cancelled only when no connection has been made yet. Either way
                // every link is dropped and the BLE manager is torn down before the screen closes,
                // so the next screen starts with no open connection.
                if (!BleManager.getInstance().isConnected(connectedDevice)){
                    BleManager.getInstance().cancelScan();
                }
                BleManager.getInstance().disconnectAllDevice();
                BleManager.getInstance().destroy();
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_hand_match);
        deviceList = (ListView) findViewById(R.id.lv_hand);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
        bindButton = (Button) findViewById(R.id.btn_band);
        this.context = this;
        // Rotates the refresh icon from 359 to 0 degrees, one full turn per second. It repeats
        // forever and keeps a steady speed until onScanFinished ends it.
        refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 359, 0);//属性动画
        refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimator.setDuration(1*1000);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        matchAdapter = new HandringMatchAdapter(context,bindButton);
        deviceList.setAdapter(matchAdapter);
        // Connections left by an earlier session are dropped and the manager is destroyed before
        // init. The settings below then apply to a fresh instance.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        BleManager.getInstance().init(getApplication());
        // Up to 5 reconnect attempts 5000 ms apart, a 20000 ms connect timeout and a 5000 ms
        // timeout per read, write or notify operation.
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(5, 5000L)
                .setConnectOverTime(20000L)
                .setOperateTimeout(5000);
        // Each scan stops by itself after 10000 ms. onScanFinished then stops the refresh
        // animation.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000L)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        // This Realm instance is kept for the activity's whole life. It is used when the version
        // reply is stored and closed in onDestroy.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initData() {
        scanDevices();
    }

    @Override
    public void initEvent() {
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told the selected row so it can show the selection. The position
                // is also kept here for the bind button.
                matchAdapter.setSelectPosition(position);
                selectedPosition = position;
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleDevice bleDevice = matchAdapter.getItem(selectedPosition);
                // Connects only if the chosen device is not already connected. The scan is
                // cancelled first so scanning does not run during the connection attempt.
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().cancelScan();
                    bindDevice(bleDevice);
                }
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If Bluetooth is off, a running scan is stopped and a toast asks the user to turn
                // it on. Otherwise a new scan starts.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BleManager.getInstance().cancelScan();
                    showToast(getString(R.string.please_open_blue));
                } else {
                    scanDevices();
                }
            }
        });
    }

    private void scanDevices() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // The list of scanned devices is cleared at the start of each scan, so a refresh
                // shows only devices found this time.
                matchAdapter.clearScanDevice();
                matchAdapter.notifyDataSetChanged();
                refreshAnimator.start();
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                // Only devices whose advertised name maps to an entry of HandringTypeEnum are
                // listed. Unknown devices are dropped.
                if(HandringTypeEnum.getEnumByName(result.getName())!=null){
                    matchAdapter.addDevice(result);
                    matchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                refreshAnimator.end();
            }
        });
    }

    /**
     * Rebuilds the adapter's list of connected devices from the manager's current connections,
     * keeping only known band types. It runs on every onResume.
     */
    private void loadConnectedDevices() {
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        matchAdapter.clearConnectedDevice();
        for (BleDevice bleDevice : deviceList) {
            if(HandringTypeEnum.getEnumByName(bleDevice.getName())!=null){
                matchAdapter.addDevice(bleDevice);
            }
        }
        matchAdapter.notifyDataSetChanged();
    }

    /**
     * The first connection of the bind flow. On success, the server reply to request 1003 drives
     * the next step.
     */
    private void bindDevice(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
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
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                setProgressDialogContent("绑定中...");
                // Kept so the reset, the timed reconnect, the notify setup and the final request
                // all target this device.
                connectedDevice = bleDevice;
                TreeMap<String, String> map = new TreeMap<>();
                // The server looks the band up by its MAC address.
                map.put("handRingUUID", bleDevice.getMac());
                getData("手环是否被绑定", map, 1003, false);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            }
        });

    }

    /**
     * The second connection, made by reconnectTask after the reset. It reuses the progress dialog
     * left open by the reset step and then asks the server for the time (request 1001).
     */
    private void syncDevice(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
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
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                setProgressDialogContent("连接成功，准备同步手环...");
                getData("得到最新时间", new TreeMap<String, String>(), 1001, false);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            }
        });

    }

    /**
     * Sends the vibrate command. The band's reply is handled in onCharacteristicChanged, which
     * then sends request 1002.
     */
    private void shakeDevice(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getShakeCommand()), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d(HexUtil.formatHexString(justWrite, true));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                // The callback may not run on the main thread, so the dialog and toast updates are
                // posted there. The same pattern is used in the other write callbacks.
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
     * Sends the reset command. The band can only be reached again after a fresh connection, which
     * reconnectTask makes.
     */
    private void resetDevice(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getResetCommand()), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d(HexUtil.formatHexString(justWrite, true));
                // All links are dropped right after the reset is written. After 3000 ms,
                // syncDevice connects to the same device again.
                BleManager.getInstance().disconnectAllDevice();
                // reconnect after the band has reset
                handler.postDelayed(reconnectTask,3000);
            }

            @Override
            public void onWriteFailure(BleException exception) {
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
     * Asks the band for its version. The reply is read in onCharacteristicChanged and leads to
     * storing the band and making it vibrate.
     */
    private void queryVersion(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getVersionCommand()), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d(HexUtil.formatHexString(justWrite, true));
             }

            @Override
            public void onWriteFailure(BleException exception) {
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
     * Sends the set-step command. The success log is posted to the main thread.
     */
    private void setStepCount(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getSetStepCommand()), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(HexUtil.formatHexString(justWrite, true));
                    }
                });

            }

            @Override
            public void onWriteFailure(BleException exception) {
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
     * Writes the given date and time to the band. The band's reply to this command is what starts
     * the step and version writes.
     */
    private void setDateTime(Date date, BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getSetDateTimeCommand(date)), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d(HexUtil.formatHexString(justWrite, true));
             }

            @Override
            public void onWriteFailure(BleException exception) {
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

    @Override
    public void onClick(View v) {

    }
    /**
     * Holds the server's time text from request 1001. listenForData gets it as its own parameter.
     */
    String syncData="";
    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);
        // Request 1001 returns the server time as a String. Notifications are enabled before any
        // command is sent, so no band reply is lost.
        if (requestCode==1001&&result!=null){
            showProgressDialog("同步手环...");
            syncData=(String)result;
            listenForData(syncData);
        }
        // Request 1002 ends the flow. A call-state listener is set up for the stored band id, the
        // background sync service is started for the connected MAC, and the screen closes.
        if (requestCode==1002&&result!=null){
            dismissProgressDialog();
            toaster.showSuccessToast(getString(R.string.connect_success));
            // The null check stops a second listener from being created if request 1002 succeeds
            // more than once.
            if (phoneStateListener==null){
                phoneStateListener = new CustomPhoneStateListener(context, PreferenceUtil.getString("handRingUUID",""));
                TelephonyManager tmPhone =
                        (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE);
                if (tmPhone!=null){
                    tmPhone.listen( phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
            SynHandDataServiceManger.startServices(connectedDevice.getMac());
            finish();
        }
        // Runs for any successful 1003 reply, null result included. It resets the band whatever
        // the server says about binding.
        if (requestCode==1003){
            showProgressDialog("复位手环...");
            resetDevice(connectedDevice);
        }
    }

    /**
     * Subscribes to the band's notify characteristic. Each reply is matched against the known
     * command answers, and a match sends the next command. The chain goes: set time, then set step
     * count and read version, then store and vibrate, then report to the server.
     */
    private void listenForData(String dateTime) {
        BleManager.getInstance().notify(connectedDevice, AppConstants.bleServiceUuid, AppConstants.bleNotifyUuid, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("notify success");
                        setProgressDialogContent("同步数据...");
                        // The first command after notify is ready is the time write, using the
                        // server time parsed by DateUtils.
                        setDateTime(DateUtils.parseDateTime(dateTime),connectedDevice);
                    }
                });

            }

            @Override
            public void onNotifyFailure(BleException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showToast(getString(R.string.connect_fail) + " " + exception.toString());
                        Logger.d("notify fail:" + exception.toString());
                    }
                });


            }

            // Replies are turned into a hex string with spaces between bytes, then tested against
            // each answer in turn. The tests are separate if statements, not else-if.
            @Override
            public void onCharacteristicChanged(byte[] first) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("notify message: " + HexUtil.formatHexString(first, true));
                        String message = HexUtil.formatHexString(first, true);
                        if (HandCommadPackage.getClearStepCommandReturnBoolean(message)){
                            Logger.d("步数清除成功");
                            // A step-clear reply causes the time to be written again with the same
                            // server time.
                            setDateTime(DateUtils.parseDateTime(dateTime),connectedDevice);
                         }
                        if ((HandCommadPackage.getSetDateTimeCommandReturnInfo(message))){
                            setStepCount(connectedDevice);
                            queryVersion(connectedDevice);
                            Logger.d("时间设置成功");
                        }
                        // An empty string from getVersionCommandReturnInfo means the message is
                        // not a version reply. Any other value is taken as the version and stored
                        // with the MAC and name through RealmEntityServices.bandHand.
                        if (!HandCommadPackage.getVersionCommandReturnInfo(message).equals("")){
                            Logger.d("手环版本："+HandCommadPackage.getVersionCommandReturnInfo(message));
                            RealmEntityServices.bandHand(realm,connectedDevice.getMac(),HandCommadPackage.getVersionCommandReturnInfo(message),connectedDevice.getName());
                            shakeDevice(connectedDevice);
                        }
                        if (HandCommadPackage.getShakeReturnInfo(message)){
                            Logger.d("振动成功");
                            TreeMap<String, String> map = new TreeMap<>();
                            // Values are read from preferences. When a key is absent the defaults
                            // are used: an empty id, type "1" and version "1.0.0".
                            map.put("handRingUUID", PreferenceUtil.getString("handRingUUID",""));
                            map.put("handRingType", PreferenceUtil.getString("handRingType","1"));
                            map.put("handRingVersion", PreferenceUtil.getString("handRingVersion","1.0.0"));
                            map.put("handRingName", connectedDevice.getName());
                            getData("更新手环相关信息", map, 1002, false);
                        }
                    }
                });
            }
        });
    }
    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo errorInfo) {
        super.onResponsFailed(requestCode, errorInfo);
        // On any failed request every BLE link is dropped, which stops the bind flow at that step.
        BleManager.getInstance().disconnectAllDevice();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the connected-device list each time the screen comes back to the foreground.
        loadConnectedDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending reconnect so no connection is started after the screen is gone. Realm
        // is closed only after that.
        handler.removeCallbacks(reconnectTask);
        realm.close();
    }
    /**
     * Created when the activity is built, so it posts to that thread's looper. reconnectTask is
     * delayed through it.
     */
    Handler handler = new Handler();
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Reconnects to the device saved at the first connect, which the reset step
            // disconnected.
            syncDevice(connectedDevice);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

    }
}
