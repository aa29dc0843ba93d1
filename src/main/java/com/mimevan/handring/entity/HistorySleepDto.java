/*
 * Realm-persisted record of one sleep period for a band: its type, start and end times, a part
 * value, creation date and time, count and index values, and upload status. Each record links to
 * the HandringDto it belongs to, and its upload flag and upload time are kept as separate fields.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;

import java.util.Date;

public class HistorySleepDto extends RealmObject {

    private Long id;

    /**
     * A link to the owning band record, so sleep history can be reached from a HandringDto
     * reference.
     */
    private HandringDto handringDto;
    /**
     * 休眠型
     */
    private Integer sleepType;

    /**
     * 开始休眠时间
     */
    private Date beginSleep;

    /**
     * 结束休眠时间
     */
    private Date endSleep;


    /**
     * Boxed Integer with no default, so it is null until set.
     */
    private Integer sleepPart;

    /**
     * 创建日期
     */
    private Date createDate;

    /**
     * 创建时间
     */
    private Date createtime;

    /**
     * Primitive ints, so count and index default to 0 rather than null.
     */
    private int count;

    private int index;

    /**
     * 是否上传 0：未上传 1：上传
     */
    private int isUpload = 0;
    /**
     * 上传时间
     */
    private Date uploadTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public HandringDto getHandringDto() {
        return handringDto;
    }

    public void setHandringDto(HandringDto handringDto) {
        this.handringDto = handringDto;
    }

    public Integer getSleepType() {
        return sleepType;
    }

    public void setSleepType(Integer sleepType) {
        this.sleepType = sleepType;
    }

    public Date getBeginSleep() {
        return beginSleep;
    }

    public void setBeginSleep(Date beginSleep) {
        this.beginSleep = beginSleep;
    }

    public Date getEndSleep() {
        return endSleep;
    }

    public void setEndSleep(Date endSleep) {
        this.endSleep = endSleep;
    }

    public Integer getSleepPart() {
        return sleepPart;
    }

    public void setSleepPart(Integer sleepPart) {
        this.sleepPart = sleepPart;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
