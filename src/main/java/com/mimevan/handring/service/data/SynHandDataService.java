/*
 * Keeps one BLE device, chosen by the mac passed in the start intent, connected from a foreground
 * Android service, stores what it reports in Realm and uploads the stored history to a server. A
 * Handler-driven runnable forms the main loop. While the device is connected, it sends query and
 * settings commands every minute; otherwise it scans and connects, and the connection and notify
 * callbacks post the runnable again. Replies arrive through one notify callback, which tests each
 * packet against the HandCommadPackage recognisers and stores battery, live steps, step history,
 * sleep summary and sleep segments; some replies trigger the next command in a chain. A Timer
 * sends a message every minute to a second Handler, which uploads records not yet marked as
 * uploaded, and the single Realm instance is used by the loop, the BLE callbacks and the uploads
 * alike.
 */
package com.mimevan.handring.service.data;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.orhanobut.logger.Logger;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.network.HttpUtils;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.activity.MainAc;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.entity.HistorySleepDto;
import com.mimevan.handring.entity.HistoryStepDto;
import com.mimevan.handring.entity.RealStepDto;
import com.mimevan.handring.entity.RealSumSleepDto;
import com.mimevan.handring.entity.UserDto;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields instead of a bound interface: the start intent sets mac, and every
 * callback reads and writes through the same realm.
 */
public class SynHandDataService extends Service {
    /**
     * Opened in onCreate and closed in onDestroy; every query and transaction in the class,
     * including those inside BLE and HTTP callbacks, goes through this one instance.
     */
    private Realm realm;
    /**
     * Set from the "mac" extra of the start intent and read by runnable on each pass; before that
     * it is null, and getBleDevice finds no device for null, so such a pass would start a scan.
     */
    String mac;
    /**
     * Created only by the start action; connect's onStartConnect reuses it to rewrite the text of
     * notification 101, so that callback relies on the start action having run first.
     */
    Notification.Builder builder = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("onCreate()");
        // BleManager must be initialised with the application before the configuration below and
        // before any scan, connect, notify or write.
        BleManager.getInstance().init(getApplication());
        // A lost connection is retried up to 5 times, 5000 ms apart; a connect attempt gives up
        // after 20000 ms, and each read, write or notify operation gives up after 5000 ms.
        BleManager.getInstance().enableLog(true).setReConnectCount(5, 5000L)
                .setConnectOverTime(20000L).setOperateTimeout(5000);
        // Realm.getDefaultInstance gives an instance tied to the calling thread, so this one is
        // used on the service's thread; handler and timehandler are created with the service and
        // run their work on that same thread.
        realm = Realm.getDefaultInstance();
        Logger.d("蓝牙service开启 ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e("onStartCommand()");
        // A sticky restart brings no intent, and with it no mac to sync with.
        if (intent == null) {
            return START_STICKY;
        }
        // The start action builds notification 101, enters foreground mode, reads the mac and
        // starts both the sync loop and the upload timer. getAction() is compared directly, so
        // each non-null intent must carry an action.
        if (intent.getAction().equals("com.mimevan.handring.action.startforeground")) {
            //前台服务
            builder = new Notification.Builder(this.getApplicationContext());
            // Tapping the notification opens MainAc.
            Intent nfIntent = new Intent(this, MainAc.class);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setLargeIcon(
                            BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                    .setContentTitle("二次元手环")
                    .setSmallIcon(R.mipmap.icon).setContentText("数据同步中") // 设置上下文内容
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

            Notification notification = builder.build();
            notification.defaults = Notification.DEFAULT_SOUND;//调用系统提示音
            // Id 101 is the id connect uses when it posts the "connecting" text, so that update
            // replaces this notification instead of adding another.
            startForeground(101, notification);
            Bundle bundle = intent.getExtras();
            // The start intent must carry extras with a "mac" string; this value selects the
            // device for every later pass of runnable.
            mac = bundle.getString("mac");
            // A zero delay runs the first pass as soon as the thread is free instead of waiting a
            // minute.
            handler.postDelayed(runnable, 0);
            // The task runs on the Timer's own background thread, so it only sends a message; the
            // upload work itself runs in timehandler on the service's thread, where realm is used.
            stepTask = new TimerTask() {
                @Override
                public void run() {
                    // 发送一个空消息到消息队列
                    timehandler.sendEmptyMessage(STEP_WHAT);
                }
            };
            //启动暂定开关
            stepTimer = new Timer();
            // The first upload runs 5000 ms after start, then every 60000 ms until stepTimer is
            // cancelled in onDestroy.
            stepTimer.schedule(stepTask, 5000L, 60 * 1000L);
        } else if (intent.getAction().equals(
                "com.mimevan.handring.action.stopforeground")) {
            // The stop action tears down BLE first, then removes the notification with
            // stopForeground(true) and asks the system to stop the service; the rest of the
            // cleanup happens in onDestroy.
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            Logger.d("Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // arrives with the null intent handled above.
        return START_STICKY;
    }

    /**
     * Created with the service and bound to its thread's Looper; it only carries runnable, whose
     * pending posts onDestroy removes.
     */
    Handler handler = new Handler();

    /**
     * One pass of the sync loop. A pass that finds the device connected reschedules itself a
     * minute later, and a pass that starts a scan does not. The loop then continues only when a
     * scan, connect or notify callback posts runnable again: after 1000 ms on failure or
     * disconnect, at once after notify succeeds.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The device is looked up by mac among the devices from BleManager.getInstance().getAllConnectedDevice(). If it
                // is absent, a scan is started, and connect(mac) follows when the scan finishes,
                // whatever the scan found.
                BleDevice bleDevice = getBleDevice(mac);
                if (bleDevice == null) {
                    startScan(mac);
                } else {
                    // The battery query goes out first; its reply is handled by the battery branch
                    // of onCharacteristicChanged, which stores the charge level and charging flag
                    // on the first HandringDto.
                    changeCommand(bleDevice);
                    // Settings are sent only when the first stored UserDto has valid height,
                    // weight, birthday and sex; otherwise only the battery query goes out on this
                    // pass.
                    UserDto userDto = realm.where(UserDto.class).findFirst();
                    if (userDto != null && StringUtils.isValid(userDto.getHeight())
                            && StringUtils.isValid(userDto.getWeight())
                            && StringUtils.isValid(userDto.getBirthday())
                            && StringUtils.isValid(userDto.getSex())) {
                        // The "kg" suffix is stripped and the value is truncated to an int, so
                        // "65.5kg" gives 65. Height is truncated the same way.
                        int weight = (int) Double.parseDouble(userDto.getWeight().replaceAll("kg", ""));
                        // A value that is still not numeric after its suffix is stripped makes
                        // parseDouble throw; the catch below logs it, and the repost at the end of
                        // this pass is then skipped.
                        int height = (int) Double.parseDouble(userDto.getHeight().replaceAll("cm", ""));
                        // Any sex value other than "男" is sent as "00".
                        String sex = userDto.getSex().equals("男") ? "01" : "00";
                        // Age is the whole number of years between the parsed birthday and now, as
                        // counted by DateUtils.yearsBetween.
                        int age = DateUtils.yearsBetween(DateUtils.parseDate(userDto.getBirthday()), new Date());
                        userInfoCommand(bleDevice, weight, height, sex, age);
                        // The target step is passed on as the stored string, unparsed, and only
                        // after the user-info command.
                        if (StringUtils.isValid(userDto.getTargetStep())) {
                            userTargtStepCommand(bleDevice, userDto.getTargetStep());
                        }
                    }
                    // Reposts this same runnable, so while the device stays connected the commands
                    // above repeat every 60000 ms.
                    handler.postDelayed(this, 1 * 60 * 1000);//1分钟同步一次
                }
            } catch (Exception e) {
                // The catch keeps an error from leaving the runnable; an exception thrown before
                // the repost above means this pass queues no next pass.
                Logger.e(e.getMessage());
            }
        }
    };


    /**
     * Linear search of BleManager's connected devices. It returns the first device whose mac
     * equals the argument, or null when none does, which includes the case where mac is null.
     */
    private BleDevice getBleDevice(String mac) {
        BleDevice bleDevice = null;
        Collection<BleDevice> bleDevices = BleManager.getInstance().getAllConnectedDevice();
        Iterator<BleDevice> stuIter = bleDevices.iterator();
        while (stuIter.hasNext()) {
            BleDevice device = stuIter.next();
            // device.getMac() must equal mac exactly. The stored records are also keyed by this value
            // through "handringDto.key".
            if (device != null && device.getMac().equals(mac)) {
                bleDevice = device;
                // Only the first match is kept.
                break;
            }
        }
        return bleDevice;
    }

    /**
     * Scanning only serves to precede the connect call in onScanFinished; onLeScan and onScanning
     * add nothing of their own.
     */
    private void startScan(String mac) {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    // A scan that fails to start retries the whole pass after 1000 ms, so
                    // getBleDevice is checked again before the next scan.
                    handler.postDelayed(runnable, 1000);
                }
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                connect(mac);
            }
        });
    }

    /**
     * Connects by mac string. The callbacks update the notification, set the stored connection
     * flag and restart the loop on failure or disconnect.
     */
    private void connect(String mac) {
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                // Needs builder from the start action and updates notification 101 in place
                // through NotificationManager.
                builder.setContentText("连接中...");
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(101, builder.build());
                Logger.d("SynHandDataService 连接中... ");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Logger.d("SynHandDataService 连接失败... " + exception.getDescription());
                try {
                    // Marks the first HandringDto as disconnected (0) and retries the pass after
                    // 1000 ms. If no HandringDto is stored, the setter throws, the catch logs it,
                    // and the retry is not posted.
                    HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                    // realm.beginTransaction() is called only while realm.isInTransaction() is false. The setters that follow
                    // sit between realm.beginTransaction() and realm.commitTransaction(), and every other write block in this
                    // class keeps that same order.
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                    }
                    handringDto.setIsConnection(0);
                    realm.commitTransaction();
                    handler.postDelayed(runnable, 1000);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.d("SynHandDataService 连接成功... ");
                try {
                    // Only enables notifications here; the connection flag and the next pass are
                    // set in onNotifySuccess, so the pass's commands go out after the notify
                    // subscription is in place.
                    bleNotify(null, bleDevice);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected,
                                       BleDevice device, BluetoothGatt gatt, int status) {
                Logger.d("SynHandDataService 断开连接... ");
                try {
                    // Handled like onConnectFail, whether or not the disconnect was requested: the
                    // stored flag goes to 0, and a pass after 1000 ms scans and connects again.
                    HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                    }
                    handringDto.setIsConnection(0);
                    realm.commitTransaction();
                    handler.postDelayed(runnable, 1000);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    private void bleNotify(String macText, BleDevice bleDevice) {
        // Subscribes to the notify characteristic of the service named in AppConstants; every
        // reply to commands written through bleWriteUuid arrives in onCharacteristicChanged below.
        BleManager.getInstance().notify(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleNotifyUuid, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Logger.d("SynHandDataService notify success");
                try {
                    HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                    }
                    // 1 marks the device as connected; the pass posted right after finds it
                    // through getBleDevice and sends the battery and settings commands.
                    handringDto.setIsConnection(1);
                    realm.commitTransaction();
                    handler.postDelayed(runnable, 0);

                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }


            @Override
            public void onNotifyFailure(BleException exception) {
                // Only logs on failure and queues no retry, so the loop stays idle until a
                // disconnect or another callback posts runnable.
                Logger.d("SynHandDataService notify fail:" + exception.toString());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Every branch below tests the same spaced hex string with its own recogniser, and
                // none uses else, so a packet is handled by each branch whose test accepts it.
                Logger.d("SynHandDataService notify message: " + HexUtil.formatHexString(data, true));
                /**
                 * 电量同步
                 */
                if (HandCommadPackage.getChangeCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    // Only a reply whose "success" entry is 1 is stored; the map values are read
                    // by key and converted through toString.
                    Map<String, Object> map = HandCommadPackage.getChangeCommandReturnInfo(HexUtil.formatHexString(data, true));
                    if (Integer.parseInt(map.get("success").toString()) == 1) {
                        int change = Integer.parseInt(map.get("change").toString());
                        int ischange = Integer.parseInt(map.get("ischange").toString());
                        Logger.d("得到电量:" + change);
                        Logger.d("是否充电:" + ischange);
                        try {
                            HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                            if (!realm.isInTransaction()) {
                                realm.beginTransaction();
                            }
                            handringDto.setChange(change);
                            handringDto.setIsChange(ischange);
                            // The type comes from the "handRingType" preference, "1" when it is
                            // unset, and is written with each battery update.
                            handringDto.setType(Integer.parseInt(PreferenceUtil.getString("handRingType", "1")));
                            realm.commitTransaction();
                        } catch (Exception e) {
                            Logger.e(e.getMessage());
                        }
                    }
                }
                /**
                 * 实时步数同步
                 */
                if (HandCommadPackage.getRealStepCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    Map<String, Object> map = HandCommadPackage.getRealStepCommandReturnInfo(HexUtil.formatHexString(data, true));
                    // These are the device's live totals for today; each such packet overwrites
                    // today's RealStepDto instead of adding to it.
                    long step = Long.parseLong(map.get("step").toString());
                    long distance = Long.parseLong(map.get("distance").toString());
                    long kallilu = Long.parseLong(map.get("kallilus").toString());
                    Logger.d("得到步数:" + step);
                    Logger.d("距离:" + distance + "米");
                    Logger.d("卡里路:" + kallilu);
                    try {
                        //获取当天的日期
                        Date nowDate = new Date();
                        // max holds today at 00:00:00 and min holds today at 23:59:59, and
                        // between() below takes them in that order as lower and upper bound.
                        String max = DateUtils.formatDate(nowDate) + " 00:00:00";
                        String min = DateUtils.formatDate(nowDate) + " 23:59:59";
                        Date maxDate = DateUtils.parseDateTime(max);
                        Date minDate = DateUtils.parseDateTime(min);

                        //步数
                        RealStepDto realStepDto = realm.where(RealStepDto.class).equalTo("handringDto.key", bleDevice.getMac())
                                .between("createDate", maxDate, minDate)
                                .findFirst();
                        // The record is linked to the first HandringDto, while the lookup above
                        // filters by this device's mac through handringDto.key.
                        HandringDto handringDto = realm.where(HandringDto.class).findFirst();

                        // Begun before the null check, so createObject below also runs inside the
                        // transaction.
                        if (!realm.isInTransaction()) {
                            realm.beginTransaction();
                        }
                        if (realStepDto == null) {
                            //创建操作
                            Number currentIdNum = realm.where(RealStepDto.class).max("id");
                            // A new id is the largest stored id plus 1, or 0 for an empty table:
                            // with ids up to 7 stored, the new row gets 8.
                            long currentId = 0;
                            if (currentIdNum != null) {
                                currentId = currentIdNum.longValue() + 1;
                            }
                            realStepDto = realm.createObject(RealStepDto.class, currentId);
                        }
                        // createDate is today at midnight, the formatted date parsed back, which
                        // is the lower bound of the range above. Realm's between includes both
                        // ends, so the next packet today finds this same row.
                        realStepDto.setCreateDate(DateUtils.parseDate(DateUtils.formatDate(new Date())));
                        realStepDto.setDistance(distance);
                        realStepDto.setHandringDto(handringDto);
                        realStepDto.setKallilu(kallilu);
                        realStepDto.setStep(step);
                        realm.commitTransaction();
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }

                }

                /**
                 * 触发实时步数上报
                 */
                if (HandCommadPackage.getSelectionStepCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    // This report starts the step-history chain: the count query goes out here,
                    // its reply is handled by the next branch, and a count above 0 requests the
                    // records themselves.
                    Logger.d("触发实时步数上报:" + DateUtils.getCurrentDateTime());
                    stepCountCommand(bleDevice);
                }

                /**
                 * 历史步数条数
                 */
                if (HandCommadPackage.getHistoryStepCountCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    int count = HandCommadPackage.getHistoryStepCountCommandReturnInfo(HexUtil.formatHexString(data, true));
                    Logger.d("得到历史分步数条数：" + count);
                    // A count of zero sends no history request.
                    if (count > 0) {
                        stepHisCommand(bleDevice);
                    }
                }

                /**
                 * 历史步数
                 */
                if (HandCommadPackage.getHistoryStepCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    Logger.d("得到历史分步数-----------：");
                    // Each history record arrives in its own packet, with its index i among count
                    // records, its totals, and its start and end times as strings parsed with
                    // DateUtils.parseDateTime.
                    Map<String, Object> map = HandCommadPackage.getHistoryStepCommandReturnInfo(HexUtil.formatHexString(data, true));
                    int count = Integer.parseInt(map.get("count").toString());
                    int index = Integer.parseInt(map.get("i").toString());
                    long step = Long.parseLong(map.get("step").toString());
                    long distance = Long.parseLong(map.get("distance").toString());
                    long kallilus = Long.parseLong(map.get("kallilus").toString());
                    String startDate = map.get("startDate").toString();
                    String endDate = map.get("endDate").toString();

                    Logger.d("历史分步总数:" + count);
                    Logger.d("历史分步当前数:" + index);
                    Logger.d("历史步数:" + step);
                    Logger.d("历史米:" + distance);
                    Logger.d("历史卡里路:" + kallilus);
                    Logger.d("历史开始时间:" + startDate);
                    Logger.d("历史结束时间:" + endDate);
                    try {
                        HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                        // Duplicates are recognised by device mac plus a createDate equal to the
                        // record's start time, so a record sent again by the device is logged and
                        // skipped instead of stored twice.
                        HistoryStepDto historyStepDto = realm.where(HistoryStepDto.class).equalTo("handringDto.key", bleDevice.getMac())
                                .equalTo("createDate", DateUtils.parseDateTime(startDate))
                                .findFirst();
                        if (historyStepDto == null) {
                            // A transaction is begun only when a new row is needed; the duplicate
                            // path writes nothing.
                            if (!realm.isInTransaction()) {
                                realm.beginTransaction();
                            }
                            Number currentIdNum = realm.where(HistoryStepDto.class).max("id");
                            long currentId = 0;
                            if (currentIdNum != null) {
                                currentId = currentIdNum.longValue() + 1;
                            }
                            historyStepDto = realm.createObject(HistoryStepDto.class, currentId);
                            historyStepDto.setCreateDate(DateUtils.parseDateTime(startDate));
                            historyStepDto.setEndDate(DateUtils.parseDateTime(endDate));
                            historyStepDto.setStep(step);
                            historyStepDto.setDistance(distance);
                            historyStepDto.setEnergy(kallilus);
                            historyStepDto.setCount(count);
                            historyStepDto.setIndex(index);
                            // isUpload is not set here; synStepDate picks rows whose isUpload
                            // equals 0 and sets it to 1 after the server accepts them.
                            historyStepDto.setHandringDto(handringDto);
                            realm.commitTransaction();
                        } else {
                            Logger.d("历史步数保存重复");
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }

                }


                /**
                 * 睡眠上报后请求睡眠统计
                 */
                if (HandCommadPackage.getSleepUpCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    // The sleep notice starts the sleep chain. The summary request goes out here,
                    // its reply reaches saveSumSleepDate, and that path ends by requesting the
                    // segment count, whose reply requests the segments.
                    sleepSumCommand(bleDevice);
                }

                /**
                 * 睡眠统计
                 */
                if (HandCommadPackage.getSumSleepCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    Logger.d("睡眠统计报告-----------：");
                    Map<String, Object> map = HandCommadPackage.getSumSleepCommandReturnInfo(HexUtil.formatHexString(data, true));
                    // Storing waits for an HTTP request for the server time, so this branch
                    // returns before the summary is saved.
                    saveSumSleepDate(map, bleDevice);
                }

                /**
                 * 历史睡眠条数
                 */
                if (HandCommadPackage.getCountSleepCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    int count = HandCommadPackage.getCountSleepCommandReturnInfo(HexUtil.formatHexString(data, true));
                    Logger.d("历史睡眠数条数：" + count);
                    // A count of zero sends no segment request.
                    if (count > 0) {
                        sleepHistCommand(bleDevice);
                    }
                }

                /**
                 * 睡眠分段数
                 */
                if (HandCommadPackage.getHistorySleepCommandReturnBoolean(HexUtil.formatHexString(data, true))) {
                    Logger.d("睡眠分段数-----------：" + HexUtil.formatHexString(data, true));
                    // The outer try catches failures while reading the map entries and logs them
                    // with a prefix; the inner one covers the Realm work.
                    try {
                        Map<String, Object> map = HandCommadPackage.getHistorySleepCommandReturnInfo(HexUtil.formatHexString(data, true));
                        int count = Integer.parseInt(map.get("count").toString());
                        int index = Integer.parseInt(map.get("i").toString());
                        String startDate = map.get("startDate").toString();
                        String endDate = map.get("endDate").toString();
                        int cn = Integer.parseInt(map.get("CN").toString());
                        int type = Integer.parseInt(map.get("type").toString());

                        Logger.d("历史睡眠总数:" + count);
                        Logger.d("历史睡眠当前数:" + index);
                        Logger.d("历史开始时间:" + startDate);
                        Logger.d("历史结束时间:" + endDate);
                        Logger.d("历史间隔:" + cn);
                        Logger.d("历史睡眠类型:" + type);


                        try {
                            HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                            // Duplicates are matched on device mac plus a beginSleep equal to the
                            // segment's start time.
                            HistorySleepDto historySleepDto = realm.where(HistorySleepDto.class).equalTo("handringDto.key", bleDevice.getMac())
                                    .equalTo("beginSleep", DateUtils.parseDateTime(startDate))
                                    .findFirst();
                            if (historySleepDto == null) {
                                if (!realm.isInTransaction()) {
                                    realm.beginTransaction();
                                }
                                Number currentIdNum = realm.where(HistorySleepDto.class).max("id");
                                long currentId = 0;
                                if (currentIdNum != null) {
                                    currentId = currentIdNum.longValue() + 1;
                                }
                                historySleepDto = realm.createObject(HistorySleepDto.class, currentId);
                                // createDate comes from DateUtils.parseDate of the start string,
                                // while begin and end use parseDateTime; synSleepDate later sends
                                // createDate formatted with formatDate only.
                                historySleepDto.setCreateDate(DateUtils.parseDate(startDate));
                                historySleepDto.setBeginSleep(DateUtils.parseDateTime(startDate));
                                historySleepDto.setEndSleep(DateUtils.parseDateTime(endDate));
                                // The reply's "CN" entry is stored as sleepPart.
                                historySleepDto.setSleepPart(cn);
                                historySleepDto.setSleepType(type);
                                historySleepDto.setCount(count);
                                historySleepDto.setIndex(index);
                                historySleepDto.setHandringDto(handringDto);
                                // createtime records when the phone stored the segment, apart from
                                // the device's own times.
                                historySleepDto.setCreatetime(new Date());
                                realm.commitTransaction();
                            } else {
                                Logger.d("历史睡眠分段数已经存在");
                            }

                        } catch (Exception e) {
                            Logger.e(e.getMessage());
                        }
                    } catch (Exception e) {
                        Logger.e("历史睡眠分段数:" + e.getMessage());
                    }
                }
            }
        });
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.e("onBind()");
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs after stopSelf or when the system stops the service; BLE disconnect happens only in the
     * stop action, not here.
     */
    @Override
    public void onDestroy() {
        Logger.e("onDestroy()");
        super.onDestroy();
        // Closing the instance ends Realm use for this service; the removal and cancel below stop
        // the two sources of new passes and uploads.
        realm.close();
        handler.removeCallbacks(runnable);
        // stepTimer is null when no start action was handled.
        if (stepTimer != null) {
            stepTimer.cancel();
        }
    }

    /**
     * 保存睡眠统计报告
     */
    private void saveSumSleepDate(final Map<String, Object> map, final BleDevice bleDevice) {
        // The stored token, empty when absent, is passed to HttpUtils.postJson with an empty JSON
        // object as body; only the server time in "data" is read from the reply.
        String token = PreferenceUtil.getString("token", "");
        JSONObject jsonParams = new JSONObject();
        // map and bleDevice are final so the callbacks can use them. Both the success and the
        // failure callback call saveSumSleepAtTime, so the summary is saved and the segment chain
        // continues even without the network.
        HttpUtils.postJson(App.getInstance(), RunConstant.buildBaseUrl() + "/common/nowDate", token, jsonParams.toString(), new HttpUtils.ResponseCallback() {
            @Override
            public void okCallBack(String s) throws Exception {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // time stays empty on a non-200 status or unparsable JSON, and saveSumSleepAtTime
                // treats empty as missing.
                String time = "";
                if (statusCode == 200) {
                    String resultMsg = new String(responseBody);
                    JSONObject resultJson;
                    try {
                        resultJson = new JSONObject(resultMsg);
                        // data is taken through toString, whatever its JSON type.
                        time = resultJson.get("data").toString();
                        Logger.d("SynHandDataService 当前时间:" + time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.d("SynHandDataService requestDate 请求状态出错：" + statusCode);
                }
                saveSumSleepAtTime(time, map, bleDevice);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.d("SynHandDataService requestDate 网络异常");
                saveSumSleepAtTime("", map, bleDevice);
            }
        });
    }

    /**
     * Stores at most one sleep summary per night and device, then requests the segment count.
     */
    public void saveSumSleepAtTime(String serverTime, Map<String, Object> map, BleDevice bleDevice) {
        if (StringUtils.isBlank(serverTime)) {
            serverTime = DateUtils.getCurrentDateTime();
        }
        String startTime = map.get("startDate").toString();
        String endTime = map.get("endDate").toString();
        // getSleepTime formats each of these counts as hours and minutes from a minute count.
        long sum = Long.parseLong(map.get("sum").toString());
        long deep = Long.parseLong(map.get("deep").toString());
        long qian = Long.parseLong(map.get("qian").toString());
        long week = Long.parseLong(map.get("week").toString());
        Logger.d("开始时间：" + startTime);
        Logger.d("结束时间：" + endTime);
        Logger.d("总睡眠：" + sum);
        Logger.d("深睡眠：" + deep);
        Logger.d("浅睡眠：" + qian);
        Logger.d("醒来：" + week);
        // A summary with zero total sleep or no start time is dropped, and the return also skips
        // the segment-count request at the end.
        if (sum == 0 || StringUtils.isBlank(startTime)) {
            return;
        }
        try {
            // The transaction is begun before branching, so createObject below runs inside it.
            HandringDto handringDto = realm.where(HandringDto.class).findFirst();
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            RealSumSleepDto realSumSleepDto;
            Date minDate;
            Date maxDate;
            //时间增加
            if (DateUtils.daysBetweenDates(DateUtils.parseDate(startTime), DateUtils.parseDate(endTime)) == 1) {
                // When DateUtils.daysBetweenDates reports 1 between the start and end days, the
                // window runs from 20:00 on the start day to 20:00 the day after: start 23:10 on
                // day D and end 06:40 on D+1 give D 20:00 to D+1 20:00.
                minDate = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.parseDateTime(startTime)) + " 20:00:00");
                maxDate = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(DateUtils.parseDateTime(startTime), 1)) + " " + "20:00:00");
            } else {
                // Otherwise the window runs from 20:00 the day before the start day to 20:00 on
                // the start day: start 01:30 and end 07:00, both on day D, give D-1 20:00 to D
                // 20:00.
                minDate = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(DateUtils.parseDateTime(startTime), -1)) + " " + "20:00:00");
                maxDate = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.parseDateTime(startTime)) + " 20:00:00");
            }
            // An existing summary for this device whose createDate falls inside the window is
            // updated in place, so a second summary for the same night overwrites the first.
            realSumSleepDto = realm.where(RealSumSleepDto.class)
                    .equalTo("handringDto.key", bleDevice.getMac())
                    .between("createDate", minDate, maxDate)
                    .findFirst();
            if (realSumSleepDto == null) {
                //创建操作
                Number currentIdNum = realm.where(RealSumSleepDto.class).max("id");
                long currentId = 0;
                if (currentIdNum != null) {
                    currentId = currentIdNum.longValue() + 1;
                }
                realSumSleepDto = realm.createObject(RealSumSleepDto.class, currentId);
            }
            // Begin and end are stored as text through formatChineseHourMinute, and again as dates
            // in startDate and endDate below.
            realSumSleepDto.setBeginSleep(DateUtils.formatChineseHourMinute(DateUtils.parseDateTime(startTime)));
            realSumSleepDto.setEndSleep(DateUtils.formatChineseHourMinute(DateUtils.parseDateTime(endTime)));
            realSumSleepDto.setSumSleepTime(getSleepTime(sum));
            realSumSleepDto.setDepth(getSleepTime(deep));
            realSumSleepDto.setShallow(getSleepTime(qian));
            realSumSleepDto.setWeek(getSleepTime(week));
            realSumSleepDto.setHandringDto(handringDto);
            realSumSleepDto.setStartDate(DateUtils.parseDateTime(startTime));
            realSumSleepDto.setEndDate(DateUtils.parseDateTime(endTime));
            // createDate is the window's start, which between() includes, so later summaries for
            // the same night find this row.
            realSumSleepDto.setCreateDate(minDate);
            realm.commitTransaction();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        // Sent after the try, so the segment count is requested even when storing the summary
        // failed.
        sleepCountCommand(bleDevice);//启动分段睡眠
    }

    /**
     * 获取时间
     */
    public String getSleepTime(long time) {
        // Turns a minute count into "HH时MM分" with two-digit padding: 125 gives hour 2 and minute
        // 5, "02时05分"; 45 gives hour 0, time stays 45, "00时45分".
        long hour = time / 60;
        // time is reduced to the remainder only from 60 minutes up to under 24 hours; below 60 it
        // already holds the minutes.
        if (time >= 60 && hour < 24) {
            int minute = (int) time - (int) hour * 60;
            time = minute;
        }
        // Each part gets one leading zero only when it is below 10.
        return (hour < 10 ? "0" + hour : String.valueOf(hour)) + "时" + (time < 10 ? "0" + time : String.valueOf(time)) + "分";
    }

    /**
     * 同步历史数据分段记步到服务器
     */
    private void synStepDate() {
        // Uploads every stored step record whose isUpload is 0, each in its own POST. A record
        // stays at 0 until the server answers with code 0, so it is sent again on the next timer
        // tick until then.
        try {
            RealmResults<HistoryStepDto> answerDto = realm.where(HistoryStepDto.class)
                    .equalTo("isUpload", Integer.valueOf(0))
                    .findAll();
            // temp is final because the callback marks this same Realm object once the response
            // arrives.
            for (final HistoryStepDto temp : answerDto) {
                try {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("handRingUUID", temp.getHandringDto().getKey());
                    // A null type on the linked HandringDto is sent as 1.
                    jsonParams.put("handRingType", temp.getHandringDto().getType() == null ? 1 : temp.getHandringDto().getType());
                    jsonParams.put("step", temp.getStep());
                    jsonParams.put("distance", temp.getDistance());
                    jsonParams.put("energy", temp.getEnergy());
                    // createDate and endDate are sent as date-time strings through formatDateTime.
                    jsonParams.put("createDate", DateUtils.formatDateTime(temp.getCreateDate()));
                    jsonParams.put("endDate", DateUtils.formatDateTime(temp.getEndDate()));
                    jsonParams.put("count", temp.getCount());
                    jsonParams.put("index", temp.getIndex());
                    String token = PreferenceUtil.getString("token", "");
                    // Each record goes to /dataSync/historyStep with the stored token, empty when
                    // absent.
                    HttpUtils.postJson(App.getInstance(), RunConstant.buildBaseUrl() + "/dataSync/historyStep", token, jsonParams.toString(), new HttpUtils.ResponseCallback() {
                        @Override
                        public void okCallBack(String s) throws Exception {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            if (statusCode == 200) {
                                String resultMsg = new String(responseBody);
                                JSONObject resultJson;
                                try {
                                    resultJson = new JSONObject(resultMsg);
                                    int code = Integer.parseInt(resultJson.get("code").toString());
                                    // Code 0 means accepted; any other code is logged with the
                                    // reply's msg, and the record is left for the next tick.
                                    if (code == 0) {
                                        Logger.d("历史步数上传成功：" + temp.getStep());
                                        // "data" holds a server date-time string that becomes the
                                        // record's uploadTime and the HandringDto's
                                        // updateToAppDate.
                                        String reslutData = resultJson.get("data").toString();
                                        if (!realm.isInTransaction()) {
                                            realm.beginTransaction();
                                        }
                                        temp.setIsUpload(1);
                                        temp.setUploadTime(DateUtils.parseDateTime(reslutData));
                                        // The first stored HandringDto is updated, not necessarily
                                        // the one linked to this record.
                                        HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                                        handringDto.setUpdateToAppDate(DateUtils.parseDateTime(reslutData));
                                        handringDto.setIsUpload(1);
                                        realm.commitTransaction();
                                    } else {
                                        Logger.e("历史步数上传server出错：" + resultJson.get("msg").toString());
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Logger.e("SynHandDataService synStepDate 请求状态出错：" + statusCode);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // A network failure is only logged; isUpload stays 0.
                            Logger.e("SynHandDataService synStepDate 网络异常");
                        }
                    });
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 睡眠记录同步
     */
    private void synSleepDate() {
        try {
            // Follows the same pattern as synStepDate for sleep segments, posted to
            // /dataSync/historySleep and marked the same way on code 0.
            RealmResults<HistorySleepDto> answerDto = realm.where(HistorySleepDto.class)
                    .equalTo("isUpload", Integer.valueOf(0))
                    .findAll();
            for (final HistorySleepDto temp : answerDto) {
                try {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("handRingUUID", temp.getHandringDto().getKey());
                    jsonParams.put("handRingType", temp.getHandringDto().getType() == null ? 1 : temp.getHandringDto().getType());
                    jsonParams.put("sleepType", temp.getSleepType());
                    jsonParams.put("beginSleep", DateUtils.formatDateTime(temp.getBeginSleep()));
                    jsonParams.put("endSleep", DateUtils.formatDateTime(temp.getEndSleep()));
                    jsonParams.put("sleepPart", temp.getSleepPart());
                    // createDate is sent as a date only through formatDate; beginSleep and
                    // endSleep are sent as date-times.
                    jsonParams.put("createDate", DateUtils.formatDate(temp.getCreateDate()));
                    jsonParams.put("count", temp.getCount());
                    jsonParams.put("index", temp.getIndex());
                    String token = PreferenceUtil.getString("token", "");
                    HttpUtils.postJson(App.getInstance(), RunConstant.buildBaseUrl() + "/dataSync/historySleep", token, jsonParams.toString(), new HttpUtils.ResponseCallback() {
                        @Override
                        public void okCallBack(String s) throws Exception {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            if (statusCode == 200) {
                                String resultMsg = new String(responseBody);
                                JSONObject resultJson;
                                try {
                                    resultJson = new JSONObject(resultMsg);
                                    int code = Integer.parseInt(resultJson.get("code").toString());
                                    if (code == 0) {
                                        Logger.d("历史睡眠上传成功：" + DateUtils.formatDateTime(temp.getBeginSleep()));
                                        String reslutData = resultJson.get("data").toString();
                                        if (!realm.isInTransaction()) {
                                            realm.beginTransaction();
                                        }
                                        temp.setIsUpload(1);
                                        temp.setUploadTime(DateUtils.parseDateTime(reslutData));
                                        HandringDto handringDto = realm.where(HandringDto.class).findFirst();
                                        handringDto.setUpdateToAppDate(DateUtils.parseDateTime(reslutData));
                                        handringDto.setIsUpload(1);
                                        realm.commitTransaction();
                                    } else {
                                        Logger.e("历史睡眠上传server出错：" + resultJson.get("msg").toString());
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Logger.e("SynHandDataService synStepDate 请求状态出错：" + statusCode);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Logger.e("SynHandDataService synStepDate 网络异常");
                        }
                    });
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 充电
     */
    private void changeCommand(BleDevice bleDevice) {
        // Writes the battery query string from HandCommadPackage, converted to bytes, to the write
        // characteristic; the write callback only logs, and the answer comes back through
        // onCharacteristicChanged.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getChangeCommand()), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("充电合令" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("充电合令：onWriteFailure " + exception.toString());
                    }
                });
    }

    /**
     * 查询历史分步条数
     */
    private void stepCountCommand(BleDevice bleDevice) {
        // Asks how many step history records the device holds; the report branch of
        // onCharacteristicChanged calls this, and the count branch then calls stepHisCommand.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getHistoryStepCountCommand()), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("分步数条数命令" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("分步数条数命令：onWriteFailure " + exception.toString());
                    }
                });
    }


    /**
     * 启动历史数据
     */
    private void stepHisCommand(BleDevice bleDevice) {
        // Requests the step history records; each one arrives as a separate packet handled by the
        // history-step branch.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getHistoryStepCommand()), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("分步历史命令" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("分步历史命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    /**
     * 启动睡眠数据统计
     */
    private void sleepSumCommand(BleDevice bleDevice) {
        // Requests the sleep summary; its reply reaches saveSumSleepDate through the summary
        // branch.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getSumSleepCommand()), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("睡眠统计命令" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("睡眠统计命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    /**
     * 启动睡眠历史条数
     */
    private void sleepCountCommand(BleDevice bleDevice) {
        // Requests the sleep segment count; sent at the end of saveSumSleepAtTime, and a count
        // above 0 leads to sleepHistCommand.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getCountSleepCommand()), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("睡眠条数命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    /**
     * 启动睡眠历史数据
     */
    private void sleepHistCommand(BleDevice bleDevice) {
        // Requests the sleep segments; each is stored by the segment branch unless a segment with
        // the same start time already exists.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getHistorySleepCommand()), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("睡眠数据命令" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("睡眠数据命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    /**
     * 用户信息同步
     */
    private void userInfoCommand(BleDevice bleDevice, int weight, int height, String sex, int age) {
        // Builds the user-info command from the integer weight, height and age and the "01"/"00"
        // sex code prepared in runnable.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getUserInfoCommand(weight, height, sex, age)), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("用户信息命令" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("用户信息命令：onWriteFailure " + exception.toString());
                    }
                });
    }

    /**
     * 用户目标步数更新
     */
    private void userTargtStepCommand(BleDevice bleDevice, String targetStep) {
        // Sends the target step string through HandCommadPackage.getSetStepCommandV2; runnable
        // calls it after the user-info command.
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes(HandCommadPackage.getSetStepCommandV2(targetStep)), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("目标步数" + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("目标步数：onWriteFailure " + exception.toString());
                    }
                });
    }


    /**
     * 测试手环睡眠
     */
    private void sleepTestCommand(BleDevice bleDevice) {
        BleManager.getInstance().write(bleDevice, AppConstants.bleServiceUuid, AppConstants.bleWriteUuid,
                HexUtil.hexStringToBytes("FC0C03"), new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d(HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.e("睡眠测试命令：onWriteFailure " + exception.toString());
                    }
                });
    }


    /**
     * 定时器设置
     */
    private TimerTask stepTask;
    /**
     * Each start action replaces it, and onDestroy cancels the one held here.
     */
    private Timer stepTimer;
    /**
     * The message code that timehandler maps to the two upload methods; any other code is ignored.
     */
    final int STEP_WHAT = 0x01;

    /**
     * Created with the service, so handleMessage runs on the service's thread and the uploads can
     * use realm there, while stepTask only sends messages from the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    final Handler timehandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STEP_WHAT:
                    // Steps are uploaded before sleep records on each tick; each method only sends
                    // rows whose isUpload is still 0.
                    synStepDate();
                    synSleepDate();
                    break;

                default:
                    break;
            }
        }
    };


}
