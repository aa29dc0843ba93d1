/*
 * Realm-persisted record for one paired band: its type code, key, version, change counters,
 * connection and call flags, and the time it was last updated to the app. The step and sleep
 * history records point back to it.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;

import java.util.Date;

public class HandringDto extends RealmObject {

    private Long id;
    /**
     * 手环(1:火影手环,2:海贼王手环)
     */
    private Integer type;

    private String key;

    private String version;

    /**
     * Boxed Integer with a default of 0, so getChange returns null only after setChange(null).
     */
    private Integer change = 0;

    private Integer isChange = 0;

    /**
     * Starts at 1, unlike the history records, whose isUpload defaults to 0.
     */
    private int isUpload = 1;
    /**
     * 0：未连接上 1：连接上
     */
    private int isConnection = 0;


    /**
     * 0：未拨打过电话 1：拨打过电话
     */
    private int isCallPhone = 0;


    /**
     * Null until a setter assigns it.
     */
    private Date updateToAppDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getChange() {
        return change;
    }

    public void setChange(Integer change) {
        this.change = change;
    }

    public Date getUpdateToAppDate() {
        return updateToAppDate;
    }

    public void setUpdateToAppDate(Date updateToAppDate) {
        this.updateToAppDate = updateToAppDate;
    }

    public Integer getIsChange() {
        return isChange;
    }

    public void setIsChange(Integer isChange) {
        this.isChange = isChange;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getIsConnection() {
        return isConnection;
    }

    public void setIsConnection(int isConnection) {
        this.isConnection = isConnection;
    }

    public int getIsCallPhone() {
        return isCallPhone;
    }

    public void setIsCallPhone(int isCallPhone) {
        this.isCallPhone = isCallPhone;
    }
}
