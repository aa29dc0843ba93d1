/*
 * Stores a sleep summary for a HandringDto as a Realm model, keeping sleep times and durations as
 * preformatted Strings and the record date plus a start and end range as Date values. RealSleepDto
 * keeps its begin and end as Date, but the String fields here are neither parsed nor checked, so
 * readers get back exactly the text that was set. Public getters and setters forward to the
 * realmGet$ and realmSet$ accessors of RealSumSleepDtoRealmProxyInterface, and only those
 * accessors touch the fields. That lets a Realm proxy of a managed object read and write the
 * database instead.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;
import io.realm.RealSumSleepDtoRealmProxyInterface;

import java.util.Date;

public class RealSumSleepDto extends RealmObject implements RealSumSleepDtoRealmProxyInterface {

    /**
     * Boxed, has no initializer, and stays null until setId is called.
     */
    private Long id;

    /**
     * Link to the owning HandringDto, which may be left null because no code here checks it.
     */
    private HandringDto handringDto;

    private String beginSleep; // 入睡时间

    private String endSleep; // 醒来时间

    private String depth; // 深睡

    private String shallow; // 浅睡

    /**
     * Held on its own rather than derived from depth and shallow, so nothing here keeps the total
     * equal to their sum.
     */
    private String sumSleepTime; // 睡眠总时长

    /**
     * Free text, and no code here ties it to createDate.
     */
    private String week; // 周几

    private Date createDate; // 日期

    /**
     * startDate and endDate are never compared in this class, so an endDate earlier than startDate
     * is stored as given.
     */
    private Date startDate;

    private Date endDate;

    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public HandringDto getHandringDto() {
        return realmGet$handringDto();
    }

    public void setHandringDto(HandringDto handringDto) {
        realmSet$handringDto(handringDto);
    }

    /**
     * Returns the stored text, or null if it was never set, and callers must parse it themselves.
     */
    public String getBeginSleep() {
        return realmGet$beginSleep();
    }

    public void setBeginSleep(String beginSleep) {
        realmSet$beginSleep(beginSleep);
    }

    public String getEndSleep() {
        return realmGet$endSleep();
    }

    public void setEndSleep(String endSleep) {
        realmSet$endSleep(endSleep);
    }

    public String getDepth() {
        return realmGet$depth();
    }

    public void setDepth(String depth) {
        realmSet$depth(depth);
    }

    public String getShallow() {
        return realmGet$shallow();
    }

    public void setShallow(String shallow) {
        realmSet$shallow(shallow);
    }

    public String getSumSleepTime() {
        return realmGet$sumSleepTime();
    }

    public void setSumSleepTime(String sumSleepTime) {
        realmSet$sumSleepTime(sumSleepTime);
    }

    public String getWeek() {
        return realmGet$week();
    }

    public void setWeek(String week) {
        realmSet$week(week);
    }

    public Date getCreateDate() {
        return realmGet$createDate();
    }

    public void setCreateDate(Date createDate) {
        realmSet$createDate(createDate);
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    public void setStartDate(Date startDate) {
        realmSet$startDate(startDate);
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    public void setEndDate(Date endDate) {
        realmSet$endDate(endDate);
    }

    /**
     * The overrides below each read or write a single field without conversion, so a String goes
     * in and comes out unchanged.
     */
    @Override
    public String realmGet$beginSleep() {
        return beginSleep;
    }

    @Override
    public Date realmGet$createDate() {
        return createDate;
    }

    @Override
    public String realmGet$depth() {
        return depth;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public String realmGet$endSleep() {
        return endSleep;
    }

    @Override
    public HandringDto realmGet$handringDto() {
        return handringDto;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$shallow() {
        return shallow;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    @Override
    public String realmGet$sumSleepTime() {
        return sumSleepTime;
    }

    @Override
    public String realmGet$week() {
        return week;
    }

    @Override
    public void realmSet$beginSleep(String beginSleep) {
        this.beginSleep = beginSleep;
    }

    @Override
    public void realmSet$createDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public void realmSet$depth(String depth) {
        this.depth = depth;
    }

    @Override
    public void realmSet$endDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public void realmSet$endSleep(String endSleep) {
        this.endSleep = endSleep;
    }

    @Override
    public void realmSet$handringDto(HandringDto handringDto) {
        this.handringDto = handringDto;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$shallow(String shallow) {
        this.shallow = shallow;
    }

    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void realmSet$sumSleepTime(String sumSleepTime) {
        this.sumSleepTime = sumSleepTime;
    }

    @Override
    public void realmSet$week(String week) {
        this.week = week;
    }
}
