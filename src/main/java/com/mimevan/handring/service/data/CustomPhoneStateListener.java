/*
 * Listens for telephony call-state changes and acts only when the phone starts ringing. If the
 * stored incoming-call alert flag equals 1, it writes the phone-alert frame from HandCommadPackage
 * to the connected BLE device whose MAC was passed in. The flag is read from Realm, and the device
 * is looked up among fastble's currently connected devices. The write is asynchronous and its
 * callbacks only log. Service-state changes are logged and otherwise ignored.
 */
package com.mimevan.handring.service.data;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.orhanobut.logger.Logger;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.entity.HandringDto;

import io.realm.Realm;

import java.util.List;

public class CustomPhoneStateListener extends PhoneStateListener {
    private Context mContext;
    /**
     * MAC address matched against each connected device's getMac() with String.equals, so the
     * match is exact and case-sensitive.
     */
    private String mac;

    public CustomPhoneStateListener(Context context, String mac) {
        this.mContext = context;
        this.mac = mac;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        Logger.d("CustomPhoneStateListener onServiceStateChanged: " + serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // 开始响铃时获取广播
        Logger.d("CustomPhoneStateListener state: " + state + " incomingNumber: " + incomingNumber);
        // Only CALL_STATE_RINGING acts; idle and off-hook states fall to default and do nothing.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                //响铃状态，开启来电提醒时通知手环
                try {
                    Logger.d("CustomPhoneStateListener onCallStateChanged endCall");
                    // The flag is read from the first HandringDto row; with no row it is off.
                    Realm realm = Realm.getDefaultInstance();
                    HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                    // The flag is copied into a local int before realm.close(), because a
                    // Realm-managed object must not be read after its Realm is closed.
                    int isCallPhone = handringDto == null ? 0 : handringDto.getIsCallPhone();
                    realm.close();
                    if (isCallPhone == 1) {
                        BleDevice bleDevice = getBleDevice(mac);
                        if (bleDevice != null) {
                            phoneCommand(bleDevice);
                        } else {
                            Logger.e("电话提醒：未得连接手环");
                        }
                    }
                } catch (Exception e) {
                    Logger.e("电话提醒：" + e.getMessage());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Queues an asynchronous write of the phone-alert frame to the configured service and write
     * characteristic. The callbacks only log, so a failed write is neither retried nor reported
     * further.
     */
    private void phoneCommand(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid, HexUtil.hexStringToBytes(HandCommadPackage.getPhoneCommand()), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d("电话指令：" + HexUtil.formatHexString(justWrite, true));
            }

            @Override
            public void onWriteFailure(final BleException exception) {
                Logger.e("电话指令：" + exception.toString());
            }
        });
    }

    /**
     * Linear search of fastble's connected devices for an exact MAC match. It returns null when
     * the list is null, empty or has no match, which onCallStateChanged logs as no connected band.
     */
    private BleDevice getBleDevice(String mac) {
        BleDevice bleDevice = null;

        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        if (bleDeviceList != null) {
            for (BleDevice device : bleDeviceList) {
                if (device != null) {
                    if (device.getMac().equals(mac)) {
                        bleDevice = device;
                        break;
                    }
                }
            }
        }
        return bleDevice;
    }
}
