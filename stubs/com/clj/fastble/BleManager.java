package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import band.StandInBand;

/**
 * Stand-in for FastBle's BleManager: scans, connects, writes to and hears from the stand-in bands
 * in range (see band.StandInBand). Callbacks arrive on the main looper.
 */
public class BleManager {
    private static final BleManager instance = new BleManager();

    private static class Connection {
        final StandInBand band;
        final BleDevice device;
        final BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;

        Connection(StandInBand band, BleDevice device, BleGattCallback gattCallback) {
            this.band = band;
            this.device = device;
            this.gattCallback = gattCallback;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Runnable scanEnd;

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * This does nothing here, and neither do enableLog and the three settings after it, so there
     * are no reconnect attempts and no connect or operation timeouts. FastBle applies all of
     * these.
     */
    public void init(Application app) {
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    private static BleDevice deviceOf(StandInBand band) {
        return new BleDevice(band.name, band.mac, -60);
    }

    private static StandInBand band(String mac) {
        for (StandInBand band : StandInBand.inRange()) {
            if (band.mac.equals(mac)) {
                return band;
            }
        }
        return null;
    }

    /** Reports each band in range, and finishes when the scan rule's time is up or it is cancelled. */
    public void scan(final BleScanCallback callback) {
        final List<BleDevice> found = new ArrayList<BleDevice>();
        main.post(new Runnable() {
            @Override
            public void run() {
                // Every band in range is reported at once as the scan starts, through both
                // onLeScan and onScanning. FastBle reports each device as the radio hears it, and
                // calls onScanning only on a device's first sighting.
                callback.onScanStarted(true);
                for (StandInBand band : StandInBand.inRange()) {
                    BleDevice device = deviceOf(band);
                    found.add(device);
                    callback.onLeScan(device);
                    callback.onScanning(device);
                }
            }
        });
        scanEnd = new Runnable() {
            @Override
            public void run() {
                scanEnd = null;
                callback.onScanFinished(found);
            }
        };
        main.postDelayed(scanEnd, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        Runnable end = scanEnd;
        if (end != null) {
            main.removeCallbacks(end);
            main.post(end);
        }
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        connect(device.getMac(), callback);
    }

    public void connect(final String mac, final BleGattCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                StandInBand band = band(mac);
                if (band == null) {
                    callback.onConnectFail(new BleDevice(null, mac, 0), new BleException(101, "no device " + mac + " in range"));
                } else {
                    Connection c = new Connection(band, deviceOf(band), callback);
                    connections.put(mac, c);
                    callback.onConnectSuccess(c.device, null, 0);
                }
            }
        });
    }

    public void notify(final BleDevice device, String service, String uuid, final BleNotifyCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Connection c = connections.get(device.getMac());
                if (c == null) {
                    callback.onNotifyFailure(new BleException(102, "not connected"));
                } else {
                    c.notifyCallback = callback;
                    callback.onNotifySuccess();
                }
            }
        });
    }

    /** The band's replies come through the notification callback, after the write's own answer. */
    public void write(final BleDevice device, String service, String uuid, final byte[] data, final BleWriteCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                final Connection c = connections.get(device.getMac());
                if (c == null || band(c.band.mac) == null) {
                    callback.onWriteFailure(new BleException(102, "not connected"));
                    return;
                }
                List<byte[]> replies = c.band.receive(data);
                // The service and characteristic are ignored, and success is always reported as
                // one packet of one. FastBle writes to the named characteristic and by default
                // splits data longer than 20 bytes, reporting each packet.
                callback.onWriteSuccess(1, 1, data);
                for (final byte[] reply : replies) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (c.notifyCallback != null && connections.get(c.device.getMac()) == c) {
                                c.notifyCallback.onCharacteristicChanged(reply);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isConnected(BleDevice device) {
        return device != null && connections.containsKey(device.getMac());
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<BleDevice>();
        for (Connection c : connections.values()) {
            devices.add(c.device);
        }
        return devices;
    }

    public void disconnectAllDevice() {
        for (final Connection c : new ArrayList<Connection>(connections.values())) {
            connections.remove(c.device.getMac());
            main.post(new Runnable() {
                @Override
                public void run() {
                    c.gattCallback.onDisConnected(true, c.device, null, 0);
                }
            });
        }
    }

    public void destroy() {
        connections.clear();
        if (scanEnd != null) {
            main.removeCallbacks(scanEnd);
            scanEnd = null;
        }
    }
}
