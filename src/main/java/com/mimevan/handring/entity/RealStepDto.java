/*
 * Stores a step count record for a HandringDto as a Realm model, together with a creation date, a
 * distance and the kallilu value. Public getters and setters forward to the realmGet$ and
 * realmSet$ accessors from RealStepDtoRealmProxyInterface, and only those accessors touch the
 * fields. A Realm proxy of a managed object can therefore serve the values from the database
 * instead.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;
import io.realm.RealStepDtoRealmProxyInterface;

import java.util.Date;

public class RealStepDto extends RealmObject implements RealStepDtoRealmProxyInterface {
    /**
     * Boxed Long with no initializer, so it stays null until setId is called.
     */
    private Long id;

    private HandringDto handringDto;
    /**
     * Only step has an initializer, so a new unmanaged instance reports 0 steps while distance and
     * kallilu start as null.
     */
    private Long step=0L;// 步数
    private Date createDate; // 日期

    private Long distance;// 表示距离
    private Long kallilu;// 表示卡路里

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

    public Long getStep() {
        return realmGet$step();
    }

    /**
     * Passes null straight through, so once it is set to null getStep returns null despite the 0L
     * starting value.
     */
    public void setStep(Long step) {
        realmSet$step(step);
    }

    public Date getCreateDate() {
        return realmGet$createDate();
    }

    public void setCreateDate(Date createDate) {
        realmSet$createDate(createDate);
    }

    public Long getDistance() {
        return realmGet$distance();
    }

    public void setDistance(Long distance) {
        realmSet$distance(distance);
    }

    public Long getKallilu() {
        return realmGet$kallilu();
    }

    public void setKallilu(Long kallilu) {
        realmSet$kallilu(kallilu);
    }

    @Override
    public Date realmGet$createDate() {
        return createDate;
    }

    @Override
    public Long realmGet$distance() {
        return distance;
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
    public Long realmGet$kallilu() {
        return kallilu;
    }

    /**
     * Returns the stored Long as is, which is 0 on a fresh unmanaged instance that has never been
     * set.
     */
    @Override
    public Long realmGet$step() {
        return step;
    }

    @Override
    public void realmSet$createDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public void realmSet$distance(Long distance) {
        this.distance = distance;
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
    public void realmSet$kallilu(Long kallilu) {
        this.kallilu = kallilu;
    }

    /**
     * Like the other realmSet$ methods, it replaces the field with no range check, so negative
     * counts are kept as given.
     */
    @Override
    public void realmSet$step(Long step) {
        this.step = step;
    }
}
