/*
 * Stores one sleep interval as a Realm model linked to a HandringDto, with a type code, begin and
 * end Date values, a part number and two creation timestamps. Every public getter and setter only
 * forwards to the matching realmGet$ or realmSet$ accessor declared by
 * RealSleepDtoRealmProxyInterface. Those accessors are the only code that reads or writes the
 * private fields. That indirection lets Realm's proxy subclass of a managed object swap field
 * access for database access, while an unmanaged instance keeps its values in the fields
 * themselves.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;
import io.realm.RealSleepDtoRealmProxyInterface;

import java.util.Date;

public class RealSleepDto extends RealmObject implements RealSleepDtoRealmProxyInterface {
    /**
     * Boxed, so it is null on a new instance, and nothing in this class assigns or generates it.
     */
    private Long id;

    /**
     * Reference to another Realm model that this class never checks, so a record can be stored
     * with no HandringDto.
     */
    private HandringDto handringDto;
    private Integer sleepType;
    /**
     * beginSleep and endSleep are independent Date fields, and no code here requires endSleep to
     * follow beginSleep.
     */
    private Date beginSleep;

    private Date endSleep;

    /**
     * Boxed Integer with no range check, so null or any number is kept as given.
     */
    private Integer sleepPart;

    private Date createDate;

    /**
     * Separate from createDate even though both are Date, and neither is filled in automatically
     * here.
     */
    private Date createtime;

    /**
     * Reads through realmGet$ rather than the field, so a managed object returns the value held by
     * Realm.
     */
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

    public Integer getSleepType() {
        return realmGet$sleepType();
    }

    public void setSleepType(Integer sleepType) {
        realmSet$sleepType(sleepType);
    }

    public Date getBeginSleep() {
        return realmGet$beginSleep();
    }

    public void setBeginSleep(Date beginSleep) {
        realmSet$beginSleep(beginSleep);
    }

    public Date getEndSleep() {
        return realmGet$endSleep();
    }

    public void setEndSleep(Date endSleep) {
        realmSet$endSleep(endSleep);
    }

    public Integer getSleepPart() {
        return realmGet$sleepPart();
    }

    public void setSleepPart(Integer sleepPart) {
        realmSet$sleepPart(sleepPart);
    }

    public Date getCreateDate() {
        return realmGet$createDate();
    }

    public void setCreateDate(Date createDate) {
        realmSet$createDate(createDate);
    }

    public Date getCreatetime() {
        return realmGet$createtime();
    }

    public void setCreatetime(Date createtime) {
        realmSet$createtime(createtime);
    }

    /**
     * The realmGet$ and realmSet$ overrides below each read or write one field with no checks, so
     * null passes through unchanged.
     */
    @Override
    public Date realmGet$beginSleep() {
        return beginSleep;
    }

    @Override
    public Date realmGet$createDate() {
        return createDate;
    }

    @Override
    public Date realmGet$createtime() {
        return createtime;
    }

    @Override
    public Date realmGet$endSleep() {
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
    public Integer realmGet$sleepPart() {
        return sleepPart;
    }

    @Override
    public Integer realmGet$sleepType() {
        return sleepType;
    }

    @Override
    public void realmSet$beginSleep(Date beginSleep) {
        this.beginSleep = beginSleep;
    }

    @Override
    public void realmSet$createDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public void realmSet$createtime(Date createtime) {
        this.createtime = createtime;
    }

    @Override
    public void realmSet$endSleep(Date endSleep) {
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
    public void realmSet$sleepPart(Integer sleepPart) {
        this.sleepPart = sleepPart;
    }

    @Override
    public void realmSet$sleepType(Integer sleepType) {
        this.sleepType = sleepType;
    }
}
