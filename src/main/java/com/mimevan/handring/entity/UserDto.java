/*
 * Stores a user profile as a Realm model. It holds account and contact details, body measurements,
 * a step target and device name, and three alarms with status flags. It also keeps win, draw and
 * loss tallies, level and score data, and an avatar both as a String and as raw bytes. Every
 * public getter and setter forwards to the matching realmGet$ or realmSet$ accessor of
 * UserDtoRealmProxyInterface, and only those accessors touch the private fields. A Realm proxy of
 * a managed object can therefore serve and store the values in the database, while an unmanaged
 * instance holds them in its fields.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;
import io.realm.UserDtoRealmProxyInterface;

public class UserDto extends RealmObject implements UserDtoRealmProxyInterface {

    /**
     * Boxed, so it is null until setId is called, and nothing in this class assigns it.
     */
    private Long id;
    /**
     * mobile and mobileRegionCode are separate Strings, and no code here joins or validates them.
     */
    private String mobile;
    private String password;
    private String name;
    private String address;
    /**
     * A plain String, and no set of allowed values is enforced here.
     */
    private String sex;
    private String email;
    /**
     * height and weight are Strings, not numbers, so any arithmetic on them needs parsing by the
     * caller, and text that is not a number is stored as given.
     */
    private String height;

    /**
     * A String rather than a number, so a target such as 8000 is held as the text "8000".
     */
    private String targetStep; // 目标步数
    private String handRingName; // 设备名称
    private String headImage;
    /**
     * A boxed Long whose meaning is not defined in this class, which stores whatever value it is
     * given.
     */
    private Long status;
    /**
     * Text, unlike the Date createDate fields of the other Realm models here, so no date handling
     * applies to it.
     */
    private String createtime;
    private String mobileRegionCode;
    /**
     * Its format is whatever the caller writes, because no date parsing happens here.
     */
    private String birthday;
    private String weight;
    /**
     * An Integer, so it can be null, while the alarm status fields are int and read 0 until set.
     */
    private Integer isCallPhone;

    /**
     * Each alarm is a String paired by number with an int status field, alarm1 with alarm1Status
     * and so on, and the class neither links nor validates the pairs.
     */
    private String alarm1; //  闹钟1
    private String alarm2;
    private String alarm3;
    /**
     * A primitive int, so a status that was never set reads 0.
     */
    private int alarm1Status;
    private int alarm2Status;
    private int alarm3Status;


    /**
     * The explicit 0 matches Java's default for int, and these tallies are stored as given and
     * never incremented by this class.
     */
    private int victory = 0;// 胜利几次
    private int flat = 0;// 平局
    private int lose = 0;// 负

    /**
     * levelName and levelCode are independent Strings, and nothing here maps one to the other.
     */
    private String levelName;// 等级名称
    private String levelCode;
    /**
     * Boxed Long, so it is null until set even though victory, flat and lose start at 0, and
     * nothing here derives it from those tallies.
     */
    private Long score;// 总分
    /**
     * A primitive double, so it reads 0.0 until set, and nothing here computes it from the tallies
     * either.
     */
    private double rate;
    /**
     * Raw image bytes kept alongside the String headImage; the two are set independently and
     * nothing here keeps them in agreement.
     */
    private byte[] headImageByte;// 头像图片


    public String getMobile() {
        return realmGet$mobile();
    }

    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    public String getPassword() {
        return realmGet$password();
    }

    public void setPassword(String password) {
        realmSet$password(password);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    /**
     * Returns only the String form, while the byte form is read through getHeadImageByte.
     */
    public String getHeadImage() {
        return realmGet$headImage();
    }

    public void setHeadImage(String headImage) {
        realmSet$headImage(headImage);
    }

    public Long getStatus() {
        return realmGet$status();
    }

    public void setStatus(Long status) {
        realmSet$status(status);
    }

    public String getSex() {
        return realmGet$sex();
    }

    public void setSex(String sex) {
        realmSet$sex(sex);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getCreatetime() {
        return realmGet$createtime();
    }

    public void setCreatetime(String createtime) {
        realmSet$createtime(createtime);
    }

    public String getMobileRegionCode() {
        return realmGet$mobileRegionCode();
    }

    public void setMobileRegionCode(String mobileRegionCode) {
        realmSet$mobileRegionCode(mobileRegionCode);
    }

    public String getBirthday() {
        return realmGet$birthday();
    }

    public void setBirthday(String birthday) {
        realmSet$birthday(birthday);
    }

    public String getHeight() {
        return realmGet$height();
    }

    public void setHeight(String height) {
        realmSet$height(height);
    }

    public String getWeight() {
        return realmGet$weight();
    }

    public void setWeight(String weight) {
        realmSet$weight(weight);
    }

    public String getTargetStep() {
        return realmGet$targetStep();
    }

    public void setTargetStep(String targetStep) {
        realmSet$targetStep(targetStep);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getHandRingName() {
        return realmGet$handRingName();
    }

    public void setHandRingName(String handRingName) {
        realmSet$handRingName(handRingName);
    }

    /**
     * Returns the boxed value, so callers that unbox it to int must handle null.
     */
    public Integer getIsCallPhone() {
        return realmGet$isCallPhone();
    }

    public void setIsCallPhone(Integer isCallPhone) {
        realmSet$isCallPhone(isCallPhone);
    }

    public String getAlarm1() {
        return realmGet$alarm1();
    }

    public void setAlarm1(String alarm1) {
        realmSet$alarm1(alarm1);
    }

    public String getAlarm2() {
        return realmGet$alarm2();
    }

    public void setAlarm2(String alarm2) {
        realmSet$alarm2(alarm2);
    }

    public String getAlarm3() {
        return realmGet$alarm3();
    }

    public void setAlarm3(String alarm3) {
        realmSet$alarm3(alarm3);
    }

    /**
     * Returns a primitive, so a status that was never set comes back as 0, not null.
     */
    public int getAlarm1Status() {
        return realmGet$alarm1Status();
    }

    public void setAlarm1Status(int alarm1Status) {
        realmSet$alarm1Status(alarm1Status);
    }

    public int getAlarm2Status() {
        return realmGet$alarm2Status();
    }

    public void setAlarm2Status(int alarm2Status) {
        realmSet$alarm2Status(alarm2Status);
    }

    public int getAlarm3Status() {
        return realmGet$alarm3Status();
    }

    public void setAlarm3Status(int alarm3Status) {
        realmSet$alarm3Status(alarm3Status);
    }

    public int getVictory() {
        return realmGet$victory();
    }

    public void setVictory(int victory) {
        realmSet$victory(victory);
    }

    public int getFlat() {
        return realmGet$flat();
    }

    public void setFlat(int flat) {
        realmSet$flat(flat);
    }

    public int getLose() {
        return realmGet$lose();
    }

    public void setLose(int lose) {
        realmSet$lose(lose);
    }

    public String getLevelName() {
        return realmGet$levelName();
    }

    public void setLevelName(String levelName) {
        realmSet$levelName(levelName);
    }

    public String getLevelCode() {
        return realmGet$levelCode();
    }

    public void setLevelCode(String levelCode) {
        realmSet$levelCode(levelCode);
    }

    /**
     * May return null, so unboxing it to long without a check throws NullPointerException.
     */
    public Long getScore() {
        return realmGet$score();
    }

    public void setScore(Long score) {
        realmSet$score(score);
    }

    public double getRate() {
        return realmGet$rate();
    }

    public void setRate(double rate) {
        realmSet$rate(rate);
    }

    /**
     * Returns whatever array realmGet$headImageByte yields, or null when no image bytes were set.
     */
    public byte[] getHeadImageByte() {
        return realmGet$headImageByte();
    }

    public void setHeadImageByte(byte[] headImageByte) {
        realmSet$headImageByte(headImageByte);
    }

    /**
     * The realmGet$ overrides from here on each return one field as stored, with no defaulting, so
     * boxed fields may return null.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$alarm1() {
        return alarm1;
    }

    @Override
    public int realmGet$alarm1Status() {
        return alarm1Status;
    }

    @Override
    public String realmGet$alarm2() {
        return alarm2;
    }

    @Override
    public int realmGet$alarm2Status() {
        return alarm2Status;
    }

    @Override
    public String realmGet$alarm3() {
        return alarm3;
    }

    @Override
    public int realmGet$alarm3Status() {
        return alarm3Status;
    }

    @Override
    public String realmGet$birthday() {
        return birthday;
    }

    @Override
    public String realmGet$createtime() {
        return createtime;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public int realmGet$flat() {
        return flat;
    }

    @Override
    public String realmGet$handRingName() {
        return handRingName;
    }

    @Override
    public String realmGet$headImage() {
        return headImage;
    }

    @Override
    public byte[] realmGet$headImageByte() {
        return headImageByte;
    }

    @Override
    public String realmGet$height() {
        return height;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public Integer realmGet$isCallPhone() {
        return isCallPhone;
    }

    @Override
    public String realmGet$levelCode() {
        return levelCode;
    }

    @Override
    public String realmGet$levelName() {
        return levelName;
    }

    @Override
    public int realmGet$lose() {
        return lose;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public String realmGet$mobileRegionCode() {
        return mobileRegionCode;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public double realmGet$rate() {
        return rate;
    }

    @Override
    public Long realmGet$score() {
        return score;
    }

    @Override
    public String realmGet$sex() {
        return sex;
    }

    @Override
    public Long realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$targetStep() {
        return targetStep;
    }

    @Override
    public int realmGet$victory() {
        return victory;
    }

    @Override
    public String realmGet$weight() {
        return weight;
    }

    /**
     * The realmSet$ overrides from here on each overwrite one field with no checks, and they
     * accept null for String, Long, Integer and byte[] values.
     */
    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$alarm1(String alarm1) {
        this.alarm1 = alarm1;
    }

    @Override
    public void realmSet$alarm1Status(int alarm1Status) {
        this.alarm1Status = alarm1Status;
    }

    @Override
    public void realmSet$alarm2(String alarm2) {
        this.alarm2 = alarm2;
    }

    @Override
    public void realmSet$alarm2Status(int alarm2Status) {
        this.alarm2Status = alarm2Status;
    }

    @Override
    public void realmSet$alarm3(String alarm3) {
        this.alarm3 = alarm3;
    }

    @Override
    public void realmSet$alarm3Status(int alarm3Status) {
        this.alarm3Status = alarm3Status;
    }

    @Override
    public void realmSet$birthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$createtime(String createtime) {
        this.createtime = createtime;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$flat(int flat) {
        this.flat = flat;
    }

    @Override
    public void realmSet$handRingName(String handRingName) {
        this.handRingName = handRingName;
    }

    @Override
    public void realmSet$headImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * On an unmanaged instance the field holds the caller's own array with no copy, so later
     * changes to that array show up through getHeadImageByte.
     */
    @Override
    public void realmSet$headImageByte(byte[] headImageByte) {
        this.headImageByte = headImageByte;
    }

    @Override
    public void realmSet$height(String height) {
        this.height = height;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    /**
     * Accepts null, which getIsCallPhone then returns unchanged.
     */
    @Override
    public void realmSet$isCallPhone(Integer isCallPhone) {
        this.isCallPhone = isCallPhone;
    }

    @Override
    public void realmSet$levelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    @Override
    public void realmSet$levelName(String levelName) {
        this.levelName = levelName;
    }

    @Override
    public void realmSet$lose(int lose) {
        this.lose = lose;
    }

    @Override
    public void realmSet$mobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void realmSet$mobileRegionCode(String mobileRegionCode) {
        this.mobileRegionCode = mobileRegionCode;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$rate(double rate) {
        this.rate = rate;
    }

    @Override
    public void realmSet$score(Long score) {
        this.score = score;
    }

    @Override
    public void realmSet$sex(String sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$status(Long status) {
        this.status = status;
    }

    @Override
    public void realmSet$targetStep(String targetStep) {
        this.targetStep = targetStep;
    }

    /**
     * Overwrites the tally directly, so the initial 0 is lost once any value is set, a negative
     * one included.
     */
    @Override
    public void realmSet$victory(int victory) {
        this.victory = victory;
    }

    @Override
    public void realmSet$weight(String weight) {
        this.weight = weight;
    }
}
