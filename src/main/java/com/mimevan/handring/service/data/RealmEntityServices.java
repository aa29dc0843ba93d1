/*
 * Keeps a local Realm copy of one signed-in user, the bound band and per-band step, sleep and
 * power records. It fills the store from server response TreeMaps and reads it back into TreeMaps
 * for the screens. The writing methods begin a transaction only when none is open, change managed
 * objects, then commit, and they mirror identity and band keys such as userId, token and
 * handRingUUID into PreferenceUtil; record lookups go through the handringDto.key link using the
 * handRingUUID preference. Step and power records are grouped by calendar day from 00:00:00 to
 * 23:59:59, and sleep by a night window from 20:00:00 to 20:00:00 the next day. New step, sleep,
 * summary and power rows get the table's largest id plus one, or 0 for an empty table, and head
 * images are fetched on an AsyncTask after commit and stored as bytes on the first UserDto.
 */
package com.mimevan.handring.service.data;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.entity.HistorySleepDto;
import com.mimevan.handring.entity.HistoryStepDto;
import com.mimevan.handring.entity.RealStepDto;
import com.mimevan.handring.entity.RealSumSleepDto;
import com.mimevan.handring.entity.UserDto;
import com.mimevan.handring.entity.UserPowerDto;

import io.realm.Realm;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 *
 * realm数据库
 */
public class RealmEntityServices {
    /**
     * 登录,更新本地数据
     */
    public static void logionUpdateDate(Realm realm, TreeMap data) {
        //保存用户json对象
        TreeMap userTree = (TreeMap) data.get("user");
        //保存用户扩展参数json对象
        TreeMap userExtendTree = (TreeMap) data.get("userExtend");
        //保存用户等级json对象
        TreeMap userLevelTree = (TreeMap) data.get("userLevel");
        //保存能量记录
        TreeMap userPowerTree = (TreeMap) data.get("userPower");
        //保存战绩记录json对象
        TreeMap userFightTree = (TreeMap) data.get("userFight");
        //保存睡眠记录汇总json对象
        TreeMap sleepSumTree = (TreeMap) data.get("sleepSum");
        //保存步数记录汇总json对象数组
        ArrayList stepsArray = (ArrayList) data.get("step");
        //保存睡眠记录汇总json对象数组
        ArrayList sleepArray = (ArrayList) data.get("sleep");
        //得到token
        String token = (String) data.get("token");
        //得到系统当前时间
        Date date = DateUtils.parseDateTime((String) data.get("date"));
        //得到系统当前时间(睡眠规则)
        Date dateslepp = DateUtils.parseDateTime((String) data.get("dateslepp"));
        //向数据库中保存用户
        /*
         * 先看数据库里面有没有，再设置对应的值
         */
        Long userid = Long.parseLong(userTree.get("id").toString());
        //先找数据
        UserDto user = null;
        // Login sync. Precondition: data must hold the user, userExtend, userLevel and userFight
        // maps, because their get calls have no null check; sleepSum is read only when the sleep
        // array is non-empty. The user is matched by the numeric id from user.id, so a second
        // login with the same id updates the same row instead of adding one. This lookup runs
        // before the transaction begins, which Realm allows for reads.
        user = realm.where(UserDto.class).equalTo("id", userid).findFirst();
        // A transaction is begun only if none is open. A caller's open transaction is therefore
        // joined, and the single commitTransaction at the end commits the caller's pending changes
        // together with these.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        //如果没有需要添加
        if (user == null) {
            // New row for a first login on this device; its id is written on the next line along
            // with every other field.
            user = realm.createObject(UserDto.class);
        }

        user.setId(userid);
        // Text fields fall back to "" when the key is absent, and numeric fields fall back to 0.
        // Present numeric values go through Integer.parseInt, Long.parseLong or
        // Double.parseDouble, so non-numeric text throws and the method leaves before
        // commitTransaction.
        user.setName(userTree.get("name") == null ? "" : userTree.get("name").toString());
        user.setMobileRegionCode(userTree.get("mobileRegionCode") == null ? "" : userTree.get("mobileRegionCode").toString());
        user.setMobile(userTree.get("mobile") == null ? "" : userTree.get("mobile").toString());
        user.setSex(userTree.get("sex") == null ? "" : userTree.get("sex").toString());
        user.setAddress(userTree.get("address") == null ? "" : userTree.get("address").toString());
        user.setHeadImage(userTree.get("headImage") == null ? "" : userTree.get("headImage").toString());
        user.setEmail(userTree.get("email") == null ? "" : userTree.get("email").toString());
        user.setBirthday(userTree.get("birthday") == null ? "" : userTree.get("birthday").toString());
        user.setHeight(userTree.get("height") == null ? "" : userTree.get("height").toString());
        user.setWeight(userTree.get("weight") == null ? "" : userTree.get("weight").toString());
        user.setTargetStep(userTree.get("targetStep") == null ? "" : userTree.get("targetStep").toString());
        // Band name, call-alert flag and the three alarms with their status flags come from
        // userExtend, not from user.
        user.setHandRingName(userExtendTree.get("handRingName") == null ? "" : userExtendTree.get("handRingName").toString());
        user.setIsCallPhone(userExtendTree.get("isCallPhone") == null ? 0 : Integer.parseInt(userExtendTree.get("isCallPhone").toString()));
        user.setAlarm1(userExtendTree.get("alarm1") == null ? "" : userExtendTree.get("alarm1").toString());
        user.setAlarm2(userExtendTree.get("alarm2") == null ? "" : userExtendTree.get("alarm2").toString());
        user.setAlarm3(userExtendTree.get("alarm3") == null ? "" : userExtendTree.get("alarm3").toString());
        user.setAlarm1Status(userExtendTree.get("alarm1Status") == null ? 0 : Integer.parseInt(userExtendTree.get("alarm1Status").toString()));
        user.setAlarm2Status(userExtendTree.get("alarm2Status") == null ? 0 : Integer.parseInt(userExtendTree.get("alarm2Status").toString()));
        user.setAlarm3Status(userExtendTree.get("alarm3Status") == null ? 0 : Integer.parseInt(userExtendTree.get("alarm3Status").toString()));
        user.setCreatetime(userTree.get("createtime") == null ? "" : userTree.get("createtime").toString());
        // Win, draw and loss counts come from userFight; level name, code, rate and score come
        // from userLevel.
        user.setVictory(userFightTree.get("victory") == null ? 0 : Integer.parseInt(userFightTree.get("victory").toString()));
        user.setFlat(userFightTree.get("flat") == null ? 0 : Integer.parseInt(userFightTree.get("flat").toString()));
        user.setLose(userFightTree.get("lose") == null ? 0 : Integer.parseInt(userFightTree.get("lose").toString()));
        user.setLevelName(userLevelTree.get("name") == null ? "" : userLevelTree.get("name").toString());
        user.setLevelCode(userLevelTree.get("code") == null ? "" : userLevelTree.get("code").toString());
        user.setRate(userLevelTree.get("rate") == null ? 0 : Double.parseDouble(userLevelTree.get("rate").toString()));
        user.setScore(userLevelTree.get("score") == null ? 0 : Long.parseLong(userLevelTree.get("score").toString()));

        //首先保存这些数据进入全局保存
        PreferenceUtil.putString("userId", userTree.get("id").toString());
        // The preferences are written inside the transaction but are not part of it, so they keep
        // these values even if a later line throws and nothing is committed. phone, USERHEAD,
        // userName and mobileRegionCode are read back from the managed user, so they carry the ""
        // fallbacks applied above.
        PreferenceUtil.putString("token", token);
        PreferenceUtil.putString("phone", user.getMobile());
        PreferenceUtil.putString("USERHEAD", user.getHeadImage());
        PreferenceUtil.putString("userName", user.getName());
        PreferenceUtil.putString("mobileRegionCode", user.getMobileRegionCode());
        //如果有手环，需要保存进入全局
        PreferenceUtil.putString("handRingUUID", userExtendTree.get("handRingUUID") == null ? "" : userExtendTree.get("handRingUUID").toString());
        // The three band preferences are written even when their keys are absent, as "".
        PreferenceUtil.putString("handRingType", userExtendTree.get("handRingType") == null ? "" : userExtendTree.get("handRingType").toString());
        PreferenceUtil.putString("handRingVersion", userExtendTree.get("handRingVersion") == null ? "" : userExtendTree.get("handRingVersion").toString());
        // The band row is written here only when StringUtils.isValid accepts userExtend's
        // handRingUUID; the step, sleep and power blocks below may replace it again from their own
        // UUIDs.
        if (StringUtils.isValid(userExtendTree.get("handRingUUID") == null ? "" : userExtendTree.get("handRingUUID").toString())) {
            String handRingUUID = userExtendTree.get("handRingUUID") == null ? "" : userExtendTree.get("handRingUUID").toString();
            String handRingVersion = userExtendTree.get("handRingVersion") == null ? "" : userExtendTree.get("handRingVersion").toString();
            String handRingType = userExtendTree.get("handRingType") == null ? "" : userExtendTree.get("handRingType").toString();
            HandringDto handring = null;
            // findFirst treats HandringDto as holding at most one row. A different UUID deletes
            // that first row before a new one is built.
            handring = realm.where(HandringDto.class).findFirst();
            // the row of the same band stays, so that its earlier records keep their link
            if (handring != null && !handRingUUID.equals(handring.getKey())) {
                handring.deleteFromRealm();
                handring = null;
            }
            //重新创建手环数据
            if (handring == null) {
                handring = new HandringDto();
            }
            handring.setKey(handRingUUID);
            handring.setVersion(handRingVersion);
            // handRingType is parsed with Integer.parseInt, so whenever this block runs it must
            // hold integer text.
            handring.setType(Integer.parseInt(handRingType));
            handring.setIsCallPhone(userExtendTree.get("isCallPhone") == null ? 0 : Integer.parseInt(userExtendTree.get("isCallPhone").toString()));

            // copyToRealm's return value replaces the local reference, so the code after this line
            // works with the managed row.
            handring = realm.copyToRealm(handring);
        }
        //如果手环数据存在
        String handRingUUID = null;
        // These three locals are shared by the step, sleep and power blocks, and each block
        // overwrites them from its own source before use.
        String handRingVersion = null;
        String handRingType = null;
        //判断步数数据
        //保存该用户运动数据，总数增加
        if (stepsArray != null && stepsArray.size() != 0) {
            HandringDto handring = null;
            // The band is taken from the first step record alone, and every record in the array is
            // then linked to it.
            handRingUUID = ((TreeMap) stepsArray.get(0)).get("handRingUUID").toString();
            handRingVersion = userExtendTree.get("handRingVersion") == null ? "" : userExtendTree.get("handRingVersion").toString();
            handRingType = userExtendTree.get("handRingType") == null ? "" : userExtendTree.get("handRingType").toString();
            //删除当前数据
            Date dateStart = DateUtils.parseDateTime(DateUtils.formatDate(date) + " 00:00:00");
            // Calendar-day window of date. For a date at 14:05 on day D, the window is D 00:00:00
            // to D 23:59:59, and Realm's between includes both ends.
            Date dateEnd = DateUtils.parseDateTime(DateUtils.formatDate(date) + " 23:59:59");
            //根据手环删除历史数据
            for (Iterator<HistoryStepDto> iterator = realm.where(HistoryStepDto.class).equalTo("handringDto.key", handRingUUID).between("endDate", dateStart, dateEnd).findAllSorted("createDate", Sort.ASCENDING).iterator(); iterator.hasNext(); ) {
                HistoryStepDto stepDto = iterator.next();
                stepDto.deleteFromRealm();
            }

            // The step, sleep and power blocks each replace the stored HandringDto by one of their
            // own UUID (the same band's row is kept and updated). The key left afterwards
            // therefore comes from the last block that runs: power, else sleep, else steps, else
            // userExtend. The handRingUUID preference is set only from userExtend above.
            handring = realm.where(HandringDto.class).findFirst();
            // the row of the same band stays, so that its earlier records keep their link
            if (handring != null && !handRingUUID.equals(handring.getKey())) {
                handring.deleteFromRealm();
                handring = null;
            }
            //重新创建手环数据
            if (handring == null) {
                handring = new HandringDto();
            }
            handring.setKey(handRingUUID);
            handring.setVersion(handRingVersion);
            handring.setType(Integer.parseInt(handRingType));
            handring.setIsCallPhone(userExtendTree.get("isCallPhone") == null ? 0 : Integer.parseInt(userExtendTree.get("isCallPhone").toString()));

            handring = realm.copyToRealm(handring);

            // Totals are summed only over the incoming array; stored records of other days do not
            // count.
            long stepSum = 0L;
            long distanceSum = 0L;
            long calSum = 0L;
            for (Object t : stepsArray) {
                TreeMap steps = (TreeMap) t;
                //保存步数
                Number max = realm.where(HistoryStepDto.class).max("id");
                long nextID = (max != null) ? ((max.longValue()) + 1l) : 0;
                nextID = nextID + 1l;
                HistoryStepDto mStepsSN = null;
                mStepsSN = realm.createObject(HistoryStepDto.class, nextID - 1);
                // The keys createDate, endDate, step, distance, energy, count, current and
                // createtime must each be present, since toString is called on them without a null
                // check.
                mStepsSN.setCreateDate(DateUtils.parseDateTime(steps.get("createDate").toString()));
                mStepsSN.setEndDate(DateUtils.parseDateTime(steps.get("endDate").toString()));
                mStepsSN.setStep(Long.parseLong(steps.get("step").toString()));
                mStepsSN.setDistance(Long.parseLong(steps.get("distance").toString()));
                mStepsSN.setEnergy(Long.parseLong(steps.get("energy").toString()));
                mStepsSN.setCount(Integer.parseInt(steps.get("count").toString()));
                mStepsSN.setIndex(Integer.parseInt(steps.get("current").toString()));
                mStepsSN.setCreatetime(DateUtils.parseDateTime(steps.get("createtime").toString()));
                // Marked as already uploaded, with the upload time copied from the record's
                // createtime.
                mStepsSN.setIsUpload(1);
                mStepsSN.setUploadTime(DateUtils.parseDateTime(steps.get("createtime").toString()));
                mStepsSN.setHandringDto(handring);
                //增加运动数据
                stepSum = stepSum + mStepsSN.getStep();
                distanceSum = distanceSum + mStepsSN.getDistance();
                calSum = calSum + mStepsSN.getEnergy();
            }
            //实时步数数据
            RealStepDto realStepDto = null;
            // One day summary per band: an existing one whose createDate is in the day is reused;
            // otherwise a row is created with the next id.
            realStepDto = realm.where(RealStepDto.class).equalTo("handringDto.key", handRingUUID).between("createDate", dateStart, dateEnd).findFirst();
            //如果没有需要添加
            if (realStepDto == null) {
                Number max = realm.where(RealStepDto.class).max("id");
                long nextID = (max != null) ? ((max.longValue()) + 1l) : 0;
                nextID = nextID + 1l;
                realStepDto = realm.createObject(RealStepDto.class, nextID - 1);
            }

            // Midnight of date lies inside the day window, so the next login here and
            // getHistoryInfo both find this row.
            realStepDto.setCreateDate(DateUtils.parseDate(DateUtils.formatDate(date)));
            // The totals overwrite the stored ones instead of adding to them, which matches the
            // replacement of the day's records above.
            realStepDto.setDistance(distanceSum);
            realStepDto.setHandringDto(handring);
            realStepDto.setKallilu(calSum);
            realStepDto.setStep(stepSum);
        }
        //判断睡眠数据
        //保存该用户睡眠数据
        if (sleepArray != null && sleepArray.size() != 0) {
            HandringDto handring = null;
            // As in the step block, the band comes from the first sleep record and is linked to
            // all of them.
            handRingUUID = ((TreeMap) sleepArray.get(0)).get("handRingUUID").toString();
            handRingVersion = userExtendTree.get("handRingVersion") == null ? "" : userExtendTree.get("handRingVersion").toString();
            handRingType = userExtendTree.get("handRingType") == null ? "" : userExtendTree.get("handRingType").toString();

            //删除当前睡眠汇总和睡眠记录信息
            Date dateStart = DateUtils.parseDateTime(DateUtils.formatDate(dateslepp) + " 20:00:00");
            // Night window: 20:00:00 on the day of dateslepp to 20:00:00 on the next day. A night
            // from 23:10 on day D to 06:40 on D+1 has its endSleep inside the window that starts
            // on D.
            Date dateEnd = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(dateslepp, 1)) + " 20:00:00");

            //根据手环删除历史数据
            for (Iterator<HistorySleepDto> iterator = realm.where(HistorySleepDto.class).equalTo("handringDto.key", handRingUUID).between("endSleep", dateStart, dateEnd).findAllSorted("createDate", Sort.ASCENDING).iterator(); iterator.hasNext(); ) {
                HistorySleepDto sleepDto = iterator.next();
                sleepDto.deleteFromRealm();
            }

            handring = realm.where(HandringDto.class).findFirst();
            // the row of the same band stays, so that its earlier records keep their link
            if (handring != null && !handRingUUID.equals(handring.getKey())) {
                handring.deleteFromRealm();
                handring = null;
            }
            //重新创建手环数据
            if (handring == null) {
                handring = new HandringDto();
            }
            handring.setKey(handRingUUID);
            handring.setVersion(handRingVersion);
            handring.setType(Integer.parseInt(handRingType));
            handring.setIsCallPhone(userExtendTree.get("isCallPhone") == null ? 0 : Integer.parseInt(userExtendTree.get("isCallPhone").toString()));

            handring = realm.copyToRealm(handring);

            for (Object t : sleepArray) {
                // steps here holds one sleep record map. The keys beginSleep, endSleep, sleepPart,
                // sleepType, count, current and createtime must be present.
                TreeMap steps = (TreeMap) t;
                //保存睡眠记录
                Number max = realm.where(HistorySleepDto.class).max("id");
                long nextID = (max != null) ? ((max.longValue()) + 1l) : 0;
                nextID = nextID + 1l;
                HistorySleepDto mStepsSN = null;
                mStepsSN = realm.createObject(HistorySleepDto.class, nextID - 1);
                // createDate is the response's date for every record, not the record's own time;
                // the records are found later through endSleep.
                mStepsSN.setCreateDate(date);
                mStepsSN.setBeginSleep(DateUtils.parseDateTime(steps.get("beginSleep").toString()));
                mStepsSN.setEndSleep(DateUtils.parseDateTime(steps.get("endSleep").toString()));
                mStepsSN.setSleepPart(Integer.parseInt(steps.get("sleepPart").toString()));
                mStepsSN.setSleepType(Integer.parseInt(steps.get("sleepType").toString()));
                mStepsSN.setCount(Integer.parseInt(steps.get("count").toString()));
                mStepsSN.setIndex(Integer.parseInt(steps.get("current").toString()));
                mStepsSN.setCreatetime(DateUtils.parseDateTime(steps.get("createtime").toString()));
                mStepsSN.setIsUpload(1);
                mStepsSN.setUploadTime(DateUtils.parseDateTime(steps.get("createtime").toString()));
                mStepsSN.setHandringDto(handring);
            }
            //汇总睡眠数据
            Date beginSleep = DateUtils.parseDateTime(((TreeMap) sleepArray.get(0)).get("beginSleep").toString());
            Date endSleep = DateUtils.parseDateTime(((TreeMap) sleepArray.get(sleepArray.size() - 1)).get("endSleep").toString());


            RealSumSleepDto realSumSleepDto = null;
            // The existing summary is matched by endDate in the window, while createDate below is
            // set to the window start; getMainInfo and getHistoryInfo look it up by that
            // createDate.
            realSumSleepDto = realm.where(RealSumSleepDto.class).equalTo("handringDto.key", handRingUUID).between("endDate", dateStart, dateEnd).findFirst();
            //如果没有需要添加
            if (realSumSleepDto == null) {
                Number max = realm.where(RealSumSleepDto.class).max("id");
                long nextID = (max != null) ? ((max.longValue()) + 1l) : 0;
                nextID = nextID + 1l;
                realSumSleepDto = realm.createObject(RealSumSleepDto.class, nextID - 1);
            }

            realSumSleepDto.setStartDate(beginSleep);
            realSumSleepDto.setEndDate(endSleep);
            realSumSleepDto.setHandringDto(handring);
            // sleepSumTree must be present with sober, shallow, depth, sumSleepTime, beginTime and
            // endTime, all stored as text. getMainInfo expects sumSleepTime in the form
            // hours时minutes分.
            realSumSleepDto.setWeek(sleepSumTree.get("sober").toString());
            realSumSleepDto.setShallow(sleepSumTree.get("shallow").toString());
            realSumSleepDto.setDepth(sleepSumTree.get("depth").toString());
            realSumSleepDto.setSumSleepTime(sleepSumTree.get("sumSleepTime").toString());
            realSumSleepDto.setBeginSleep(sleepSumTree.get("beginTime").toString());
            realSumSleepDto.setEndSleep(sleepSumTree.get("endTime").toString());
            // The window start is 20:00:00 of dateslepp, which both readers' windows include,
            // since between is inclusive at each end.
            realSumSleepDto.setCreateDate(dateStart);
        }

        //对能量记录
        //判断是否有手环
        if (userPowerTree != null && userPowerTree.get("handRingUUID") != null && StringUtils.isValid(userPowerTree.get("handRingUUID").toString())) {
            //接受数据和从本地获取的数据进行比较，看是否可以向后台提交能量
            handRingUUID = userPowerTree.get("handRingUUID").toString();
            // The power block runs only when userPower carries a handRingUUID that
            // StringUtils.isValid accepts. It reads only handRingUUID and power from userPower.
            handRingVersion = userExtendTree.get("handRingVersion") == null ? "" : userExtendTree.get("handRingVersion").toString();
            handRingType = userExtendTree.get("handRingType") == null ? "" : userExtendTree.get("handRingType").toString();
            HandringDto handring = null;
            handring = realm.where(HandringDto.class).findFirst();
            // the row of the same band stays, so that its earlier records keep their link
            if (handring != null && !handRingUUID.equals(handring.getKey())) {
                handring.deleteFromRealm();
                handring = null;
            }
            //重新创建手环数据
            if (handring == null) {
                handring = new HandringDto();
            }
            handring.setKey(handRingUUID);
            handring.setVersion(handRingVersion);
            handring.setType(Integer.parseInt(handRingType));
            handring.setIsCallPhone(userExtendTree.get("isCallPhone") == null ? 0 : Integer.parseInt(userExtendTree.get("isCallPhone").toString()));

            handring = realm.copyToRealm(handring);

            // Power is stored for the day before date. If date is on day D, the window is D-1
            // 00:00:00 to D-1 23:59:59, and the row's createDate is D-1 at midnight.
            Date enrgyDate = DateUtils.addDays(date, -1);
            Date dateStart = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 00:00:00");
            Date dateEnd = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 23:59:59");
            UserPowerDto powerDto = null;
            powerDto = realm.where(UserPowerDto.class).equalTo("handringDto.key", handRingUUID).between("createDate", dateStart, dateEnd).findFirst();
            //如果没有需要添加
            if (powerDto == null) {
                Number max = realm.where(UserPowerDto.class).max("id");
                long nextID = (max != null) ? ((max.longValue()) + 1l) : 0;
                nextID = nextID + 1l;
                powerDto = realm.createObject(UserPowerDto.class, nextID - 1);
            }

            powerDto.setCreateDate(DateUtils.parseDate(DateUtils.formatDate(enrgyDate)));
            powerDto.setHandringDto(handring);
            // A missing power value stores 0.
            powerDto.setPower(userPowerTree.get("power") == null ? 0 : Long.parseLong(userPowerTree.get("power").toString()));
        }

        //提交
        realm.commitTransaction();
        //后台下载图像数据，实质是异步加载
        downloadHeaderImage(realm, user.getHeadImage());

    }

    /**
     * 根据图片路径得到图片数据放入数据库
     */
    private static void downloadHeaderImage(final Realm realm, final String
            httpImage) {
        // The network work runs in doInBackground, and the Realm write happens in onPostExecute on
        // the main thread, so the realm passed in is touched only there.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                HttpURLConnection conn = null;
                try {
                    // A malformed httpImage makes new URL throw MalformedURLException. It is
                    // caught, and the task then returns null.
                    URL url = new URL(httpImage);
                    conn = (HttpURLConnection) url.openConnection();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    InputStream inStream = conn.getInputStream();
                    // Only an HTTP 200 response is read; any other status is logged and falls
                    // through to return null.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Copies the body in 1024-byte chunks until read returns -1 at the end of
                        // the stream.
                        while ((len = inStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, len);
                        }
                        //转化成图片，也就是二进制流，然后进入数据库
                        byte[] data = outStream.toByteArray();
                        return data;
                    } else {
                        Logger.d("登录头像连接不成功");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        // disconnect runs in finally, on success, on failure and on the non-200
                        // path alike.
                        conn.disconnect();
                    }
                }
                // null tells onPostExecute there is no image.
                return null;
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                // On null nothing is written, so the stored image bytes stay as they were.
                if (bytes != null) {
                    //向数据库中更新数据
                    UserDto user = realm.where(UserDto.class).findFirst();
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                    }
                    user.setHeadImageByte(bytes);
                    realm.commitTransaction();
                }
            }
        }.execute();
    }

    /**
     * 首页获取数据
     */
    public static TreeMap getMainInfo(Realm realm) {
        // Main-screen values. Defaults are put first so each key exists even without a band or
        // stored data: no sleep summary leaves 00 hours, 00 minutes and hourRate 0, and no power
        // record leaves userPower 0.
        TreeMap resultTree = new TreeMap<>();

        // A UserDto row must exist, since its getters are called without a null check.
        UserDto user = realm.where(UserDto.class).findFirst();
        //恢复状态等数据
        resultTree.put("targetStep", user.getTargetStep());
        // Level label: with level code 3 and level name X, it reads "LV. 3级X".
        resultTree.put("name", "LV. " + user.getLevelCode() + "级" + user.getLevelName());
        resultTree.put("lvRate", String.valueOf(user.getRate()));
        resultTree.put("userPower", 0);
        resultTree.put("isBand", 0);
        resultTree.put("hoursTime", "00");
        resultTree.put("minutesTime", "00");
        resultTree.put("hourRate", 0);

        //首先查找保存的睡眠数据
        if (StringUtils.isValid(PreferenceUtil.getString("handRingUUID", ""))) {
            // When StringUtils.isValid accepts the handRingUUID preference, the band counts as
            // bound, and only then are sleep and power looked up.
            resultTree.put("isBand", 1);

            Date beginSleep = DateUtils.parseDateTime(DateUtils.formatDate(new Date()) + " 20:00:00");
            Date nowDate = new Date();
            Date selectBeginSleep = null;
            Date selectEndSleep = null;
            // Picks the night that includes now. At 21:30 the window is today 20:00 to tomorrow
            // 20:00; at 07:00 it is yesterday 20:00 to today 20:00.
            if (nowDate.after(beginSleep)) {//计算今天。从今天的20点开始
                selectBeginSleep = DateUtils.parseDateTime(DateUtils.formatDate(nowDate) + " 20:00:00");
                selectEndSleep = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(nowDate, 1)) + " 20:00:00");
            } else {//计算昨天。从昨天20点开始
                selectBeginSleep = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(nowDate, -1)) + " 20:00:00");
                selectEndSleep = DateUtils.parseDateTime(DateUtils.formatDate(nowDate) + " 20:00:00");
            }
            // Matches the summary by createDate, which logionUpdateDate sets to the start of its
            // night window.
            RealSumSleepDto realSumSleepDto = realm.where(RealSumSleepDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("createDate", selectBeginSleep, selectEndSleep).findFirst();
            if (realSumSleepDto != null) {
                String sleepTime = realSumSleepDto.getSumSleepTime();
                // A sumSleepTime of "7时30分" splits on 时 into "7" and "30分", then on 分 into "30";
                // text without 时 throws ArrayIndexOutOfBoundsException at index 1.
                String hourTime = sleepTime.split("时")[0];
                String minutesTime = sleepTime.split("时")[1].split("分")[0];
                resultTree.put("hoursTime", hourTime);
                resultTree.put("minutesTime", minutesTime);
                // Share of an 8-hour (480-minute) night: 7 hours 30 minutes is 450 minutes, giving
                // 450 / 480.0 = 0.9375.
                resultTree.put("hourRate", (Integer.valueOf(hourTime) * 60 + Integer.valueOf(minutesTime)) / 480.0);
            }
            //查找昨天的能量
            Date enrgyDate = DateUtils.addDays(nowDate, -1);
            // Yesterday's power uses the same D-1 calendar-day window that logionUpdateDate uses
            // when it stores power.
            Date dateStart = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 00:00:00");
            Date dateEnd = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 23:59:59");
            UserPowerDto powerDto = null;
            powerDto = realm.where(UserPowerDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("createDate", dateStart, dateEnd).findFirst();
            if (powerDto != null) {
                resultTree.put("userPower", powerDto.getPower());
            }
        }
        //先赋个值
        resultTree.put("isHandUpdate", 0);
        // isHandUpdate is always 0 and newVersion always "" here; currentVersion is the stored
        // handRingVersion preference.
        resultTree.put("newVersion", "");
        resultTree.put("currentVersion", PreferenceUtil.getString("handRingVersion", ""));
        resultTree.put("handRingUUID", PreferenceUtil.getString("handRingUUID", ""));
        // A null call-alert flag is reported as 0.
        resultTree.put("isCallPhone", user.getIsCallPhone() == null ? 0 : user.getIsCallPhone());
        resultTree.put("handRingType", PreferenceUtil.getString("handRingType", ""));
        //赋值系统时间
        resultTree.put("date", DateUtils.getCurrentDateTime());
        return resultTree;
    }

    /**
     * 保存首页数据
     */
    public static void saveMaininfo(Realm realm, TreeMap resultTree) {
        //个人中心用户数据
        try {
            // Everything runs inside the try. Any exception is logged and not rethrown, and the
            // lines after the failing one do not run, including realm.commitTransaction().
            if (!realm.isInTransaction()) {
                // Joins a caller's open transaction if there is one.
                realm.beginTransaction();
            }
            // A UserDto row must exist, and lvCode, lvName and lvRate must be present, with lvRate
            // parsing as a double.
            UserDto user = realm.where(UserDto.class).findFirst();
            //提交的资料有等级信息，需要获取对应数据
            user.setLevelCode(resultTree.get("lvCode").toString());
            user.setLevelName(resultTree.get("lvName").toString());
            user.setRate(Double.parseDouble(resultTree.get("lvRate").toString()));
            //首先查找保存的睡眠数据
            if (StringUtils.isValid(PreferenceUtil.getString("handRingUUID", ""))) {
                //需要保存的日期
                Date date = DateUtils.parseDateTime(resultTree.get("date").toString());
                //需要保存的日期(睡眠规则)
                Date dateslepp = DateUtils.parseDateTime(resultTree.get("dateslepp").toString());
                Date selectBeginSleep = DateUtils.parseDateTime(DateUtils.formatDate(dateslepp) + " 20:00:00");
                Date selectEndSleep = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(dateslepp, 1)) + " 20:00:00");

                //判断手环数据
                HandringDto handring = null;
                // The first stored band row is the one the power record below is linked to.
                handring = realm.where(HandringDto.class).findFirst();

                //首先向数据库中写入昨天的能量值
                Date enrgyDate = DateUtils.addDays(date, -1);
                // Yesterday relative to resultTree's date, as in logionUpdateDate. The record is
                // found again by the handRingUUID preference through handringDto.key.
                Date dateStart = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 00:00:00");
                Date dateEnd = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 23:59:59");
                UserPowerDto powerDto = null;
                powerDto = realm.where(UserPowerDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("createDate", dateStart, dateEnd).findFirst();
                //如果没有需要添加
                if (powerDto == null) {
                    // Same id rule as elsewhere: the largest id plus one, or 0 for an empty table.
                    Number max = realm.where(UserPowerDto.class).max("id");
                    long nextID = (max != null) ? ((max.longValue()) + 1l) : 0;
                    nextID = nextID + 1l;
                    powerDto = realm.createObject(UserPowerDto.class, nextID - 1);
                }
                powerDto.setCreateDate(DateUtils.parseDate(DateUtils.formatDate(enrgyDate)));
                powerDto.setHandringDto(handring);
                // A missing userPower stores 0.
                powerDto.setPower(resultTree.get("userPower") == null ? 0 : Long.parseLong(resultTree.get("userPower").toString()));
            }
            //提交
            realm.commitTransaction();
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
    }

    /**
     * 得到历史数据
     */
    public static TreeMap getHistoryInfo(Realm realm, Date queryDate) {//查询当天的数据
        // History screen for queryDate. Sleep values use the night starting at 20:00 of queryDate,
        // while steps, power and the step list use its calendar day. Defaults make every key
        // present when no data is stored, and records are selected by the handRingUUID preference.
        TreeMap resultTree = new TreeMap();
        //得到睡眠数据，用当天的20:00到第二天的20:00
        Date selectBeginSleep = DateUtils.parseDateTime(DateUtils.formatDate(queryDate) + " 20:00:00");
        Date selectEndSleep = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(queryDate, 1)) + " 20:00:00");


        // The sleep summary is matched by createDate, which logionUpdateDate sets to 20:00:00 of
        // its sleep day, inside this window.
        RealSumSleepDto realSumSleepDto = realm.where(RealSumSleepDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("createDate", selectBeginSleep, selectEndSleep).findFirst();
        // Defaults use the same hours时minutes分 text that the stored summaries use.
        resultTree.put("depth", "00时00分");
        resultTree.put("shallow", "00时00分");
        resultTree.put("beginTime", "00时00分");
        resultTree.put("endTime", "00时00分");
        resultTree.put("sumSleepTime", "00时00分");
        if (realSumSleepDto != null) {
            // Each field that is null on the stored summary keeps its default.
            resultTree.put("depth", realSumSleepDto.getDepth() == null ? "00时00分" : realSumSleepDto.getDepth());
            resultTree.put("shallow", realSumSleepDto.getShallow() == null ? "00时00分" : realSumSleepDto.getShallow());
            resultTree.put("beginTime", realSumSleepDto.getBeginSleep() == null ? "00时00分" : realSumSleepDto.getBeginSleep());
            resultTree.put("endTime", realSumSleepDto.getEndSleep() == null ? "00时00分" : realSumSleepDto.getEndSleep());
            resultTree.put("sumSleepTime", realSumSleepDto.getSumSleepTime() == null ? "00时00分" : realSumSleepDto.getSumSleepTime());
        }

        //得到运动数据
        resultTree.put("step", "0");
        // Defaults, given as text, for when no day summary exists.
        resultTree.put("distance", "0");
        resultTree.put("distanceName", "0公里");
        // The step summary is the one of the calendar day.
        RealStepDto realStepDto = realm.where(RealStepDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", ""))
                .between("createDate", DateUtils.parseDateTime(DateUtils.formatDate(queryDate) + " 00:00:00"),
                        DateUtils.parseDateTime(DateUtils.formatDate(queryDate) + " 23:59:59")).findFirst();
        if (realStepDto != null) {
            resultTree.put("step", realStepDto.getStep());
            resultTree.put("distance", realStepDto.getDistance());
            // Kilometre text is the stored distance divided by 1000 with BigDecimal, a division
            // that always terminates: 2500 gives "2.5公里" and 3000 gives "3公里".
            resultTree.put("distanceName", (new BigDecimal(realStepDto.getDistance())).divide(new BigDecimal(1000)) + "公里");
        }

        //查询用户对应的数据等级等
        UserDto user = realm.where(UserDto.class).findFirst();
        // A UserDto row must exist; the level name and code come from it.
        resultTree.put("name", user.getLevelName());
        resultTree.put("code", user.getLevelCode());

        //得到能量数据
        resultTree.put("userPower", 0);
        //查找当天的能量
        Date dateStart = DateUtils.parseDateTime(DateUtils.formatDate(queryDate) + " 00:00:00");
        // Power for queryDate itself, unlike getMainInfo, which reads the day before.
        Date dateEnd = DateUtils.parseDateTime(DateUtils.formatDate(queryDate) + " 23:59:59");
        UserPowerDto powerDto = null;
        powerDto = realm.where(UserPowerDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("createDate", dateStart, dateEnd).findFirst();
        if (powerDto != null) {
            resultTree.put("userPower", powerDto.getPower());
        }

        //查询战绩
        TreeMap equipment = new TreeMap();
        // Win, draw and loss counts are grouped under fight, the same shape saveHistoryinfo reads
        // back.
        equipment.put("victory", user.getVictory());
        equipment.put("flat", user.getFlat());
        equipment.put("lose", user.getLose());
        resultTree.put("fight", equipment);

        //得到具体动作集合
        Date dateTimeForStart = DateUtils.parseDateTime(DateUtils.formatDate(queryDate) + " 00:00:00");
        Date dateTimeForEnd = DateUtils.parseDateTime(DateUtils.formatDate(queryDate) + " 23:59:59");
        List treeMapList = new ArrayList();

        // Step records of the day are selected by endDate, as logionUpdateDate's deletion does, in
        // ascending createDate order.
        Iterator<HistoryStepDto> it = realm.where(HistoryStepDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("endDate", dateTimeForStart, dateTimeForEnd).findAllSorted("createDate", Sort.ASCENDING).iterator();
        while (it.hasNext()) {
            HistoryStepDto b = it.next();
            TreeMap realStepMap = new TreeMap();
            realStepMap.put("step", b.getStep());
            // Dates are returned as text formatted by DateUtils.formatDateTime.
            realStepMap.put("createDate", DateUtils.formatDateTime(b.getCreateDate()));
            realStepMap.put("endDate", DateUtils.formatDateTime(b.getEndDate()));
            treeMapList.add(realStepMap);
        }
        resultTree.put("stepList", treeMapList);
        //得到睡眠集合
        treeMapList = new ArrayList();
        // Sleep records whose endSleep falls in the night window, in ascending beginSleep order.
        Iterator<HistorySleepDto> firstIt = realm.where(HistorySleepDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("endSleep", selectBeginSleep, selectEndSleep).findAllSorted("beginSleep", Sort.ASCENDING).iterator();
        while (firstIt.hasNext()) {
            HistorySleepDto d = firstIt.next();
            TreeMap realSleepMap = new TreeMap();
            realSleepMap.put("sleepType", d.getSleepType());
            realSleepMap.put("beginSleep", DateUtils.formatDateTime(d.getBeginSleep()));
            realSleepMap.put("endSleep", DateUtils.formatDateTime(d.getEndSleep()));
            realSleepMap.put("sleepPart", d.getSleepPart());
            treeMapList.add(realSleepMap);
        }
        resultTree.put("sleepList", treeMapList);
        return resultTree;
    }

    /**
     * 保存历史数据
     */
    public static void saveHistoryinfo(Realm realm, TreeMap resultTree) {
        //向数据库中添加数据
        if (!realm.isInTransaction()) {
            // Joins a caller's open transaction. There is no try here, so an exception leaves the
            // method before commitTransaction.
            realm.beginTransaction();
        }
        // Requires a UserDto row and the keys code, name, fight and date. fight must be a TreeMap,
        // and any of its missing counts become 0.
        UserDto user = realm.where(UserDto.class).findFirst();
        //提交的资料有等级信息，需要获取对应数据
        user.setLevelCode(resultTree.get("code").toString());
        user.setLevelName(resultTree.get("name").toString());
        //处理战绩信息
        TreeMap equipment = (TreeMap) resultTree.get("fight");
        user.setVictory(equipment.get("victory") == null ? 0 : Integer.parseInt(equipment.get("victory").toString()));
        user.setFlat(equipment.get("flat") == null ? 0 : Integer.parseInt(equipment.get("flat").toString()));
        user.setLose(equipment.get("lose") == null ? 0 : Integer.parseInt(equipment.get("lose").toString()));
        //系统时间
        Date date = DateUtils.parseDateTime(resultTree.get("date").toString());
        //首先查找保存的睡眠数据
        if (StringUtils.isValid(PreferenceUtil.getString("handRingUUID", ""))) {
            // The power record is linked to the first band row and is matched later by the
            // handRingUUID preference.
            HandringDto handring = realm.where(HandringDto.class).findFirst();

            Date nowDate = date;
            Date selectBeginSleep = DateUtils.parseDateTime(DateUtils.formatDate(nowDate) + " 20:00:00");
            Date selectEndSleep = DateUtils.parseDateTime(DateUtils.formatDate(DateUtils.addDays(nowDate, 1)) + " 20:00:00");

            Date dateTimeForStart = DateUtils.parseDateTime(DateUtils.formatDate(date) + " 00:00:00");
            Date dateTimeForEnd = DateUtils.parseDateTime(DateUtils.formatDate(date) + " 23:59:59");
            // Power is written only when userPower is present, and for the day of date itself,
            // whereas saveMaininfo writes the day before.
            if (resultTree.get("userPower") != null) {
                //向数据库中写入当天的能量值
                Date enrgyDate = date;
                Date dateStart = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 00:00:00");
                Date dateEnd = DateUtils.parseDateTime(DateUtils.formatDate(enrgyDate) + " 23:59:59");
                UserPowerDto powerDto = null;
                powerDto = realm.where(UserPowerDto.class).equalTo("handringDto.key", PreferenceUtil.getString("handRingUUID", "")).between("createDate", dateStart, dateEnd).findFirst();
                //如果没有需要添加
                if (powerDto == null) {
                    // Next id: the largest id plus one, or 0 for an empty table.
                    Number max = realm.where(UserPowerDto.class).max("id");
                    long nextID = (max != null) ? ((max.longValue()) + 1l) : 0;
                    nextID = nextID + 1l;
                    powerDto = realm.createObject(UserPowerDto.class, nextID - 1);
                }
                powerDto.setCreateDate(DateUtils.parseDate(DateUtils.formatDate(enrgyDate)));
                powerDto.setHandringDto(handring);
                powerDto.setPower(resultTree.get("userPower") == null ? 0 : Long.parseLong(resultTree.get("userPower").toString()));
            }
        }
        //提交
        realm.commitTransaction();
    }

    /**
     * 返回用户信息
     */
    public static UserDto getPersonUserInfo(Realm realm) {
        // Returns the first managed UserDto, or null when none is stored; the object is tied to
        // realm and its thread.
        UserDto user = realm.where(UserDto.class).findFirst();
        return user;
    }

    /**
     * 保存个人信息
     */
    public static void savePersonUserInfo(Realm realm, UserDto dto) {
        // A UserDto row must exist. Twelve profile fields are copied from dto, and the id, level,
        // fight, band and alarm fields are left unchanged.
        UserDto user = realm.where(UserDto.class).findFirst();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        user.setAddress(dto.getAddress());
        user.setSex(dto.getSex());
        user.setWeight(dto.getWeight());
        user.setBirthday(dto.getBirthday());
        user.setCreatetime(dto.getCreatetime());
        user.setEmail(dto.getEmail());
        user.setHeadImage(dto.getHeadImage());
        user.setHeight(dto.getHeight());
        user.setMobile(dto.getMobile());
        user.setMobileRegionCode(dto.getMobileRegionCode());
        user.setName(dto.getName());
        user.setTargetStep(dto.getTargetStep());

        // The download starts after the commit whatever dto's head image holds; a malformed value
        // ends in a null result, and nothing is stored.
        realm.commitTransaction();
        //后台下载图像数据，实质是异步加载
        downloadHeaderImage(realm, dto.getHeadImage());
    }

    /**
     * 退出登录
     */
    public static void logout(Context context, Realm realm) {
        //先空
        if (!realm.isInTransaction()) {
            // Joins an open transaction if one exists.
            realm.beginTransaction();
        }
        // Clears all seven tables, the user included, in one transaction.
        realm.delete(HandringDto.class);
        realm.delete(UserDto.class);
        realm.delete(RealStepDto.class);
        realm.delete(HistorySleepDto.class);
        realm.delete(RealSumSleepDto.class);
        realm.delete(HistoryStepDto.class);
        realm.delete(UserPowerDto.class);
        realm.commitTransaction();
        // Removes userId, token, handRingVersion, handRingUUID, userName and USERHEAD. unReg
        // removes mobileRegionCode and phone as well, and neither method removes handRingType.
        PreferenceUtil.remove(context, "userId");
        PreferenceUtil.remove(context, "token");
        PreferenceUtil.remove(context, "handRingVersion");
        PreferenceUtil.remove(context, "handRingUUID");
        PreferenceUtil.remove(context, "userName");
        PreferenceUtil.remove(context, "USERHEAD");
    }

    /**
     * 注销账号
     */
    public static void unReg(Context context, Realm realm) {
        // Same table clearing as logout, in one transaction.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        realm.delete(HandringDto.class);
        realm.delete(UserDto.class);
        realm.delete(RealStepDto.class);
        realm.delete(HistorySleepDto.class);
        realm.delete(RealSumSleepDto.class);
        realm.delete(HistoryStepDto.class);
        realm.delete(UserPowerDto.class);
        realm.commitTransaction();
        PreferenceUtil.remove(context, "userId");
        PreferenceUtil.remove(context, "token");
        PreferenceUtil.remove(context, "handRingVersion");
        PreferenceUtil.remove(context, "handRingUUID");
        PreferenceUtil.remove(context, "userName");
        PreferenceUtil.remove(context, "USERHEAD");
        // These two keys are what unReg removes beyond logout.
        PreferenceUtil.remove(context, "mobileRegionCode");
        PreferenceUtil.remove(context, "phone");
    }


    /**
     * 返回手环设置信息
     */
    public static TreeMap getHandInfo(Realm realm) {
        // extendTree holds the band settings and is nested under extend; isHandUpdate is always 0.
        TreeMap extendTree = new TreeMap();
        TreeMap bigTreeMap = new TreeMap();
        //获取用户信息
        UserDto user = realm.where(UserDto.class).findFirst();
        // Band UUID, type and version come from the preferences, while the name, call alert and
        // alarms come from the stored UserDto, which must exist.
        extendTree.put("handRingUUID", PreferenceUtil.getString("handRingUUID", ""));
        extendTree.put("handRingType", PreferenceUtil.getString("handRingType", ""));
        extendTree.put("handRingName", user.getHandRingName());
        extendTree.put("handRingVersion", PreferenceUtil.getString("handRingVersion", ""));
        extendTree.put("isCallPhone", user.getIsCallPhone());
        extendTree.put("alarm1", user.getAlarm1());
        extendTree.put("alarm2", user.getAlarm2());
        extendTree.put("alarm3", user.getAlarm3());
        extendTree.put("alarm1Status", user.getAlarm1Status());
        extendTree.put("alarm2Status", user.getAlarm2Status());
        extendTree.put("alarm3Status", user.getAlarm3Status());
        bigTreeMap.put("extend", extendTree);
        bigTreeMap.put("isHandUpdate", 0);
        return bigTreeMap;
    }

    /**
     * 保存手环信息
     */
    public static void saveHandInfo(Realm realm, TreeMap resultTree) {
        //个人中心用户数据
        if (!realm.isInTransaction()) {
            // Joins an open transaction if any. There is no try, so a failure leaves the method
            // before commit.
            realm.beginTransaction();
        }
        UserDto dto = realm.where(UserDto.class).findFirst();

        // The status flags and isCallPhone default to 0 when absent; alarm1 to alarm3 must be
        // present, since toString is called on them.
        dto.setIsCallPhone(resultTree.get("isCallPhone") == null ? 0 : Integer.parseInt(resultTree.get("isCallPhone").toString()));
        dto.setAlarm1(resultTree.get("alarm1").toString());
        dto.setAlarm2(resultTree.get("alarm2").toString());
        dto.setAlarm3(resultTree.get("alarm3").toString());
        dto.setAlarm1Status(resultTree.get("alarm1Status") == null ? 0 : Integer.parseInt(resultTree.get("alarm1Status").toString()));
        dto.setAlarm2Status(resultTree.get("alarm2Status") == null ? 0 : Integer.parseInt(resultTree.get("alarm2Status").toString()));
        dto.setAlarm3Status(resultTree.get("alarm3Status") == null ? 0 : Integer.parseInt(resultTree.get("alarm3Status").toString()));
        //向手环保存数据
        HandringDto handring = realm.where(HandringDto.class).findFirst();
        // The call-alert flag is written to both UserDto and the band row, and a HandringDto row
        // must exist.
        handring.setIsCallPhone(resultTree.get("isCallPhone") == null ? 0 : Integer.parseInt(resultTree.get("isCallPhone").toString()));
        realm.commitTransaction();
    }

    /**
     * 解绑数据
     */
    public static void unHandInfo(Context context, Realm realm) {
        // Failures are logged, not rethrown. The preferences are removed only if realm.commitTransaction() is
        // reached.
        try {
            // Joins an open transaction if any.
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            //获取用户信息
            UserDto user = realm.where(UserDto.class).findFirst();
            // The user row is kept with its band name cleared, while the band, step, sleep,
            // summary and power tables are emptied.
            user.setHandRingName("");
            realm.delete(HandringDto.class);
            realm.delete(RealStepDto.class);
            realm.delete(HistorySleepDto.class);
            realm.delete(RealSumSleepDto.class);
            realm.delete(HistoryStepDto.class);
            realm.delete(UserPowerDto.class);
            realm.commitTransaction();
            // Only handRingVersion and handRingUUID are removed; handRingType stays.
            PreferenceUtil.remove(context, "handRingVersion");
            PreferenceUtil.remove(context, "handRingUUID");
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 绑定手环
     */
    public static void bandHand(Realm realm, String handUUID, String handVersion, String name) {
        // The band row is read before the transaction begins, which Realm allows for reads.
        try {
            HandringDto handring = realm.where(HandringDto.class).findFirst();
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            if (handring == null) {
                // With no stored band, a row is created; otherwise the first row is overwritten in
                // place, so records linked to it stay linked.
                handring = realm.createObject(HandringDto.class);
            }
            handring.setKey(handUUID);
            // The type comes from the handRingType preference, or "1" when it is unset; a
            // non-integer value throws and is only logged.
            handring.setType(Integer.parseInt(PreferenceUtil.getString("handRingType", "1")));
            handring.setVersion(handVersion);
            UserDto user = realm.where(UserDto.class).findFirst();
            // The band name is kept on UserDto, which must exist.
            user.setHandRingName(name);
            realm.commitTransaction();
            // The preferences are written after realm.commitTransaction(), so if an earlier line throws they keep
            // their old values.
            PreferenceUtil.putString("handRingUUID", handUUID);
            PreferenceUtil.putString("handRingVersion", handVersion);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 注册保存数据
     */
    public static void regSaveInfo(Realm realm, TreeMap resultTree) {
        // Read before the transaction begins.
        UserDto dto = realm.where(UserDto.class).findFirst();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        if (dto == null) {
            // A first registration on this device creates the user row.
            dto = realm.createObject(UserDto.class);
        }
        // mobile, mobileRegionCode, userId, headImage, name and token must all be present, and
        // userId must parse as a long.
        dto.setMobile(resultTree.get("mobile").toString());
        dto.setMobileRegionCode(resultTree.get("mobileRegionCode").toString());
        dto.setId(Long.parseLong(resultTree.get("userId").toString()));
        dto.setHeadImage(resultTree.get("headImage").toString());
        dto.setName(resultTree.get("name").toString());
        //提交
        realm.commitTransaction();
        // The head image is fetched only after the commit, and only when StringUtils.isValid
        // accepts the URL.
        if (StringUtils.isValid(resultTree.get("headImage").toString())) {
            downloadHeaderImage(realm, resultTree.get("headImage").toString());
        }
        // The preferences are written after the commit and mirror the values just stored, plus the
        // token.
        PreferenceUtil.putString("userId", resultTree.get("userId").toString());
        PreferenceUtil.putString("phone", resultTree.get("mobile").toString());
        PreferenceUtil.putString("mobileRegionCode", resultTree.get("mobileRegionCode").toString());
        PreferenceUtil.putString("token", resultTree.get("token").toString());
        PreferenceUtil.putString("USERHEAD", resultTree.get("headImage").toString());
        PreferenceUtil.putString("userName", resultTree.get("name").toString());
        PreferenceUtil.putString("mobileRegionCode", resultTree.get("mobileRegionCode").toString());

    }

    /**
     * 更新本地资料信息
     */
    public static void perfactUserInfo(Realm realm, TreeMap paramsTreeMap) {
        // Joins an open transaction if any.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        UserDto user = realm.where(UserDto.class).findFirst();
        // Requires a UserDto row and all seven keys, each stored as text.
        user.setSex(paramsTreeMap.get("sex").toString());
        user.setName(paramsTreeMap.get("name").toString());
        user.setBirthday(paramsTreeMap.get("birthday").toString());
        user.setEmail(paramsTreeMap.get("email").toString());
        user.setHeight(paramsTreeMap.get("height").toString());
        user.setWeight(paramsTreeMap.get("weight").toString());
        user.setTargetStep(paramsTreeMap.get("targetStep").toString());
        realm.commitTransaction();
    }
}
