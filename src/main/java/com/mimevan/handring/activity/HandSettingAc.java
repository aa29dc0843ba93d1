/*
 * Settings screen for a bound wrist band: it shows battery level, model name and MAC, three alarm
 * times with on/off switches and an incoming-call reminder switch, and offers entries for
 * unbinding, pairing, finding the band and updating its firmware. Each onResume either asks the
 * server for band info under code 100 or reads the locally stored copy, and showHandInfo renders
 * either one, attaching a Realm change listener to the first stored HandringDto so battery changes
 * redraw live. An alarm switch change is first written to the band over BLE through
 * connectAndSetAlarms and writeAlarmCommand, and only a successful write leads to
 * saveHandSettings. saveHandSettings stores the call flag locally and posts all settings to the
 * server under code 102, while picker choices and the call switch call it directly. Server replies
 * come back through onSuccessResultHttpData keyed by request code, and the Realm instance opened
 * in initView is shared by every method until onDestroy closes it.
 */
package com.mimevan.handring.activity;

import android.Manifest;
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
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevan.androidbase.base.util.DisplayOptions;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.orhanobut.logger.Logger;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.bizEnum.HandringTypeEnum;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.service.data.HandCommadPackage;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.service.data.SynHandDataServiceManger;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as the click listener for the three alarm time labels and the checked-change listener for
 * the four switches; initView has to run before initData and initEvent, because both use the views
 * and the Realm instance it sets up.
 */
public class HandSettingAc extends BaseAc implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView batteryText;
    TextView bindText, lock1Text, lock2Text, lock3Text, handUuidText;
    TextView handNameText;
    LinearLayout handUpdateLayout, unbindLayout, bindLayout, allBindLayout, findLayout;
    AlertView alertView;
    SwitchButton lock1Switch, lock2Switch, lock3Switch, phoneSwitch;
    ImageView updateImage;
    ImageView batteryImage;
    ProgressBar batteryProgress;
    /**
     * Live Realm record whose change listener redraws the battery; kept in a field so the listener
     * can be removed on the next render and in onDestroy.
     */
    HandringDto handring;
    Context context;
    /**
     * Request code for fetching band info; the other codes used here are the literals 101 for
     * unbinding and 102 for saving settings.
     */
    final int refreshRequestCode = 100;
    /**
     * MAC address used for BLE lookup and connection; showHandInfo sets it only when a bound band
     * is rendered, so until then it keeps its initial value.
     */
    String handUuid = "";
    private Realm realm;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    /**
     * Gate before pairing: Bluetooth must be on, then fine location must be granted; a granted
     * permission goes straight to handlePermission, a missing one is requested with code 2 and
     * answered in onRequestPermissionsResult.
     */
    private void checkLocationPermission()
    {
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showToast(getString(R.string.please_open_blue));
            return;
        }
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> deniedPermissions = new ArrayList<>();
        // The array holds a single permission, so each call runs exactly one of the two branches
        // below.
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(HandSettingAc.this, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                handlePermission(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
        if (!deniedPermissions.isEmpty())
        {
            ActivityCompat.requestPermissions(HandSettingAc.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 2);
        }
    }

    /**
     * On API 23 and above the GPS provider must also be on before the matching screen opens; when
     * it is off, a non-cancelable dialog offers the location settings screen under request code 1,
     * which onActivityResult checks again on return.
     */
    private void handlePermission(String permission) {
        switch (permission)
        {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isGpsEnabled()) {
                        new AlertDialog.Builder(HandSettingAc.this)
                                .setTitle(R.string.notifyTitle)
                                .setMessage(R.string.gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .setPositiveButton(R.string.setting,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(
                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivityForResult(intent,
                                                        1);
                                            }
                                        })
                                .setCancelable(false)
                                .show();

                    } else {
                        forward(HandMatchAc.class);
                    }
                } else {
                    forward(HandMatchAc.class);
                }
                break;
        }
    }

    /**
     * Reports false when the location service is unavailable instead of dereferencing a null
     * manager.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager
                = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));
        return locationManager == null ? false : locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Any denial, including an empty result array, shows an explanatory alert and does not
        // open the matching screen; requestCode is not checked, so every permission answer to this
        // activity lands here.
        if (!isGranted) {
            new AlertView(getString(R.string.permisson), getString(R.string.gpsNotifyMsg), null,
                    new String[]{getString(R.string.confirm1)}, null, this, AlertView.Style.Alert, null).show();
        } else {
            forward(HandMatchAc.class);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the location settings screen opened by handlePermission; resultCode is ignored
        // and the provider state is read again, so coming back with GPS still off simply leaves
        // the user on this screen.
        if (requestCode == 1) {
            if (isGpsEnabled()) {
                forward(HandMatchAc.class);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initView() {
        this.setStatusBarDarMode(true);
        this.setContentView(R.layout.ac_hand_setting);
        bindText = (TextView) findViewById(R.id.tv_bind);
        batteryText = (TextView) findViewById(R.id.tv_name);

        lock1Text = (TextView) findViewById(R.id.tv_lock1);
        lock2Text = (TextView) findViewById(R.id.tv_lock2);
        lock3Text = (TextView) findViewById(R.id.tv_lock3);

        handUuidText = (TextView) findViewById(R.id.tv_hand_uuid);
        handNameText = (TextView) findViewById(R.id.tv_hand_name);
        handUpdateLayout = (LinearLayout) findViewById(R.id.ll_hand_update);
        bindLayout = (LinearLayout) findViewById(R.id.ll_band);
        unbindLayout = (LinearLayout) findViewById(R.id.ll_unband);
        allBindLayout = (LinearLayout) findViewById(R.id.ll_all_band);
        findLayout = (LinearLayout) findViewById(R.id.ll_find);

        lock1Switch = (SwitchButton) findViewById(R.id.sb_lock1);
        lock2Switch = (SwitchButton) findViewById(R.id.sb_lock2);
        lock3Switch = (SwitchButton) findViewById(R.id.sb_lock3);
        phoneSwitch = (SwitchButton) findViewById(R.id.sb_phone);
        updateImage = (ImageView) findViewById(R.id.iv_updatehand);
        batteryImage = (ImageView) findViewById(R.id.battery);
        batteryProgress = (ProgressBar) findViewById(R.id.pgb_battery);
        context = this;
        // Both the bound and unbound panels start hidden and the battery shows a placeholder until
        // onResume's data is rendered.
        allBindLayout.setVisibility(View.GONE);
        unbindLayout.setVisibility(View.GONE);
        batteryText.setText("-- --");
        // Opened here and closed in onDestroy; every query and transaction in the activity goes
        // through this instance on the UI thread, which is why the BLE callbacks switch to the UI
        // thread before calling saveHandSettings.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Each picker gets its own hour and minute lists with identical contents; entries are
     * zero-padded to two digits so the label built from them reads as HH:mm.
     */
    private ArrayList<String> hours1 = new ArrayList<String>();
    private ArrayList<String> minutes1 = new ArrayList<String>();

    private ArrayList<String> hours2 = new ArrayList<String>();
    private ArrayList<String> minutes2 = new ArrayList<String>();

    private ArrayList<String> hours3 = new ArrayList<String>();
    private ArrayList<String> minutes3 = new ArrayList<String>();

    /**
     * The picker fields stay null until the three init calls here build them, which is what
     * onClick checks for.
     */
    @Override
    public void initData() {
        //初始化时间数据
        for (int i = 0; i < 24; i++) {
            // Values below 10 get a leading zero, e.g. 7 becomes "07" while 15 stays "15".
            hours1.add(i < 10 ? "0" + i : "" + i);
            hours2.add(i < 10 ? "0" + i : "" + i);
            hours3.add(i < 10 ? "0" + i : "" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes1.add(i < 10 ? "0" + i : "" + i);
            minutes2.add(i < 10 ? "0" + i : "" + i);
            minutes3.add(i < 10 ? "0" + i : "" + i);
        }
        initAlarm1Picker();
        initAlarm2Picker();
        initAlarm3Picker();
    }

    private OptionsPickerView alarm1Picker;
    private OptionsPickerView alarm2Picker;
    private OptionsPickerView alarm3Picker;


    /**
     * The first wheel index picks the hour and the second the minute, e.g. indices 7 and 5 give
     * "07:05"; a choice only updates the label and saves to the server, with no BLE write, so the
     * band gets the new time on its next alarm switch change.
     */
    private void initAlarm1Picker() {
        alarm1Picker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                lock1Text.setText(hours1.get(options1) + ":" + minutes1.get(option2));
                saveHandSettings();
            }

        }).setTitleText("闹钟1").build();
        // Two independent wheels, hours then minutes; the third wheel is left empty.
        alarm1Picker.setNPicker(hours1, minutes1, null);
    }

    /**
     * Same construction as the first picker, feeding the second alarm label.
     */
    private void initAlarm2Picker() {
        alarm2Picker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                lock2Text.setText(hours2.get(options1) + ":" + minutes2.get(option2));
                saveHandSettings();
            }

        }).setTitleText("闹钟2").build();
        alarm2Picker.setNPicker(hours2, minutes2, null);
    }

    /**
     * Same construction as the first picker, feeding the third alarm label.
     */
    private void initAlarm3Picker() {
        alarm3Picker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                lock3Text.setText(hours3.get(options1) + ":" + minutes3.get(option2));
                saveHandSettings();
            }

        }).setTitleText("闹钟3").build();
        alarm3Picker.setNPicker(hours3, minutes3, null);
    }


    /**
     * Writes only the call-reminder flag into the first stored HandringDto, then sends all seven
     * settings, read back from the switches and labels, to the server under code 102;
     * onSuccessResultHttpData stores the server's reply. A transaction that is already open is not
     * begun again but is committed here.
     */
    private void saveHandSettings() {
        // a record of its own, so the field keeps the one the battery listener is on
        HandringDto handring = realm.where(HandringDto.class).findFirst();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        handring.setIsCallPhone(phoneSwitch.isChecked() ? 1 : 0);
        realm.commitTransaction();

        // Status flags are 1 for checked and 0 otherwise; alarm times are the current label text,
        // i.e. whatever showHandInfo or a picker last wrote, such as "07:05".
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("isCallPhone", phoneSwitch.isChecked() ? 1 : 0);
        params.put("alarm1Status", lock1Switch.isChecked() ? 1 : 0);
        params.put("alarm2Status", lock2Switch.isChecked() ? 1 : 0);
        params.put("alarm3Status", lock3Switch.isChecked() ? 1 : 0);
        params.put("alarm1", lock1Text.getText().toString());
        params.put("alarm2", lock2Text.getText().toString());
        params.put("alarm3", lock3Text.getText().toString());
        getData("更新手环相关信息", params, 102);
    }

    @Override
    public void initEvent() {

        // Asks for confirmation before unbinding; only item position 0 sends the request, which
        // carries no parameters and is answered under code 101.
        bindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertView = new AlertView(getString(R.string.info), getString(R.string.hand_band_info),
                        getString(R.string.cancle), new String[]{getString(R.string.confirm)}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            TreeMap<String, Object> data = new TreeMap<>();
                            getData("解绑手环", data, 101);
                            alertView.dismiss();
                        } else {
                            alertView.dismiss();
                        }
                    }
                }).setCancelable(true);
                alertView.show();
            }
        });


        // Hands the newVersion extra this activity was started with on to HandUpdateAc.
        handUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("newVersion", HandSettingAc.this.getIntent().getExtras().getString("newVersion"));
                HandSettingAc.this.forward(HandUpdateAc.class, bundle);
            }
        });

        // The three alarm labels share onClick below, which chooses the picker by view id.
        lock1Text.setOnClickListener(this);
        lock2Text.setOnClickListener(this);
        lock3Text.setOnClickListener(this);
        // Visible only while no band is bound; tapping it runs the Bluetooth, permission and GPS
        // checks that end in HandMatchAc.
        unbindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLocationPermission () ;
            }
        });

        // Exceptions thrown while starting the find are logged, shown as a toast and close the
        // progress dialog; failures reported later arrive through the BLE callbacks instead.
        findLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    showToast(getString(R.string.please_open_blue));
                } else {
                    try {
                        connectAndFind();
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                        showToast("手环连接失败");
                        dismissProgressDialog();
                    }
                }
            }
        });


    }

    /**
     * Linear scan of BleManager's connected devices for an exact MAC match; returns null when
     * nothing matches or the list is null or empty, which both callers take as the signal to
     * connect first.
     */
    private BleDevice findConnectedDevice(String macString){
        List<BleDevice> list = BleManager.getInstance().getAllConnectedDevice();
        if(list!=null && list.size()>0) {
            for (BleDevice device : list) {
                if (device != null && device.getMac().equals(macString)) {
                    return device;
                }
            }
        }

        return null;
    }

    //寻找手环操作
    private void connectAndFind() {
        // Reuses an existing connection when one exists; otherwise it connects by MAC and writes
        // only from onConnectSuccess, so the command is not sent before a connection exists. The
        // progress dialog opened below is closed by a connect failure or by the write callbacks.
        BleDevice searchDevice = findConnectedDevice(handUuid);
        showProgressDialog(getString(R.string.hand_finding));
        if (searchDevice == null) {  //告知未连接
            BleManager.getInstance().connect(handUuid, new BleGattCallback() {

                @Override
                public void onStartConnect() {
                    Logger.d("查找连接中...");

                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    dismissProgressDialog();
                    Logger.d(getString(R.string.connect_fail) + ":" + exception.getDescription());
                    showToast(getString(R.string.connect_fail));
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    Logger.d("连接成功...");
                    writeFindCommand(bleDevice);
                }

                // A disconnect after a successful connection is not reported to the user.
                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

                }
            });
        } else {
            writeFindCommand(searchDevice);
        }
    }

    private void writeFindCommand(BleDevice searchDevice) {
        // Converts the hex command string to bytes and writes it to the band's write
        // characteristic; both callbacks post their UI work with runOnUiThread before touching
        // dialogs or toasts.
        BleManager.getInstance().write(searchDevice,AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getFindCommand()),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, final byte[] justWrite) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(HexUtil.formatHexString(justWrite,true));
                                dismissProgressDialog();
                                alertView = new AlertView(getString(R.string.info),
                                        getString(R.string.hand_finding_sucess), null, new String[]{getString(R.string.confirm)}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        alertView.dismiss();
                                    }
                                }).setCancelable(true);
                                alertView.show();
                            }
                        });
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast(getString(R.string.connect_fail));
                                Logger.e(exception.toString());
                            }
                        });
                    }
                });

    }


    /**
     * Same reuse-or-connect flow as connectAndFind, carrying the three times and on/off flags
     * through to writeAlarmCommand.
     */
    private void connectAndSetAlarms(final String alarm1, final String alarm2, final String alarm3, final int status1, final int status2, final int status3) {
        BleDevice searchDevice = findConnectedDevice(handUuid);
        showProgressDialog(getString(R.string.hand_finding_lock));
        if (searchDevice == null) {  //告知未连接
            BleManager.getInstance().connect(handUuid, new BleGattCallback() {

                @Override
                public void onStartConnect() {
                    Logger.d("手环连接中...");

                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    dismissProgressDialog();
                    Logger.d(getString(R.string.connect_fail) + ":" + exception.getDescription());
                    showToast(getString(R.string.connect_fail));
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    Logger.d("连接成功...");
                    writeAlarmCommand(bleDevice, alarm1, alarm2, alarm3, status1, status2, status3);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

                }
            });
        } else {

            writeAlarmCommand(searchDevice, alarm1, alarm2, alarm3, status1, status2, status3);
        }
    }

    private void writeAlarmCommand(BleDevice searchDevice, final String alarm1, final String alarm2, final String alarm3, final int status1, final int status2, final int status3) {
        // Settings are saved locally and to the server only after the band accepts the alarm
        // command; a failed write shows a toast and saves nothing, while the switch stays where
        // the user moved it.
        BleManager.getInstance().write(searchDevice,AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getLockCommand(alarm1, alarm2, alarm3, status1, status2, status3)), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, final byte[] justWrite) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(HexUtil.formatHexString(justWrite,true));
                        dismissProgressDialog();
                        // saveHandSettings rereads the switches and labels rather than using the
                        // values just written, so whatever they show at this moment is what gets
                        // saved.
                        saveHandSettings();
                    }
                });
            }

            @Override
            public void onWriteFailure(final BleException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showToast(getString(R.string.connect_fail));
                        Logger.e(exception.toString());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Pickers are created in initData; taps before that do nothing.
        if (v.getId() == R.id.tv_lock1 && alarm1Picker != null) {
            alarm1Picker.show(v);
        } else if (v.getId() == R.id.tv_lock2 && alarm2Picker != null) {
            alarm2Picker.show();
        } else if (v.getId() == R.id.tv_lock3 && alarm3Picker != null) {
            alarm3Picker.show();
        }

    }


    /**
     * Dispatches on request code; the checks are separate ifs, but any one code matches at most
     * one of them.
     */
    @Override
    public void onSuccessResultHttpData(int requestCode, Object resultData) {
        super.onSuccessResultHttpData(requestCode, resultData);
        if (requestCode == refreshRequestCode && resultData != null) {
            showHandInfo((TreeMap<String, Object>) resultData);
        } else if (requestCode == refreshRequestCode && resultData == null) {
            batteryImage.setBackgroundResource(R.drawable.nobatteryhead);
            batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.nobatterybody));
            unbindLayout.setVisibility(View.VISIBLE);
            allBindLayout.setVisibility(View.GONE);
        }

        // After a successful unbind: reset the battery display to the unbound look, clear the
        // locally stored ring info, disconnect and release BleManager, and stop the sync services.
        if (101 == requestCode && resultData != null) {
            batteryImage.setBackgroundResource(R.drawable.nobatteryhead);
            batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.nobatterybody));
            unbindLayout.setVisibility(View.VISIBLE);
            allBindLayout.setVisibility(View.GONE);
            batteryText.setText("-- --");
            RealmEntityServices.unHandInfo(context, realm);
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            SynHandDataServiceManger.stopServices();
        }

        // The server's reply to a save replaces the locally stored band info, which is what
        // onResume renders when offline.
        if (102 == requestCode && resultData != null) {
            TreeMap<String, Object> result = (TreeMap<String, Object>) resultData;
            RealmEntityServices.saveHandInfo(realm, result);
        }
    }

    /**
     * Renders either a code 100 server reply or the local copy from
     * RealmEntityServices.getHandInfo; both carry band fields under "extend" and the update flag
     * "isHandUpdate" at the top level, and a missing "extend" or blank handRingUUID shows the
     * unbound look.
     */
    private void showHandInfo(TreeMap<String, Object> groupData) {

        TreeMap<String, Object> map = (TreeMap<String, Object>) groupData.get("extend");
        if (map != null && !StringUtils.isBlank(map.get("handRingUUID") == null ? "" : map.get("handRingUUID").toString())) {
            final String handRingUUID = map.get("handRingUUID") == null ? "" : map.get("handRingUUID").toString();
            //initBattry
            // the listener of an earlier load goes with the record it was added to
            if (handring != null) {
                handring.removeChangeListeners();
            }
            handring = realm.where(HandringDto.class).findFirst();
            if (handring != null) {
                // Initial battery draw: a null or zero charge shows the placeholder, while e.g. 65
                // sets the bar to 65 and shows 65%.
                batteryProgress.setProgress(handring.getChange() == null ? 0 : handring.getChange());
                batteryText.setText(handring.getChange() == null || handring.getChange() == 0 ? "-- --" : "电量：" + handring.getChange() + "%");

                // Fires on each commit to this record, including the call-flag commit in
                // saveHandSettings; while charging (isChange 1) the percentage appears only when
                // the charge is exactly 100.
                handring.addChangeListener(new RealmChangeListener<RealmModel>() {
                    @Override
                    public void onChange(RealmModel model) {

                        HandringDto handringbattery = (HandringDto) model;
                        Logger.d("电量---------------------" + handringbattery.getChange());
                        batteryProgress.setProgress(handringbattery.getChange() == null ? 0 : handringbattery.getChange());
                        int isChange = handringbattery.getIsChange() == null ? 0 : handringbattery.getIsChange();
                        if (isChange == 1) {
                            batteryText.setText("电量：充电中 " + (Integer.valueOf(100).equals(handringbattery.getChange()) ? "100%" : ""));
                        } else {
                            // Unlike the initial draw, a null charge here shows 0 without a
                            // percent sign and a zero charge shows 0% rather than the placeholder.
                            batteryText.setText("电量：" + (handringbattery.getChange() == null ? "0" : handringbattery.getChange() + "%"));
                        }
                    }
                });
            }
            unbindLayout.setVisibility(View.GONE);
            allBindLayout.setVisibility(View.VISIBLE);
            batteryImage.setBackgroundResource(R.drawable.batter_head);
            batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_battery));
            // handRingType, the three alarm times and all four status keys must be present,
            // because each is read with toString and the numeric ones with parseInt.
            handNameText.setText(HandringTypeEnum.getEnumByCode(Integer.parseInt(map.get("handRingType").toString())).getDesc());
            handUuidText.setText(handRingUUID);
            lock1Text.setText(map.get("alarm1").toString());
            lock2Text.setText(map.get("alarm2").toString());
            lock3Text.setText(map.get("alarm3").toString());
            // Listeners of an earlier load are taken off first, so loading values never triggers
            // a save or a Bluetooth write.
            phoneSwitch.setOnCheckedChangeListener(null);
            lock1Switch.setOnCheckedChangeListener(null);
            lock2Switch.setOnCheckedChangeListener(null);
            lock3Switch.setOnCheckedChangeListener(null);
            int isCallPhone = Integer.parseInt(map.get("isCallPhone").toString());
            phoneSwitch.setChecked(isCallPhone == 1);
            int alarm1status = Integer.parseInt(map.get("alarm1Status").toString());
            lock1Switch.setChecked(alarm1status == 1);
            int alarm2status = Integer.parseInt(map.get("alarm2Status").toString());
            lock2Switch.setChecked(alarm2status == 1);
            int alarm3status = Integer.parseInt(map.get("alarm3Status").toString());
            lock3Switch.setChecked(alarm3status == 1);
            // Any nonzero value shows the update marker; only 0 hides it.
            int isUpdate = Integer.parseInt(groupData.get("isHandUpdate").toString());
            if (isUpdate == 0) {
                updateImage.setVisibility(View.GONE);
            } else {
                updateImage.setVisibility(View.VISIBLE);
            }
            // Set only on this bound branch, so find and alarm writes target the band rendered
            // last.
            handUuid = handRingUUID;


            // Listeners are attached again only after the setChecked calls above.
            phoneSwitch.setOnCheckedChangeListener(this);
            lock1Switch.setOnCheckedChangeListener(this);
            lock2Switch.setOnCheckedChangeListener(this);
            lock3Switch.setOnCheckedChangeListener(this);
        } else {//显示解绑
            // Same unbound look as after a successful unbind.
            batteryImage.setBackgroundResource(R.drawable.nobatteryhead);
            batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.nobatterybody));
            unbindLayout.setVisibility(View.VISIBLE);
            allBindLayout.setVisibility(View.GONE);
            batteryText.setText("-- --");
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When DisplayOptions.isOnline(context) is false, the change is neither sent to the band nor to the server.
        // The switch keeps its new position.
        if (!DisplayOptions.isOnline(context)) {
            showToast("网络不给力，请稍后再试");
            return;
        }
        // The call switch needs no band write and only saves; alarm switches additionally require
        // Bluetooth on and go to the band first.
        if (buttonView.getId() == R.id.sb_phone) {
            //更新来电提醒
            saveHandSettings();
            return;
        } else if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showToast(getString(R.string.please_open_blue));
            return;
        }
        // All four flags and three times are gathered from the views, then read back and parsed
        // for the BLE command; e.g. with only the second alarm on, the band receives statuses 0,
        // 1, 0.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("isCallPhone", phoneSwitch.isChecked() ? 1 : 0);
        params.put("alarm1Status", lock1Switch.isChecked() ? 1 : 0);
        params.put("alarm2Status", lock2Switch.isChecked() ? 1 : 0);
        params.put("alarm3Status", lock3Switch.isChecked() ? 1 : 0);
        params.put("alarm1", lock1Text.getText().toString());
        params.put("alarm2", lock2Text.getText().toString());
        params.put("alarm3", lock3Text.getText().toString());
        connectAndSetAlarms(params.get("alarm1").toString(), params.get("alarm2").toString(),
                params.get("alarm3").toString(), Integer.parseInt(params.get("alarm1Status").toString()), Integer.parseInt(params.get("alarm2Status").toString()), Integer.parseInt(params.get("alarm3Status").toString()));

    }

    /**
     * Only a failed save shows the server's message; failed info fetches and unbinds are left to
     * the base class.
     */
    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo errorInfo) {
        super.onResponsFailed(requestCode, errorInfo);
        if (102 == requestCode) {
            showToast(errorInfo.getMsg());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Runs on every return to this screen, so coming back from matching or updating reloads the
     * band state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When DisplayOptions.isOnline(context) is true, fresh info is requested with code 100. Otherwise the locally
        // stored ring info is rendered.
        if (DisplayOptions.isOnline(context)) {
            TreeMap<String, Object> params = new TreeMap<>();
            getData("得到手环相关信息V1", params, refreshRequestCode);
        } else {
            TreeMap<String, Object> data = RealmEntityServices.getHandInfo(realm);
            showHandInfo(data);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The battery listener is removed before the shared Realm instance is closed; after the close
     * no query or transaction in this activity can run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handring != null) {
            handring.removeChangeListeners();
        }
        realm.close();
    }
}
