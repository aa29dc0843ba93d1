/*
 * Realm-persisted record of activity totals for a band over a time span: steps, distance and
 * energy. It also holds creation and end dates, count and index values, and upload status. Each
 * record links to its HandringDto, and the upload flag starts at 0.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;

import java.util.Date;

public class HistoryStepDto  extends RealmObject {

    private Long id;

    /**
     * A link to the owning band record.
     */
    private HandringDto handringDto;

    /**
     * 步数
     */
    private Long step;

    /**
     * 距离
     */
    private Long distance;

    /**
     * 能量
     */
    private Long energy;

    /**
     * 创建日期
     */
    private Date createDate;

    /**
     * 结束日期
     */
    private Date endDate;

    /**
     * 创建时间
     */
    private Date createtime;

    /**
     * Primitive ints, so count and index default to 0.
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

    public Long getStep() {
        return step;
    }

    public void setStep(Long step) {
        this.step = step;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Long getEnergy() {
        return energy;
    }

    public void setEnergy(Long energy) {
        this.energy = energy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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
