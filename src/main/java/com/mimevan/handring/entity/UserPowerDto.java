/*
 * Stores a power reading for a HandringDto as a Realm model with a creation date. The public
 * getters and setters forward to the realmGet$ and realmSet$ accessors of
 * UserPowerDtoRealmProxyInterface, and only those accessors touch the fields. A Realm proxy of a
 * managed object can therefore use the database instead.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;
import io.realm.UserPowerDtoRealmProxyInterface;

import java.util.Date;

public class UserPowerDto extends RealmObject implements UserPowerDtoRealmProxyInterface {
    private Long id;

    private HandringDto handringDto;
    /**
     * A boxed Long with no range check, so null or a negative value is stored as given.
     */
    private Long power; // 电量多少
    private Date createDate;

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

    public Long getPower() {
        return realmGet$power();
    }

    public void setPower(Long power) {
        realmSet$power(power);
    }

    public Date getCreateDate() {
        return realmGet$createDate();
    }

    public void setCreateDate(Date createDate) {
        realmSet$createDate(createDate);
    }

    @Override
    public Date realmGet$createDate() {
        return createDate;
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
    public Long realmGet$power() {
        return power;
    }

    @Override
    public void realmSet$createDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public void realmSet$handringDto(HandringDto handringDto) {
        this.handringDto = handringDto;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    /**
     * Replaces the field directly, so earlier readings are not kept in this record.
     */
    @Override
    public void realmSet$power(Long power) {
        this.power = power;
    }
}
